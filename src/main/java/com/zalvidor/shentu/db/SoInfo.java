/*
 * Describes the downloadable native library libcocos2dcpp.so, filled once by parseXML from a
 * version XML. That file gives a version code, a name, URL strings split into lists, and a size
 * and MD5 per ABI. Path helpers build the installed location under so/ and the download location
 * under cache/, creating directories as needed. needUpgrade compares the installed file with the
 * parsed data, checkSo checks a cached download against it, and checkLastSo compares a file with
 * the size and MD5 last stored in SharedPreference. cpuType is never reassigned here, so every
 * lookup uses armeabi-v7a.
 */
package com.zalvidor.shentu.db;

import android.app.Activity;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoInfo {
	private static SoInfo instance;
	/**
	 * Stays 0 until a parsed soVerCode sets it.
	 */
	private int version = 0;
	private String name = "1.0";
	private String url = "";
	private boolean isParsedXml = false;
	private String path = "";
	private String versionPath = ""; 
	private String cpuType = "armeabi-v7a";
	private String testSoUrl = "";
	private ArrayList<String> urlList = new ArrayList<String>();
	private ArrayList<String> testSoUrlList = new ArrayList<String>();
	/**
	 * Keyed by the tag name of each element after info. Values stay as strings and are parsed by
	 * getSize.
	 */
	private Map<String, String> sizeMap = new HashMap<String, String>();
	private Map<String, String> md5Map = new HashMap<String, String>();

	private SoInfo() {
	}
	
	public static SoInfo getInstance() {
		if (instance == null) {
			instance = new SoInfo();
		}
		return instance;
	}
	
	public String getCpuType() {
		return cpuType;
	}
	
	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}
	
	/**
	 * Appends the ABI directory and library file name to the raw url, e.g. a base of "X/" gives
	 * "X/armeabi-v7a/libcocos2dcpp.so".
	 */
	public String getUrl() {
		return this.url + getCpuType() + "/libcocos2dcpp.so";
	}

	public int getUrlNum() {
		return urlList.size();
	}
	
	/**
	 * An index at or past the end gives "", while a negative index reaches urlList.get and throws.
	 */
	public String getUrl(int index) {
		if (index < urlList.size()) {
			return urlList.get(index) + getCpuType() + "/libcocos2dcpp.so";
		}
		return "";
	}

	/**
	 * Built once and cached, so the directory is created only on the first call.
	 */
	public String getSoPath() {
		if (path.equals("")) {
			path = MainApplication.getInstance().getWritablePath() + "/so/" + getCpuType();
			FileUtil.createDir(path);
			path += "/libcocos2dcpp.so";
		}
		return path;
	}

	/**
	 * Not cached: the path is rebuilt and the directory creation call repeats each time.
	 */
	public String getSoCachePath() {
		String path = MainApplication.getInstance().getWritablePath() + "/cache/" + getCpuType();
		FileUtil.createDir(path);
		path += "/libcocos2dcpp.so";
		return path;
	}
	
	public String getVersionPath() {
		if (versionPath.equals("")) {
			versionPath = MainApplication.getInstance().getWritablePath() + "/so/";
			FileUtil.createDir(versionPath);
			versionPath += "SoVerion.xml";
		}
		return versionPath;
	}
	

	/**
	 * An ABI with no entry gives 0. A stored value must be a decimal int, or parseInt throws.
	 */
	public int getSize(String abi) {
		if (sizeMap.containsKey(abi)) {
			return Integer.parseInt(sizeMap.get(abi));
		}
		return 0;
	}

	public int getSize() {
		return getSize(getCpuType());
	}

	public String getMD5(String abi) {
		if (md5Map.containsKey(abi)) {
			return md5Map.get(abi);
		}
		return "";
	}
	
	public String getMD5() {
		return getMD5(getCpuType());
	}
	
	public String getTestSoUrl() {
		return testSoUrl;
	}
	
	public int getTestSoUrlNum() {
		return testSoUrlList.size();
	}
	
	public String getTestSoUrl(int index) {
		if (index < testSoUrlList.size()) {
			return testSoUrlList.get(index);	
		}
		return "";
	}

	/**
	 * Checks in order, stopping at the first failure: empty cache file, caller's serverSize
	 * against the parsed size, then parsed size against downSize, then file MD5 against the parsed
	 * MD5. Each failure sets GlobalStatus.sCheckFailureErrorMessage first, and ErrorCode.NULL
	 * means every check passed. E.g. serverSize 100, parsed 100, downSize 90 returns
	 * SO_SIZE_SERVER_NOT_EQUAL_DOWN.
	 */
	public ErrorCode checkSo(long serverSize, long downSize) {
		File file = new File(getSoCachePath());
		// File.length is 0 for a missing file too, so this single test covers both absent and
		// empty files.
		if (file.length() == 0) {
			GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  so文件不存在:" + getSoCachePath();
			return ErrorCode.SO_NOT_EXIST;
		}  
		
		if (serverSize != getSize()) {
			GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  so文件大小不对。控制文件中文件大小:" + serverSize + "   实际文件大小:" + getSize();
			return ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_LIST;
		}
		
		if (getSize() != downSize) {
			GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  so文件大小不对。控制文件中文件大小:" + downSize + "   实际文件大小:" + getSize();
			return ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_DOWN;
		}

		String fileMD5 = MD5Util.getFileMD5(file);
		String serverMD5 = getMD5();
		if (!fileMD5.equals(serverMD5)) {
			GlobalStatus.sCheckFailureErrorMessage = "错误具体信息:  文件MD5不对。控制文件中MD5:" + serverMD5 + "   实际文件MD5:" + fileMD5;
			Tools.log("so md5 client  = " + fileMD5 + " server = " + serverMD5);
			return ErrorCode.SO_MD5;
		}
		return ErrorCode.NULL;
	}
	
	/**
	 * isServer picks the installed path and measures its real length. Otherwise it picks the cache
	 * path and trusts the caller's serverFileSize as the length.
	 */
	public ErrorCode checkLastSo(boolean isServer, long serverFileSize) {
		String path = "";
		if (isServer) {
			path = this.getSoPath();
		} else {
			path = this.getSoCachePath();
		}
		Tools.log("so path = " + path);
		File file = new File(path);
		if (!file.exists() || (file.length() == 0)) {
			return ErrorCode.SO_NOT_EXIST;
		} 
		long fileLength;
		if (isServer) {
			fileLength = file.length();
		} else {
			fileLength = serverFileSize;
		}
		
		// 与上次记录的so大小和MD5比对
	    Activity activity = MainApplication.getInstance().getCurrentActivity();
        // With no current activity the stored values cannot be read, so a mismatch code is
        // returned.
        if (activity == null) {
            return ErrorCode.SO_MD5;
        } else {
        	String sizeString  = SharedPreference.getInstance().getSoSize(activity);
        	Tools.log("so size last = " + sizeString + " serverFileSize = " + fileLength);
        	// A stored "0" means nothing was recorded, and the file is accepted without comparing
        	// its MD5.
        	if (sizeString.equals("0")) {
        		return ErrorCode.NULL;
        	}
        	// Compared as text, e.g. a length of 2048 matches a stored "2048".
        	if (!String.valueOf(fileLength).equals(sizeString)) {
        		return ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_LIST;
        	}
        }
        
        String fileMD5 = MD5Util.getFileMD5(file);
        String lastMD5 = SharedPreference.getInstance().getSoMD5(activity);
        Tools.log("so md5 client = " + fileMD5 + " last = " + lastMD5);
        if (!fileMD5.equals(lastMD5)) {
        	return ErrorCode.SO_MD5;
        }
        return ErrorCode.NULL;
	}
	
	/**
	 * Returns true at the first reason to download: file missing, no activity, stored version
	 * below the server version, size different from the parsed size, or MD5 different from the
	 * parsed MD5.
	 */
	public boolean needUpgrade() {
		File file = new File(getSoPath());
        if (!file.exists()) {
            return true;
        }
        Activity activity = MainApplication.getInstance().getCurrentActivity();
        if (activity == null) {
            return true;
        } else {
            int serverVersion = getVersion();  
            String soVersion = SharedPreference.getInstance().getSoVersion(activity);
            if (soVersion == null) {
                return true;
            }
            int clientVersion = Integer.parseInt(soVersion);
            if (serverVersion > clientVersion) {
            	Tools.log("so version server = " + serverVersion + " client " + clientVersion);
                return true;
            }
        }
        long serverSize = getSize();
        if (file.length() != serverSize) {
        	Tools.log("so size server = " + serverSize + " client = " + file.length());
            return true;
        }
        String hash = MD5Util.getFileMD5(file);
        String serverhash = getMD5();
        if (!hash.equals(serverhash)) {
        	Tools.log("so md5 server = " + serverhash + " client = " + hash);
        	return true;
        }
        
        return false;
	}

	/**
	 * Runs at most once after a full successful parse. The URL lists are rebuilt afterwards even
	 * when parsing fails, from whatever url and testSoUrl hold at that point.
	 */
	public void parseXML(File file) {
		if (isParsedXml) {
			return;
		}

		FileInputStream inputStream = null;
		try {
			// 找到xml文件位置
			inputStream = new FileInputStream(file);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// 如果对namespace属性敏感，则修改此项
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(inputStream, "UTF-8");
			int eventType = xpp.getEventType();
			boolean isInfo = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = xpp.getName();
					if (tagName.equals("soVerCode")) {
						// nextText returns the element's text and moves the parser to its end tag.
						String txt = xpp.nextText();
						version = Integer.parseInt(txt);
					} else if (tagName.equals("soVerName")) {
						name = xpp.nextText();
					} else if (tagName.equals("soUrl")) {
						url = xpp.nextText();
					} else if (tagName.equals("testUrl")) {
						testSoUrl = xpp.nextText();
					} else if (tagName.equals("info")) {
						isInfo = true;
					}else if (isInfo) {
						String md5 = xpp.getAttributeValue(null, "md5");
						String size = xpp.getAttributeValue(null, "size");
						sizeMap.put(tagName, size);
						md5Map.put(tagName, md5);
						Tools.log(tagName + " = " + md5 + "   " + size);
					}
					
					break;
				}
				eventType = xpp.next();
			}
			
			isParsedXml = true;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtil.close(inputStream);
		}
		
		// Cleared first so that rebuilding does not append duplicates to entries from an earlier
		// call.
		urlList.clear();
		Tools.splitUrlToList(url, urlList);
		testSoUrlList.clear();
		Tools.splitUrlToList(testSoUrl, testSoUrlList);	
	}
}

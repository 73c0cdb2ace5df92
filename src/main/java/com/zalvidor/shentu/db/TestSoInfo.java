/*
 * Holds the download and check data for one native library build in a single lazily created
 * instance. parseXML reads a version XML file once. It fills the version, name, base URL and
 * per-CPU size and MD5 maps, then splits the URL into backup base URLs. The URL and path getters
 * join those bases with the fixed CPU type and library file name. checkTestSo and isUpgradeTestSo
 * compare the file on disk with the parsed size and MD5, so parseXML must run first for them to
 * see real values.
 */
package com.zalvidor.shentu.db;

import android.app.Activity;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// 测试so相关信息
public class TestSoInfo 
{
	private int version; // so版本号
	private String name; // so版本名
	private String url; // so下载地址
	private boolean isParsedXml; // xml解析标记
	private String path; // so文件在手机上的存储路径
	private String versionPath;
	private String cpuType; // CPU类别
	private String dir; // 目录
	
	private Map<String, String> sizeMap; // so文件的尺寸
	private Map<String, String> md5Map; // so文件的md5值
	
	private ArrayList<String> urlList; // so下载备用地址
	
	/**
	 * Created on the first getInstance call, and every later call returns the same object, so
	 * parsed values last for the whole process.
	 */
	private static TestSoInfo instance = null;
	
	private TestSoInfo()
	{
		version = 0;
		name = "";
		url = "";
		
		isParsedXml = false;
		
		path = "";
		versionPath = "";
		
		// Every URL, path and map lookup below uses this value, and nothing in this class changes
		// it.
		cpuType = "armeabi-v7a"; // 默认是armeabi-v7a
		dir = "/testSo/";
		
		sizeMap = new HashMap<String, String>();
		md5Map = new HashMap<String, String>();
		
		urlList = new ArrayList<String>();
	}
	
	public static TestSoInfo getInstance()
	{
		if (instance == null)
		{
			instance = new TestSoInfo();
		}
		
		return instance;
	}
	
	public String getCpuType()
	{
		return cpuType;
	}

	public String getName() 
	{
		return this.name;
	}

	public int getVersion() 
	{
		return this.version;
	}
	
	// 默认地址是armeabi-v7a下的
	public String getUrl() 
	{
		// Example: with url "B/" the result is "B/armeabi-v7a/libcocos2dcpp.so". Before parseXML,
		// url is empty and only the relative tail remains.
		return this.url + getCpuType() + "/libcocos2dcpp.so";
	}
	
	public int getUrlNum()
	{
		return urlList.size();
	}
	
	public String getUrl(int index)
	{
		// An index at or past the list size gives an empty string, so callers can step through
		// backup addresses until they run out.
		if (index < urlList.size())
		{
			return urlList.get(index) + getCpuType() + "/libcocos2dcpp.so";
		}
		
		return "";
	}
	
	public String getSoPath()
	{
		// The directory is created and the path cached on the first call only; later calls reuse
		// the cached string. Example: writable path W gives W/testSo/armeabi-v7a/libcocos2dcpp.so.
		if (path.equals(""))
		{
			String dirPath = MainApplication.getInstance().getWritablePath() + dir + getCpuType();
			FileUtil.createDir(dirPath);
			
			path = dirPath + "/libcocos2dcpp.so";
		}
		
		return path;
	}
	public String getVersionPath()
	{
		if (versionPath.equals(""))
		{
			String dirPath = MainApplication.getInstance().getWritablePath() + dir;
			FileUtil.createDir(dirPath);
			
			versionPath = dirPath + "SoVerion.xml";
		}
		
		return versionPath;
	}
	
	// 默认返回armeabi-v7a的
	public int getSize(String cpuType)
	{
		// Returns 0 for a CPU type with no parsed info entry. A present entry must hold a numeric
		// size string, or Integer.parseInt throws.
		if (sizeMap.containsKey(cpuType))
		{
			String size = sizeMap.get(cpuType);
			return Integer.parseInt(size);
		}
		
		return 0;
	}
	
	public int getSize()
	{
		return getSize(getCpuType());
	}
	
	public String getMD5(String cpuType)
	{
		// An absent CPU type gives an empty string, which will not equal a real file digest in the
		// checks below.
		if (md5Map.containsKey(cpuType))
		{
			return md5Map.get(cpuType);
		}
		
		return "";
	}
	
	public String getMD5()
	{
		return getMD5(getCpuType());
	}
	
	// 检查测试so是否正确
	public Constants.ErrorCode checkTestSo(long serverSize, long downSize)
	{
		// Checks run in this order: the file exists, the server size equals the listed size, the
		// listed size equals the downloaded size, then the file MD5 matches. The first mismatch
		// sets the error code, and NULL means all passed.
		File f = new File(getSoPath());

		Tools.log("test so path = " + f.getPath());
		if (!f.exists())
		{
			return Constants.ErrorCode.TEST_SO_NOT_EXIST;
		}
		else
		{
			if (serverSize != getInstance().getSize())
			{
				return Constants.ErrorCode.TEST_SO_SIZE_SERVER_NOT_EQUAL_LIST;
			}
			else
			{
				if (getInstance().getSize() != downSize)
				{
					return Constants.ErrorCode.TEST_SO_SIZE_SERVER_NOT_EQUAL_DOWN;
				}
				else
				{
					String fileMd5 = MD5Util.getFileMD5(f);
					String md5 = getInstance().getMD5();
					if (!fileMd5.equals(md5))
					{
						Tools.log("so md5 client  = " + fileMd5 + " server = " + md5);
						return Constants.ErrorCode.TEST_SO_MD5;
					}
				}
			}
		}
		
		return Constants.ErrorCode.NULL;
	}
	
	public boolean isUpgradeTestSo(Activity activity)
	{
		File f = new File(getSoPath());
		if (!f.exists())
		{
			return true;
		}
		else
		{
			int serverVersion = getInstance().getVersion();
			
			// With no stored version there is no record of an installed build, so an upgrade is
			// asked for even though the file exists.
			String dbVersion = SharedPreference.getInstance().getTestSoVersion(activity);
			if (dbVersion == null)
			{
				
				return true;
			}
			else
			{
				// The stored version must be a decimal string. A server version equal to or below
				// it goes on to the size and MD5 checks, so a damaged file still triggers an
				// upgrade.
				int clientVersion = Integer.parseInt(dbVersion);
				
				if (serverVersion > clientVersion)
				{
					Tools.log("test so version server = " + serverVersion + " client = " + clientVersion);
					
					return true;
				}
				else
				{
					if (f.length() != getInstance().getSize())
					{
						Tools.log("test so size server = " + getInstance().getSize() + " client = " + f.length());
						
						return true;
					}
					else
					{
						String fileMd5 = MD5Util.getFileMD5(f);
						String md5 = getInstance().getMD5();
						if (!fileMd5.equals(md5))
						{
							Tools.log("test so md5 server = " + md5 + " client = " + fileMd5);
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	public void parseXML(File file)
	{
		// The flag is set only after a full parse with no exception, so a failed parse leaves it
		// false and a later call reads the file again.
		if (isParsedXml)
		{
			return ;
		}
		
		InputStream is = null;
		try 
		{
			is = new FileInputStream(file);
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(is, "UTF-8");
			
			int eventType = xpp.getEventType();
			// Once an info tag opens this stays true, so every later start tag other than the
			// three named ones is taken as a CPU-type entry.
			boolean isInfo = false;
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_TAG : 
					String tagName = xpp.getName();
					if (tagName.equals("soVerCode"))
					{
						// nextText reads the element body. soVerCode must be an integer, or
						// parseInt throws out of this method, because only XML and IO exceptions
						// are caught.
						this.version = Integer.parseInt(xpp.nextText());
					}
					else if (tagName.equals("soVerName"))
					{
						this.name = xpp.nextText();
					}
					else if (tagName.equals("soUrl"))
					{
						this.url = xpp.nextText();
					}
					else if (tagName.equals("info"))
					{
						isInfo = true;
					}
					else if (isInfo)
					{
						// The tag name itself is the map key. For example, an armeabi-v7a element
						// with md5 and size attributes fills both maps for that CPU type, and a
						// missing attribute stores null.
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
		} 
		catch (XmlPullParserException e)
		{
			Tools.printExceptionInfo(e);
		} 
		catch (IOException e)
		{
			Tools.printExceptionInfo(e);
		}
		finally
		{
			FileUtil.close(is);
		}
		
		// Runs after the finally block, also when parsing failed or the file did not open, and
		// splits whatever url holds at that point into urlList.
		Tools.splitUrlToList(url, urlList);
	}
}

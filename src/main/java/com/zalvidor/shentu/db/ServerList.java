/*
 * Holds the game's server list, read from and written to Resource3D/Setting/ServerList.xml under
 * the writable path, as one shared instance. parseXml loads the file once, through decrypt, which
 * accepts either plain XML or a "YPK1"-prefixed Base64 RC4 form. It fills the server list, the
 * jump server list and the website name/value map. Callers may replace or edit these collections.
 * saveXml then rebuilds the whole document from them, and when GlobalStatus.isEncryptServerList is
 * set, encrypt rewrites the saved file in the "YPK1" form that decrypt reads back.
 */
package com.zalvidor.shentu.db;

import android.util.Base64;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.RC4;
import com.zalvidor.shentu.util.Tools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ServerList {
	private static ServerList instance;
	/**
	 * Server entries taken from vec elements that do not follow an m_JumpServerInfo data element;
	 * each string is written back verbatim as a vec value attribute.
	 */
	private ArrayList<String> mServerInfos = new ArrayList<String>();
	/**
	 * Name/value pairs from data elements inside the "website" group; saveXml writes every key
	 * back except m_IsMulti, whose value comes from Config instead.
	 */
	private Map<String, String> mWebsiteMap = new HashMap<String, String>();
	private ArrayList<String> mJumpServerInfos = new ArrayList<String>();
	/**
	 * Set only when a parse reaches the end of the document, so a missing file, an undecodable
	 * file or a parse error lets a later call try again.
	 */
	private boolean mIsParsedXml = false;

	private ServerList() {
	}

	public static ServerList getInstance() {
		if (instance == null) {
			instance = new ServerList();
		}
		return instance;
	}

	/**
	 * Empties both server lists but leaves the website map and the parsed flag untouched, so after
	 * a successful parse a following parseXml returns at once without refilling the lists.
	 */
	public void clear() {
		mServerInfos.clear();
		mJumpServerInfos.clear();
	}

	public void changeMapValue(String key, String value) {
		mWebsiteMap.put(key, value);
	}

	public String getMapValue(String key) {
		return mWebsiteMap.get(key);
	}

	public ArrayList<String> getServerInfos() {
		return mServerInfos;
	}

	/**
	 * Swaps in the caller's list object itself; later edits to that list show up in getServerInfos
	 * and in what saveXml writes.
	 */
	public void setServerInfos(ArrayList<String> infos) {
		mServerInfos = infos;
	}

	public void setJumpServerInfos(ArrayList<String> infos) {
		mJumpServerInfos = infos;
	}

	/**
	 * Walks the pull-parser events once and adds to the existing collections rather than replacing
	 * them. Two flags track where the parser is: inWebsite is true between a "website" group start
	 * and the next group end, and inJump follows the name of the latest data element.
	 */
	public void parseXml() {
		if (mIsParsedXml) {
			return;
		}
		InputStream inputStream = null;
		try {
			String path = MainApplication.getInstance().getWritablePath()
					+ "/Resource3D/Setting/ServerList.xml";
			File file = new File(path);
			if (!file.exists()) {
				return;
			}
			inputStream = decrypt(file);
			if (inputStream == null) {
				return;
			}
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(inputStream, "UTF-8");
			int eventType = xpp.getEventType();
			boolean inWebsite = false;
			boolean inJump = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String value;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = xpp.getName();
					// Each vec goes to the list chosen by the most recent data element, e.g. vecs
					// under m_ServerInfo go to mServerInfos, and those after m_JumpServerInfo go
					// to mJumpServerInfos.
					if (tagName.equals("vec")) {
						value = xpp.getAttributeValue(null, "value");
						if (inJump) {
							mJumpServerInfos.add(value);
						} else {
							mServerInfos.add(value);
						}
					} else if (tagName.equals("group")) {
						String name = xpp.getAttributeValue(null, "name");
						if ("website".equals(name)) {
							inWebsite = true;
						}
					} else if ("data".equals(tagName)) {
						// Reassigned at every data element, so a data element with any other name
						// switches vec routing back to the main server list.
						inJump = "m_JumpServerInfo".equals(xpp.getAttributeValue(null, "name"));
						// Inside the website group, a repeated name overwrites the earlier value
						// in the map. A data element with no value attribute stores null, which
						// saveXml writes as an empty value.
						if (inWebsite) {
							String name = xpp.getAttributeValue(null, "name");
							String dataValue = xpp.getAttributeValue(null,
									"value");
							mWebsiteMap.put(name, dataValue);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Any group end clears the website flag, matched case-insensitively, unlike
					// the case-sensitive start tag checks.
					if (xpp.getName().equalsIgnoreCase("group")) {
						inWebsite = false;
					}
					break;
				}
				eventType = xpp.next();
			}
			mIsParsedXml = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			FileUtil.close(inputStream);
		}
	}

	/**
	 * Always writes the same fixed layout: root, a constant global block, then class
	 * GameServerList holding a ServerList group and a website group. Any failure is only logged,
	 * and the file may be left partly written.
	 */
	public void saveXml() {
		FileOutputStream output = null;
		try {
			Tools.log("save ServerList");
			File file = FileUtil.createFile(MainApplication.getInstance()
					.getWritablePath() + "/Resource3D/Setting/ServerList.xml");
			output = new FileOutputStream(file);

			XmlSerializer serializer = XmlPullParserFactory.newInstance()
					.newSerializer();
			serializer.setOutput(output, "utf-8");
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "root");
			serializer.attribute("", "desc", "服务器列表");
			serializer.attribute("", "ver", "1");

			serializer.startTag(null, "global");
			serializer.startTag(null, "data");
			serializer.attribute("", "type", "include");
			serializer.attribute("", "name", "wtypes.h");
			serializer.attribute("", "desc", "");
			serializer.endTag(null, "data");

			serializer.startTag(null, "data");
			serializer.attribute("", "type", "include");
			serializer.attribute("", "name", "GlobalDefs.h");
			serializer.attribute("", "desc", "");
			serializer.endTag(null, "data");

			serializer.startTag(null, "data");
			serializer.attribute("", "type", "include");
			serializer.attribute("", "name", "ClassInfo.h");
			serializer.attribute("", "desc", "");
			serializer.endTag(null, "data");

			serializer.startTag(null, "data");
			serializer.attribute("", "type", "includestd");
			serializer.attribute("", "name", "string");
			serializer.attribute("", "desc", "");
			serializer.endTag(null, "data");

			serializer.startTag(null, "data");
			serializer.attribute("", "type", "using");
			serializer.attribute("", "name", "std::string");
			serializer.attribute("", "desc", "");
			serializer.endTag(null, "data");
			serializer.endTag(null, "global");

			serializer.startTag(null, "class");
			serializer.attribute("", "classfile", "GameServerList.h");
			serializer.attribute("", "name", "GameServerList");
			serializer.attribute("", "desc", "");

			serializer.startTag(null, "group");
			serializer.attribute("", "name", "ServerList");
			serializer.attribute("", "desc", "");
			serializer.startTag(null, "data");
			serializer.attribute("", "type", "vector");
			serializer.attribute("", "eref", "string");
			serializer.attribute("", "name", "m_ServerInfo");
			serializer.attribute("", "value", "");
			serializer.attribute("", "desc", "");
			if (mServerInfos.size() > 0) {
				for (int i = 0; i < mServerInfos.size(); i++) {
					serializer.startTag(null, "vec");
					serializer.attribute("", "value", mServerInfos.get(i));
					serializer.endTag(null, "vec");
				}
			} else {
				serializer.startTag(null, "vec");
				serializer.attribute("", "value", "无|127.0.0.1|9002|1");
				serializer.endTag(null, "vec");
			}
			serializer.endTag(null, "data");

			// With no jump entries the whole m_JumpServerInfo data element is left out; a later
			// parse then finds no jump vecs.
			if (mJumpServerInfos.size() > 0) {
				serializer.startTag(null, "data");
				serializer.attribute("", "type", "vector");
				serializer.attribute("", "eref", "string");
				serializer.attribute("", "name", "m_JumpServerInfo");
				serializer.attribute("", "value", "");
				serializer.attribute("", "desc", "");
				for (int i = 0; i < mJumpServerInfos.size(); i++) {
					serializer.startTag(null, "vec");
					serializer.attribute("", "value", mJumpServerInfos.get(i));
					serializer.endTag(null, "vec");
				}
				serializer.endTag(null, "data");
			}

			serializer.endTag(null, "group");
			serializer.startTag(null, "group");
			serializer.attribute("", "name", "website");
			serializer.attribute("", "desc", "网站");
			// HashMap iteration order is unspecified, so website entries may appear in a different
			// order from one save to the next. m_IsMulti is skipped here so that it is written
			// exactly once, below.
			for (String key : mWebsiteMap.keySet()) {
				if (key.equals("m_IsMulti")) {
					continue;
				}
				serializer.startTag(null, "data");
				serializer.attribute("", "type", "string");
				serializer.attribute("", "name", key);
				if (mWebsiteMap.get(key) != null) {
					serializer.attribute("", "value", mWebsiteMap.get(key));
				} else {
					serializer.attribute("", "value", "");
				}
				serializer.attribute("", "desc", "");
				serializer.endTag(null, "data");
			}
			serializer.startTag(null, "data");
			serializer.attribute("", "type", "bool");
			serializer.attribute("", "name", "m_IsMulti");

			if (Config.getInstance().isMulti()) {
				serializer.attribute("", "value", "true");
			} else {
				serializer.attribute("", "value", "false");
			}
			serializer.attribute("", "desc", "");
			serializer.endTag(null, "data");
			serializer.endTag(null, "group");

			serializer.endTag(null, "class");
			serializer.endTag(null, "root");
			serializer.endDocument();
			// The stream is closed before encrypting because encrypt reopens the path and reads
			// the finished document from disk.
			output.flush();
			output.close();

			if (GlobalStatus.isEncryptServerList) {
				encrypt();
			}
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
		} finally {
			FileUtil.close(output);
		}
	}

	/**
	 * Reads the whole file as text, joining lines with "\n", and checks the first four characters.
	 * For "YPK1", the rest has newlines and tabs removed, is Base64-decoded, run through RC4, and
	 * is returned as an in-memory stream. Otherwise a fresh stream on the file is returned. Any
	 * exception is logged and gives null, which parseXml treats like a missing file.
	 */
	InputStream decrypt(File file) {
		try {
			StringBuilder sb = new StringBuilder();
			FileInputStream fis = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(fis));
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				sb.append("\n");
				line = reader.readLine();
			}
			reader.close();
			fis.close();
			String encryptFlagStr = sb.substring(0, 4);
			if (encryptFlagStr.equals("YPK1")) {
				Tools.log(" derypte serverlist.xml");
				byte[] bs = RC4.RC4Base(Base64.decode(sb.substring(4)
						.replace("\n", "").replace("\t", ""), Base64.DEFAULT),
						"RC4_KEY_PLACEHOLDER");
				return new ByteArrayInputStream(bs);
			} else {
				Tools.log("serverlist not crypt");
				return new FileInputStream(file);
			}

		} catch (Exception e) {
			Tools.printExceptionInfo(e);
		}
		return null;
	}

	/**
	 * Inverse of decrypt's "YPK1" branch. It reads the saved file back with lines joined by "\n",
	 * RC4-encodes its bytes in the default charset, Base64-encodes them, strips newlines, prefixes
	 * "YPK1" and overwrites the same path. It returns silently if the file is absent.
	 */
	void encrypt() {
		try {
			String path = MainApplication.getInstance().getWritablePath()
					+ "/Resource3D/Setting/ServerList.xml";
			File file = new File(path);
			if (!file.exists()) {
				return;
			}
			StringBuffer sb = new StringBuffer();
			FileInputStream fis = new FileInputStream(path);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(fis));
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				sb.append("\n");
				line = reader.readLine();
			}
			reader.close();
			fis.close();
			byte[] bs = RC4.RC4Base(sb.toString().getBytes(),
					"RC4_KEY_PLACEHOLDER");
			String text = "YPK1"
					+ Base64.encodeToString(bs, Base64.DEFAULT).replace("\n",
							"");
			file = new File(path);
			FileOutputStream output = new FileOutputStream(file);
			output.write(text.getBytes());
			output.close();
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
		}
	}
}

/*
 * Loads a server list file, optionally unwrapping it from a "YPK1"-prefixed Base64 and RC4 form,
 * and parses its XML into server groups, normal and test servers, IP entries, a key-value config
 * map, URL lists and per-group style data, all held on one shared instance. The expected order is
 * decryptOemServerList to get a stream, then parseXML, after which the getters read the parsed
 * state. parseXML clears and rebuilds nearly all of that state on each call. setShowTestServer
 * chooses whether lookups use the normal or the test server collections. It also builds an
 * RC4-encrypted, Base64 header string of device details.
 */
package com.zalvidor.shentu.db;

import android.app.Activity;
import android.location.Location;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.model.ServerIP;
import com.zalvidor.shentu.util.LocationUtil;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.RC4;
import com.zalvidor.shentu.util.Tools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A lazily created single instance; every collection below is filled by parseXML and read by the
 * getters.
 */
public class OEMServerList {

	private static OEMServerList instance = null;

	/**
	 * Config values keyed by the child tag name inside the config element; parseXML seeds
	 * groupstyle with "1" and notice, tel, qq and wx with empty strings before reading.
	 */
	private Map<String, String> configMap = new HashMap<String, String>();
	/**
	 * Set by parseXML when any group has GroupLocation 0 or 9, and not cleared there, so it stays
	 * set for later parses on this instance; it gates the reordering in randomServerGroup.
	 */
	private boolean isRandom = false;
	/**
	 * Chooses between the test and normal collections in getServerById and
	 * getServerListByGroupIndex.
	 */
	private boolean isShowTestServer = false;

	/**
	 * These three lists are rebuilt after each successful parse by splitting config values with
	 * Tools.splitUrlToList.
	 */
	private ArrayList<String> updateInfoUrlList = new ArrayList<>();
	private ArrayList<String> updateServerList = new ArrayList<>();
	private ArrayList<String> resourceUrlList = new ArrayList<>();

	/**
	 * The outer key is the edition index and the inner key the style id, as read from the
	 * groupstyledata JSON.
	 */
	Map<String, Map<String, String>> groupStyleDataMap = new HashMap<String, Map<String, String>>();
	
	/**
	 * The order of this list matters, because groupMap and testGroupMap use positions in it as
	 * keys.
	 */
	private ArrayList<ServerGroup> serverGroups = new ArrayList<ServerGroup>();
	private ArrayList<Server> mServers = new ArrayList<Server>();
	private ArrayList<Server> testServers = new ArrayList<Server>();
	private ArrayList<ServerIP> serverIPs = new ArrayList<ServerIP>();

	/**
	 * Keys are positions in serverGroups, not group ids, as found when each server is parsed; a
	 * server whose group is not yet in serverGroups is left out here but still kept in mServers.
	 */
	private Map<Integer, List<Server>> groupMap = new HashMap<Integer, List<Server>>();
	/**
	 * Same layout as groupMap, filled from the test server list.
	 */
	private Map<Integer, List<Server>> testGroupMap = new HashMap<Integer, List<Server>>();

	private OEMServerList() {

	}

	/**
	 * Created on first call, with no locking.
	 */
	public static OEMServerList getInstance() {
		if (null == instance) {
			instance = new OEMServerList();
		}

		return instance;
	}

	public void setShowTestServer(boolean isShowTestServer) {
		this.isShowTestServer = isShowTestServer;
	}

	public boolean getShowTestServer() {
		return isShowTestServer;
	}

	public ArrayList<ServerGroup> getServerGroups() {
		return serverGroups;
	}

	/**
	 * Negative or out-of-range positions give null.
	 */
	public ServerGroup getServerGroup(int index) {
		if (index < 0)
			return null;

		if (index < serverGroups.size())
			return serverGroups.get(index);
		else
			return null;
	}

	/**
	 * Linear search over testServers when isShowTestServer is set, else over mServers; with
	 * duplicate area ids the first one in file order wins.
	 */
	public Server getServerById(int areaId) {
		if (isShowTestServer) {
			for (int i = 0; i < testServers.size(); i++) {
				Server server = testServers.get(i);
				if (server != null && server.getAreaId() == areaId)
					return server;
			}
		} else {
			for (int i = 0; i < mServers.size(); i++) {
				Server server = mServers.get(i);
				if (server != null && server.getAreaId() == areaId)
					return server;
			}
		}

		return null;
	}

	/**
	 * Matches the group id attribute, not the list position; null when absent.
	 */
	public ServerGroup getServerGroupById(int id) {
		for (int i = 0; i < serverGroups.size(); i++) {
			ServerGroup temp = serverGroups.get(i);
			if (temp.getId() == id)
				return temp;
		}

		return null;
	}

	public ServerIP getServerIpById(int id) {
		for (int i = 0; i < serverIPs.size(); i++) {
			if (serverIPs.get(i).getId() == id) {
				return serverIPs.get(i);
			}
		}

		return null;
	}

	/**
	 * Missing keys give an empty string instead of null.
	 */
	public String getMapInfo(String key) {
		if (configMap.get(key) != null) {
			return configMap.get(key);
		} else {
			return "";
		}
	}

	public Map<String, String> getMap() {
		return configMap;
	}

	/**
	 * The index is a position in serverGroups, matching the keys written by updateGroupMap and
	 * updateTestGroupMap; null when that group has no servers.
	 */
	public List<Server> getServerListByGroupIndex(int index) {
		if (isShowTestServer) {
			if (testGroupMap.containsKey(index))
				return testGroupMap.get(index);
		} else {
			if (groupMap.containsKey(index))
				return groupMap.get(index);
		}

		return null;
	}

	/* 获得升级信息地址 */
	public String getUpdateInfoUrl(int index) {
		// Indexes at or past the list size give an empty string.
		if (index < updateInfoUrlList.size())
			return updateInfoUrlList.get(index);
		else
			return "";
	}

	/* 获得升级信息地址数量 */
	public int getUpdateInfoNum() {
		return updateInfoUrlList.size();
	}

	/* 获得升级服务地址 */
	public String getUpdateServerUrl(int index) {
		if (index < updateServerList.size())
			return updateServerList.get(index);
		else
			return "";
	}

	/* 获得升级服务地址数量 */
	public int getUpdateServerNum() {
		return updateServerList.size();
	}

	/* 获得下载资源地址 */
	public String getResourceUrl(int index) {
		if (index < resourceUrlList.size())
			return resourceUrlList.get(index);
		else
			return "";
	}

	/* 获得下载资源地址数量 */
	public int getResourceNum() {
		return resourceUrlList.size();
	}

	/**
	 * Null when the edition index is absent; otherwise whatever the inner map holds for the style
	 * id, which may also be null.
	 */
	public String getGroupStyleData(String editionIndex, String styleid) {
		if (groupStyleDataMap.get(editionIndex) != null) {
			return groupStyleDataMap.get(editionIndex).get(styleid);
		} else {
			return null;
		}
	}

	/**
	 * Finds the position of the server's group in serverGroups and appends the server to that
	 * position's list, creating the list on first use.
	 */
	private void updateGroupMap(Server server) {
		int gId = server.getGroupId();
		int index = -1;

		// 查找此服务器所属的服务器分组的在列表中的序号
		for (int i = 0; i < serverGroups.size(); i++) {
			if (serverGroups.get(i).getId() == gId) {
				index = i;
				break;
			}
		}

		// -1 means the group was not found, so the server joins no group list.
		if (index != -1) {
			if (groupMap.containsKey(index)) {
				List<Server> list = groupMap.get(index);
				list.add(server);
			} else {
				List<Server> list = new ArrayList<Server>();
				list.add(server);
				groupMap.put(index, list);
			}
		}
	}

	/**
	 * Same lookup as updateGroupMap but writes into testGroupMap; positions still come from the
	 * shared serverGroups list.
	 */
	private void updateTestGroupMap(Server server) {
		int gId = server.getGroupId();
		int index = -1;

		// 查找此服务器所属的服务器分组的在列表中的序号
		for (int i = 0; i < serverGroups.size(); i++) {
			if (serverGroups.get(i).getId() == gId) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			if (testGroupMap.containsKey(index)) {
				List<Server> list = testGroupMap.get(index);
				list.add(server);
			} else {
				List<Server> list = new ArrayList<Server>();
				list.add(server);
				testGroupMap.put(index, list);
			}
		}
	}

	/**
	 * Sorts only the groupMap lists in place by area id, highest first; area ids 3, 7, 5 become 7,
	 * 5, 3. Test group lists stay in file order.
	 */
	public void sortServersDescByIDInGroupMap() {
		for (int group : groupMap.keySet()) {
			Collections.sort(groupMap.get(group), new Comparator<Server>() {
				@Override
				public int compare(Server o1, Server o2) {
					if (o1.getAreaId() == o2.getAreaId())
						return 0;
					if (o1.getAreaId() <= o2.getAreaId())
						return 1;
					else
						return -1;
				}

			});
		}
	}

	/**
	 * Reorders serverGroups with location-9 groups first, then the other groups shuffled, then
	 * location-0 groups last, keeping file order within the first and last blocks. For locations
	 * 0, 1, 9, 2 the result is the 9 group, then 1 and 2 in random order, then the 0 group.
	 * Because groupMap keys are positions, servers parsed after this call are keyed against the
	 * new order.
	 */
	private void randomServerGroup() {
		if (isRandom == false)
			return;

		if (serverGroups.size() <= 1)
			return;

		ArrayList<ServerGroup> recommandList = new ArrayList<>();
		ArrayList<ServerGroup> newGroupList = new ArrayList<>();
		ArrayList<ServerGroup> normalList = new ArrayList<>();
		for (int i = 0; i < serverGroups.size(); i++) {
			ServerGroup serverGroup = serverGroups.get(i);
			if (serverGroup.getLocation() == 9) {
				// 推荐列表
				recommandList.add(serverGroup);
			} else if (serverGroup.getLocation() == 0) {
				// 新组
				newGroupList.add(serverGroup);
			} else {
				// 普通组
				normalList.add(serverGroup);
			}
		}

		serverGroups.clear();
		serverGroups.addAll(recommandList);
		// A single normal group needs no shuffle, and randomList requires a non-empty list.
		if (normalList.size() <= 1) {
			serverGroups.addAll(normalList);
		} else {
			// 普通组进行随机排序
			ArrayList<ServerGroup> rdNormalList = randomList(normalList);
			serverGroups.addAll(rdNormalList);
		}
		// 新组放在最末
		serverGroups.addAll(newGroupList);

		recommandList.clear();
		newGroupList.clear();
		normalList.clear();
	}

	/**
	 * Draws a random remaining element until the input is empty, so the input list is emptied and
	 * the returned list holds the same groups in random order. The input must not be empty, since
	 * nextInt(0) throws.
	 */
	private ArrayList<ServerGroup> randomList(ArrayList<ServerGroup> list) {
		ArrayList<ServerGroup> newList = new ArrayList<>(list.size());
		do {
			ServerGroup serverGroup = list.remove(Math.abs(new Random().nextInt(list.size())));
			newList.add(serverGroup);
		} while (list.size() > 0);
		return newList;
	}

	/**
	 * Streams the XML with a pull parser and dispatches on each start tag, using inConfig,
	 * parseServer and parseTestServer to track which section is open. A group is built in
	 * currentGroup and committed on its end tag, and the groups end tag triggers the reorder.
	 * Returns false on null input or any exception; the collections cleared here may then be half
	 * filled, and the URL lists keep their previous contents.
	 */
	public boolean parseXML(InputStream is) {
		if (is == null) {
			return false;
		}

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			// The stream is decoded as GB2312, whichever way it was obtained.
			xpp.setInput(is, "GB2312");
			int eventType = xpp.getEventType();
			boolean inConfig = false;
			boolean parseTestServer = false;
			boolean parseServer = false;
			ServerGroup currentGroup = null;
			// Cleared before any parsing, so a failed parse leaves these partly rebuilt rather
			// than holding the previous data.
			configMap.clear();
			serverGroups.clear();
			mServers.clear();
			serverIPs.clear();
			groupMap.clear();
			testGroupMap.clear();
			testServers.clear();
			groupStyleDataMap.clear();

			// These defaults make sure the keys exist in getMap even when the file omits them.
			configMap.put("groupstyle", "1");

			configMap.put("notice", "");
			configMap.put("tel", "");
			configMap.put("qq", "");
			configMap.put("wx", "");

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tag = xpp.getName().trim();
					// Start tags are compared exactly after trimming, while the end tags below are
					// compared ignoring case.
					if (tag.equals("group")) {
						currentGroup = new ServerGroup();
						String id = xpp.getAttributeValue(null, "id");
						// A missing or non-numeric id throws and makes the whole parse return
						// false.
						currentGroup.setId(Integer.parseInt(Tools
								.trimString(id)));

						String androidid = xpp.getAttributeValue(null,
								"androidid");
						if (androidid != null) {
							currentGroup.setAppID(Tools.trimString(androidid));
						}

						String location = xpp.getAttributeValue(null,
								"GroupLocation");
						// A missing or non-numeric location falls back to 1, which
						// randomServerGroup treats as a normal group.
						if (Tools.isNumeric(location)) {
							int loc = Integer.parseInt(location);
							currentGroup.setLocation(loc);
							if (loc == 0 || loc == 9)
								isRandom = true;
						} else
							currentGroup.setLocation(1);

						// 解析组notice
						String group_notice = decodeString(xpp
								.getAttributeValue(null, "notice"));
						currentGroup.setNotice(group_notice);
						// 解析组版本更新内容信息
						String group_versionUpdateInfo = decodeString(xpp
								.getAttributeValue(null, "zoneplan"));
						String group_versionUpdateInfoMd5 = MD5Util
								.getStrMD5(group_versionUpdateInfo);

						currentGroup.setEditionContent(0,
								group_versionUpdateInfo);
						currentGroup.setEditionMd5(0, group_versionUpdateInfoMd5);
						
						// 解析组版本更新记录
						String group_versionUpdateRecord = decodeString(xpp.getAttributeValue(null, "versionupdaterecord"));
						String group_versionUpdateRecordMd5 = MD5Util
								.getStrMD5(group_versionUpdateRecord);

						currentGroup.setEditionContent(1,
								group_versionUpdateRecord);
						currentGroup.setEditionMd5(1, group_versionUpdateRecordMd5);
						
						// 解析组处罚信息
						String group_punishRules = decodeString(xpp.getAttributeValue(null, "accountblockrules"));
						String group_punishRulesMd5 = MD5Util
								.getStrMD5(group_punishRules);

						currentGroup.setEditionContent(2,
								group_punishRules);
						currentGroup.setEditionMd5(2, group_punishRulesMd5);
						
						// 解析组知名版本包信息
						String group_versionPkg = decodeString(xpp.getAttributeValue(null, "versionandstrategies"));
						String group_versionPkgMd5 = MD5Util
								.getStrMD5(group_versionPkg);

						currentGroup.setEditionContent(3,
								group_versionPkg);
						currentGroup.setEditionMd5(3, group_versionPkgMd5);

					} else if (tag.equals("name") && currentGroup != null) {
						// Taken only while a group is open; otherwise a name tag falls through to
						// the later branches.
						String group_name = xpp.nextText();
						group_name = Tools.trimString(group_name);
						currentGroup.setName(group_name);
					} else if (tag.equals("ip")) {
						// IP entries are read wherever they appear, whatever section is open.
						ServerIP serverIP = new ServerIP();
						String id = xpp.getAttributeValue(null, "id");
						serverIP.setId(Integer.parseInt(Tools.trimString(id)));
						String ips = Tools.trimString(xpp.nextText());
						serverIP.setIpPorts(ips);
						serverIPs.add(serverIP);
					} else if (tag.equals("serverlistfortest")) {
						// Entering the test list also closes the normal-server state.
						parseTestServer = true;
						parseServer = false;
					} else if (tag.equals("serverlistv2")) {
						parseServer = true;
					} else if (parseServer && tag.equals("server")) {

						// The normal-server branch is tested before the test-server branch, so
						// while both flags are set a server counts as normal.
						String areaId = xpp.getAttributeValue(null,
								"realareaid");
						int realAreaId = Integer
								.parseInt(Tools.trimString(areaId));

						String ips = xpp.getAttributeValue(null, "ip");
						int ipID = Integer.parseInt(Tools.trimString(ips));

						String groupId = xpp.getAttributeValue(null, "groupid");
						int groupID = Integer.parseInt(Tools
								.trimString(groupId));

						String version = xpp.getAttributeValue(null,
								"clientverno");
						version = Tools.trimString(version);
						
						String res = xpp.getAttributeValue(null, "res");
						res = Tools.trimString(res);
						
						String userResId = xpp.getAttributeValue(null,
								"userresourceid");
						if (userResId != null)
							userResId = Tools.trimString(userResId);

						boolean isNew = false;
						boolean isRec = false;
						int type = 0;// 服务器正常

						// Flags are matched as substrings, and stop takes precedence over hot:
						// "new,hot" gives isNew true and type 1, while "stop,hot" gives type 2.
						String flag = xpp.getAttributeValue(null, "flag");
						if (flag != null && !flag.equals("")) {
							isNew = flag.contains("new");
							isRec = flag.contains("recomend");
							if (flag.contains("stop"))
								type = 2;// 服务器维护
							else if (flag.contains("hot"))
								type = 1;// 服务器繁忙
						}

						String jumpIp = xpp.getAttributeValue(null, "jumpip");
						jumpIp = Tools.trimString(jumpIp);
						// An absent or blank jumpip leaves 0; a non-numeric value throws and fails
						// the parse.
						int jumpIpID = 0;
						if (jumpIp != null && !jumpIp.isEmpty())
							jumpIpID = Integer.parseInt(jumpIp);

						String jumpName = xpp.getAttributeValue(null,
								"jumpname");
						jumpName = Tools.trimString(jumpName);
						if (jumpName == null)
							jumpName = "";

						String jumpAreaID = xpp.getAttributeValue(null,
								"jumpareaid");
						jumpAreaID = Tools.trimString(jumpAreaID);
						int jumpAreaid = 0;
						if (jumpAreaID != null && !jumpAreaID.isEmpty())
							jumpAreaid = Integer.parseInt(jumpAreaID);

						// nextText leaves the parser on the server end tag, so the loop never sees
						// that END_TAG. Entries whose text is "分割线" are skipped entirely.
						String name = Tools.trimString(xpp.nextText());
						if (!name.equals("分割线")) {
							Server server = new Server(ipID, realAreaId,
									groupID, name, res, version, isNew, isRec, type);
							
							// A missing userresourceid is stored as an empty string.
							if (userResId == null)
								userResId = "";
							server.setUserResourceId(userResId);
							
							server.setJumpIpID(jumpIpID);
							server.setJumpName(jumpName);
							server.setJumpAreaID(jumpAreaid);

							// Needs the server's group to be committed already, or the server is
							// missing from groupMap.
							updateGroupMap(server);
							mServers.add(server);
						}
					} else if (parseTestServer && tag.equals("server")) {
						// Mirrors the normal-server branch but writes to testServers and
						// testGroupMap.
						String areaId = xpp.getAttributeValue(null,
								"realareaid");
						int realAreaId = Integer
								.parseInt(Tools.trimString(areaId));

						String ips = xpp.getAttributeValue(null, "ip");
						int ipID = Integer.parseInt(Tools.trimString(ips));

						String groupId = xpp.getAttributeValue(null, "groupid");
						int groupID = Integer.parseInt(Tools
								.trimString(groupId));

						String version = xpp.getAttributeValue(null,
								"clientverno");
						version = Tools.trimString(version);
						
						String res = xpp.getAttributeValue(null, "res");
						res = Tools.trimString(res);

						String userResId = xpp.getAttributeValue(null,
								"userresourceid");
						if (userResId != null)
							userResId = Tools.trimString(userResId);

						boolean isNew = false;
						boolean isRec = false;
						int type = 0;// 服务器正常

						String flag = xpp.getAttributeValue(null, "flag");
						if (flag != null && !flag.equals("")) {
							isNew = flag.contains("new");
							isRec = flag.contains("recomend");
							if (flag.contains("stop"))
								type = 2;// 服务器维护
							else if (flag.contains("hot"))
								type = 1;// 服务器繁忙
						}

						String jumpIp = xpp.getAttributeValue(null, "jumpip");
						jumpIp = Tools.trimString(jumpIp);
						int jumpIpID = 0;
						if (jumpIp != null && !jumpIp.isEmpty())
							jumpIpID = Integer.parseInt(jumpIp);

						String jumpName = xpp.getAttributeValue(null,
								"jumpname");
						jumpName = Tools.trimString(jumpName);
						if (jumpName == null)
							jumpName = "";

						String jumpAreaID = xpp.getAttributeValue(null,
								"jumpareaid");
						jumpAreaID = Tools.trimString(jumpAreaID);
						int jumpAreaid = 0;
						if (jumpAreaID != null && !jumpAreaID.isEmpty())
							jumpAreaid = Integer.parseInt(jumpAreaID);

						String name = Tools.trimString(xpp.nextText());
						if (!name.equals("分割线")) {
							Server server = new Server(ipID, realAreaId,
									groupID, name, res, version, isNew, isRec, type);
							if (userResId == null)
								userResId = "";
							server.setUserResourceId(userResId);
							
							server.setJumpIpID(jumpIpID);
							server.setJumpName(jumpName);
							server.setJumpAreaID(jumpAreaid);

							updateTestGroupMap(server);
							testServers.add(server);
						}
					} else if (tag.equals("config")) {
						// From here until the config end tag, any start tag not matched above is
						// stored as a config entry.
						inConfig = true;
					} else if (inConfig) {
						// nextText throws if the element has child elements, which fails the whole
						// parse.
						String value = xpp.nextText();

						// notice keeps its whitespace; every other value is trimmed.
						if (!tag.equals("notice"))
							value = Tools.trimString(value);

						// Only when Config reports isMulti as false is wxappid also copied into
						// GlobalStatus.
						if (!Config.getInstance().isMulti()
								&& tag.equals("wxappid")) {
							if (value != null) {
								GlobalStatus.WechatAPPID = value;
							}
						}

						configMap.put(tag, value);
					}
					break;
				case XmlPullParser.END_TAG:
					String endTag = xpp.getName();
					// A group is added only on its end tag, so a group without one is never
					// committed.
					if (endTag.equalsIgnoreCase("group") && currentGroup != null) {
						serverGroups.add(currentGroup);
						currentGroup = null;
					} else if (endTag.equalsIgnoreCase("config") && inConfig) {
						// 跳出 <config></config>
						inConfig = false;
					} else if (endTag.equalsIgnoreCase("serverlistv2")) {
						parseServer = false;
					} else if (endTag.equalsIgnoreCase("serverlistfortest")) {
						parseTestServer = false;
					} else if (endTag.equalsIgnoreCase("groups")) {
						// The group order is final only from this point.
						randomServerGroup();
					}

					break;
				default:
					break;
				}
				// Advancing here, after the switch, works because the nextText calls above already
				// moved onto their end tags.
				eventType = xpp.next();
			}
		} catch (java.io.IOException ex) {
			Tools.printExceptionInfo(ex);
			return false;
		} catch (XmlPullParserException ex) {
			Tools.printExceptionInfo(ex);
			return false;
		} catch (Exception ex) {
			Tools.printExceptionInfo(ex);
			return false;
		}

		// 解析官网列表
		updateInfoUrlList.clear();
		// These lists are rebuilt only after a successful parse.
		updateServerList.clear();
		resourceUrlList.clear();

		// 官网检测地址
		Tools.splitUrlToList(configMap.get("officialupinfo"), updateInfoUrlList);

		// 升级服务地址
		Tools.splitUrlToList(configMap.get("updateserver"), updateServerList);

		// 资源下载地址
		String downloadUrl = configMap.get("downmmpkurl");
		// downmmpkurl wins; miniclient is used only when it is missing or empty.
		if (downloadUrl == null || downloadUrl.isEmpty()) {
			downloadUrl = configMap.get("miniclient");
		}
		Tools.splitUrlToList(downloadUrl, resourceUrlList);

		// 解析服务器列表style数据
		parseGroupStyleData(configMap.get("groupstyledata"));

		return true;
	}

	/**
	 * Null gives an empty string; decoding follows URLDecoder rules, so "a%20b" and "a+b" both
	 * give "a b". A decode error is logged and yields an empty string.
	 */
	private String decodeString(String str) {
		if (str == null)
			return "";

		String decoded = "";
		try {
			decoded = URLDecoder.decode(str, "UTF-8");
		} catch (Exception ex) {
			Tools.printExceptionInfo(ex);
		}

		return decoded;
	}

	/**
	 * Expects JSON shaped as an object of objects of strings. On empty input the map cleared by
	 * parseXML stays empty; otherwise it is replaced by Gson's result. Malformed JSON throws out
	 * of parseXML, since this runs after its try block.
	 */
	private void parseGroupStyleData(String data) {
		String groupStyleData = Tools.escapeXml(data);

		if (groupStyleData != null && !groupStyleData.isEmpty()) {
			Gson gson = new Gson();
			Type type = new TypeToken<Map<String, Map<String, String>>>() {
			}.getType();
			groupStyleDataMap = gson.fromJson(groupStyleData, type);
		}
	}

	/**
	 * Joins ten fields with "::" in a fixed order: MAC, an empty field, IMEI, device id, session
	 * value, OS version with a fixed suffix, a fixed literal, emulator flag, longitude and
	 * latitude. The string is RC4-encrypted with key, Base64-encoded and stripped of the line
	 * breaks that Base64.DEFAULT inserts.
	 */
	public String getOemServerListHttpHeader() {
		String deviceMac = MainApplication.getInstance().getMacAddress();
		String deviceId = getUUID();
		String IMEI = MainApplication.getInstance().getIMEI();
		String systemVersion = "Android" + android.os.Build.VERSION.RELEASE;
		// The last digit of the current millis plus 10, so always 10 to 19; a time ending in 7
		// gives "17".
		String STSession = String.valueOf(System.currentTimeMillis() % 10L + 10L);
		String isSimulator = Tools.isEmulator() ? "1" : "0";
		// Location stays "0" unless there is a current activity and a fix is returned.
		String latitude = "0";
		String longitude = "0";

		Activity act = MainApplication.getInstance().getCurrentActivity();

		if (act != null) {
			Location location = LocationUtil.getInstance(act).getLocation();
			if (location != null) {
				latitude = String.valueOf(location.getLatitude()); // 纬度
				longitude = String.valueOf(location.getLongitude()); // 经度
			}
		}

		Tools.log("latitude = " + latitude + " longitude = " + longitude);

		StringBuilder builder = new StringBuilder();

		builder.append(deviceMac);
		builder.append("::");
		builder.append("");
		builder.append("::");
		builder.append(IMEI);
		builder.append("::");
		builder.append(deviceId);
		builder.append("::");
		builder.append(STSession);
		builder.append("::");
		builder.append(systemVersion);
		builder.append("-v00-0-0");
		builder.append("::");
		builder.append("192.168.0.1-(),(),()");
		builder.append("::");
		builder.append(isSimulator);
		builder.append("::");
		// Longitude comes before latitude here.
		builder.append(longitude);
		builder.append("::");
		builder.append(latitude);

		Tools.log(builder.toString());
		
		return Base64.encodeToString(RC4.RC4Base(builder.toString().getBytes(), key), Base64.DEFAULT).replace("\n", "");
	}

	/**
	 * 获取UUID
	 */
	private String getUUID() {
		// With a current activity, returns the stored id, creating and storing a braced upper-case
		// random UUID when the stored value is empty. Without one, a new unsaved UUID is returned
		// on every call, so the id is stable only while an activity is available.
		Activity act = MainApplication.getInstance().getCurrentActivity();
		if (act != null) {
			String uuid = SharedPreference.getInstance().getUUID(act);
			if (uuid.isEmpty()) {
				uuid = "{" + java.util.UUID.randomUUID().toString().toUpperCase()
						+ "}";
				SharedPreference.getInstance().setUUID(act, uuid);
			}

			return uuid;
		}

		return "{" + java.util.UUID.randomUUID().toString().toUpperCase() + "}";
	}
	
	/***********************
	解密OEM服务器列表
	 ***********************/
	private static final String key = "YOUR_RC4_KEY";

	/**
	 * Reads the file as text lines joined by newlines. A "YPK1" prefix marks the encrypted form:
	 * the prefix is dropped, newlines and tabs are removed, and the rest is Base64-decoded and
	 * RC4-decrypted with key and returned from memory, after setting
	 * GlobalStatus.isEncryptServerList. Otherwise the file is reopened from the start and returned
	 * raw. Any exception, including a file shorter than four characters, gives null, which
	 * parseXML then answers with false.
	 */
	public InputStream decryptOemServerList(File file){
		try{
			StringBuilder sb = new StringBuilder();
			FileInputStream fis = new FileInputStream(file);
			// The text form serves only the prefix check and the Base64 body; plain files are
			// reopened so that parseXML sees the original bytes.
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			String line = reader.readLine();
			
			while(line != null){
				sb.append(line).append("\n");
				line = reader.readLine();
			}
			
			reader.close();
			fis.close();
			
			if (sb.substring(0, 4).equals("YPK1")) {
				Tools.log("OEMServerList crypted");
				GlobalStatus.isEncryptServerList = true;
				
				sb.delete(0, 4);
				
				// The Base64 text is joined onto one line before decoding.
				byte[] newBytes = sb.toString().replace("\n", "").replace("\t", "").getBytes();
				byte[] bytes = Base64.decode(newBytes, Base64.DEFAULT);
				
				bytes = RC4.RC4Base(bytes, key);
				
				return new ByteArrayInputStream(bytes);
			}else{
				Tools.log("OEMServerList not crypt");
				return new FileInputStream(file);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			Tools.printExceptionInfo(ex);
		}
		
		return null;
	}

}

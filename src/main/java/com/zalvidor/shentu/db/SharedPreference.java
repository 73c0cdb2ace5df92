/*
 * Stores launcher state as strings in the private SharedPreferences file named
 * "Cocos2dxPrefsFile", through one shared instance. Each getter supplies a default when the key is
 * absent: "0" for versions, names, sizes and MD5s, and "" for ids and notice data. Flags are kept
 * as "1" or "0". Every setter commits synchronously. Any Activity can be passed, because the
 * preferences file is looked up by name.
 */
package com.zalvidor.shentu.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {
	private static SharedPreference instance;

	private SharedPreference() {
	}

	public static SharedPreference getInstance() {
		if (instance == null) {
			instance = new SharedPreference();
		}
		return instance;
	}

	/**
	 * The "0" default lets SoInfo.needUpgrade parse a never-stored version as 0, so any positive
	 * server version counts as newer.
	 */
	public String getSoVersion(Activity activity) {
		return getStringForKey(activity, "so_version", "0");
	}

	public void setSoVersion(Activity activity, String soVersion) {
		setStringForKey(activity, "so_version", soVersion);
	}
	
	public String getSoName(Activity activity) {
		return getStringForKey(activity, "so_name", "0");
	}

	public void setSoName(Activity activity, String soName) {
		setStringForKey(activity, "so_name", soName);
	}
	
	public String getTestSoVersion(Activity activity) {
		return getStringForKey(activity, "test_so_version", "0");
	}

	public void setTestSoVersion(Activity activity, String soVersion) {
		setStringForKey(activity, "test_so_version", soVersion);
	}
	
	public String getTestSoName(Activity activity) {
		return getStringForKey(activity, "test_so_name", "0");
	}

	public void setTestSoName(Activity activity, String soName) {
		setStringForKey(activity, "test_so_name", soName);
	}

	public String getResVersion(Activity activity) {
		return getStringForKey(activity, "res_version", "0");
	}

	public void setResVersion(Activity activity, String version) {
		setStringForKey(activity, "res_version", version);
	}

	public String getAgentID(Activity activity) {
		return getStringForKey(activity, "agent_id", "");
	}

	public void setAgentID(Activity activity, String agentID) {
		setStringForKey(activity, "agent_id", agentID);
	}

	public String getClientVersion(Activity activity) {
		return getStringForKey(activity, "client_version", "");
	}

	public void setClientVersion(Activity activity, String clientVersion) {
		setStringForKey(activity, "client_version", clientVersion);
	}

	/**
	 * Only the exact string "1" reads as true; "0", "true" or anything else reads as false.
	 */
	public boolean isDownresUnzip(Activity activity) {
		String result = getStringForKey(activity, "downres_unzip", "0");
		if (result.equals("1")) {
			return true;
		}
		return false;
	}
	
	public void setDownresIsUnzip(Activity activity, boolean isUnzip) {
		if (isUnzip) {
			setStringForKey(activity, "downres_unzip", "1");
		} else {
			setStringForKey(activity, "downres_unzip", "0");
		}
	}

	public boolean isResUnzip(Activity activity) {
		String result = getStringForKey(activity, "res_unzip", "0");
		if (result.equals("1")) {
			return true;
		}
		return false;
	}

	public void setResIsUnzip(Activity activity, boolean isUnzip) {
		if (isUnzip) {
			setStringForKey(activity, "res_unzip", "1");
		} else {
			setStringForKey(activity, "res_unzip", "0");
		}
	}

	/**
	 * getString throws ClassCastException if the key already holds a non-string value in this
	 * preferences file.
	 */
	private String getStringForKey(Activity activity, String key, String defualt) {
		final SharedPreferences prefs = activity.getSharedPreferences(
				"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		return prefs.getString(key, defualt);
	}

	/**
	 * commit writes to disk before returning, blocking the caller; its success result is not
	 * checked.
	 */
	private void setStringForKey(Activity activity, String key, String value) {
		final SharedPreferences.Editor editor = activity.getSharedPreferences(
				"Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * SoInfo.checkLastSo treats this "0" default as no recorded size and then skips both the size
	 * and MD5 comparisons.
	 */
	public String getSoSize(Activity activity) {
		return getStringForKey(activity, "so_size", "0");
	}

	public void setSoSize(Activity activity, String size) {
		setStringForKey(activity, "so_size", size);
	}
	
	public String getSoMD5(Activity activity) {
		return getStringForKey(activity, "so_md5", "0");
	}

	public void setSoMD5(Activity activity, String md5) {
		setStringForKey(activity, "so_md5", md5);
	}

	public boolean getAccptUserProtocol(Activity activity) {
		String accpt =  getStringForKey(activity, "user_protocol", "0");
		if (accpt.equals("1")) {
			return true;
		}
		return false;
	}

	public void setAcceptUserProtocol(Activity activity, boolean accpt) {
		if (accpt) {
			setStringForKey(activity, "user_protocol", "1");
		}
		else {
			setStringForKey(activity, "user_protocol", "0");
		}
	}
	
	/**
	 * The caller chooses the key, so these entries share one namespace with the fixed keys in this
	 * class and would overwrite one with the same name.
	 */
	public void setEditionMD5(Activity activity,String key,String md5){
		setStringForKey(activity, key, md5);
	}
	
	public String getEditionMd5(Activity activity,String key){
		return getStringForKey(activity, key, "0");
	}
	
	public void setNoticeMD5(Activity activity,String md5){
		setStringForKey(activity, "notice_md5", md5);
	}
	
	public String getNoticeMD5(Activity activity){
		return getStringForKey(activity, "notice_md5", "");
	}
	public void setUUID(Activity activity,String uuid){
		setStringForKey(activity, "st-uuid", uuid);
	}
	
	public String getUUID(Activity activity){
		return getStringForKey(activity, "st-uuid", "");
	}
}

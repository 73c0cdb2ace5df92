/*
 * Sends usage and error reports as JSON posts to a tracking endpoint and counts a visit with a GET
 * request. Both report methods build the same sixteen fields and stamp them with the current local
 * time. They also add an MD5 sign computed over a fixed query-style string of ten of those fields.
 * Exceptions thrown while building or posting a report are caught and logged.
 */
package com.zalvidor.shentu.manager;

import android.os.Build;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.OkHttpUtil;
import com.zalvidor.shentu.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class TrackingManager {
    private static TrackingManager instance;

    private TrackingManager() {
    }

    public static TrackingManager getInstance() {
        if (instance == null) instance = new TrackingManager();
        return instance;
    }

    public void uploadMultiAppStart() {
        // hwid holds the current time as yyyy-MM-dd HH:mm:ss, and the same string goes into the
        // sign, so the two values always match.
        String hwid = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        String device = android.os.Build.BRAND + android.os.Build.MODEL;
        String os = "Android " + Build.VERSION.RELEASE;
        String agent = "NULL";
        String group = "NULL";
        String areaID = "0";
        String userName = "NULL";
        String info = "NULL";
        // The fixed type 2 and sub type 1 set these reports apart from uploadDownloadErrorInfo,
        // which sends type 3. Fields without data are sent as the literal text NULL rather than
        // JSON null.
        String type = "2";
        String subType = "1";
        String versionNum = String.valueOf(AppInfo.getInstance().getClientVersion());
        String errorStack = "NULL";
        String gameType = "神途";
        String uniqueCode=MainApplication.getInstance().getIMEI();
        // The sign string lists keys in a fixed order unrelated to the JSON order and leaves out
        // user_name, version_num, error_stack and unique_code. Changing any included value, or the
        // order, changes the MD5.
        String signOrigin = "agent=" + agent + "&area_id=" + areaID + "&device=" + device
                + "&hwid=" + hwid + "&info=" + info + "&group=" + group + "&os=" + os
                + "&sub_type=" + subType + "&type=" + type + "&game_type=" + gameType;
        String sign = MD5Util.getStrMD5(signOrigin);

        try {
            JSONObject jObj = new JSONObject();
            jObj.put("hwid", hwid);
            jObj.put("device", device);
            jObj.put("device_type", "移动");
            jObj.put("os", os);
            jObj.put("user_name", userName);
            jObj.put("agent", agent);
            jObj.put("group", group);
            jObj.put("area_id", areaID);
            jObj.put("type", type);
            jObj.put("sub_type", subType);
            jObj.put("version_num", versionNum);
            jObj.put("error_stack", errorStack);
            jObj.put("info", info);
            jObj.put("game_type", gameType);
            jObj.put("sign", sign);
            jObj.put("unique_code", uniqueCode);
            Tools.log("json = " + jObj.toString());

            OkHttpUtil.getInstance().postJson("https://tracking.example/api/startoverCount.php", jObj.toString());

        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }

    /**
     * Sends the same payload as uploadMultiAppStart, but with type 3 and caller-supplied values.
     * version_num takes the version name here instead of the client version number. A null
     * argument becomes the text null in the signed string.
     */
    public void uploadDownloadErrorInfo(String subType, String agent, String group, String areaID, String info, String errorStack) {
        // Fixing the locale to CHINA keeps the digits in ASCII, as in uploadMultiAppStart.
        String hwid = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)).format(new Date());
        String device = android.os.Build.BRAND + android.os.Build.MODEL;
        String os = "Android " + Build.VERSION.RELEASE;
        String userName = "NULL";
        String type = "3";
        String versionNum = AppInfo.getInstance().getVersionName();
        String gameType = "神途";
        String uniqueCode=MainApplication.getInstance().getIMEI();
        String signOrigin = "agent=" + agent + "&area_id=" + areaID + "&device=" + device
                + "&hwid=" + hwid + "&info=" + info + "&group=" + group + "&os=" + os
                + "&sub_type=" + subType + "&type=" + type + "&game_type=" + gameType;
        String sign = MD5Util.getStrMD5(signOrigin);
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("hwid", hwid);
            jObj.put("device", device);
            jObj.put("device_type", "移动");
            jObj.put("os", os);
            jObj.put("user_name", userName);
            jObj.put("agent", agent);
            jObj.put("group", group);
            jObj.put("area_id", areaID);
            jObj.put("type", type);
            jObj.put("sub_type", subType);
            jObj.put("version_num", versionNum);
            jObj.put("error_stack", errorStack);
            jObj.put("info", info);
            jObj.put("game_type", gameType);
            jObj.put("sign", sign);
            jObj.put("unique_code", uniqueCode);
            Tools.log("json = " + jObj.toString());

            OkHttpUtil.getInstance().postJson("https://tracking.example/api/startoverCount.php", jObj.toString());
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }

    public void uploadMultiPromoterID() {
        // Sends a GET with fixed query parameters. The listener ignores progress and only logs
        // success or the failure reason, so callers get no result back.
        String url = "https://counter.example/browsecount.do?tid=14856&subname=stwanneng&referer=android";
        OkHttpUtil.getInstance().get(url, new OkHttpUtil.OnOkHttpListener() {
            @Override
            public void onProcess(long currentSize, long totalSize) {
            }

            @Override
            public void onSuccess(long actualSize, String response) {
                Tools.log("uploadMultiPromoterID success");
            }

            @Override
            public void onFailed(String url, String reason) {
                Tools.log("uploadMultiPromoterID failure = " + reason);
            }
        });
    }
}

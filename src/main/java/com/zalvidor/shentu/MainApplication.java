/*
 * Application object exposed as a process-wide singleton that tracks open activities in the order
 * they were added and supplies device identifiers. getInstance returns null until onCreate runs.
 * The newest tracked activity, from getCurrentActivity, is the context getIMEI uses to read and
 * store its fallback id, so that id can only be had while an activity is registered.
 */
package com.zalvidor.shentu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.util.Tools;

import java.util.ArrayList;
import java.util.UUID;

public class MainApplication extends Application {
    private static MainApplication instance;
    private ArrayList<Activity> activityList = new ArrayList<>();   // 已打开的Activity
    private boolean loadSo = false;                                  // 游戏Activity是否已启动

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    // 可写目录(应用私有files目录), 所有下载、缓存文件的根目录
    public String getWritablePath() {
        return getFilesDir().getAbsolutePath();
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void finishActivity(Activity activity) {
        // Removing first keeps getCurrentActivity from returning an activity that is already
        // finishing.
        activityList.remove(activity);
        activity.finish();
    }

    // 最后加入且仍在列表中的Activity, 列表为空时返回null
    public Activity getCurrentActivity() {
        if (activityList.isEmpty()) {
            return null;
        }
        return activityList.get(activityList.size() - 1);
    }

    public void exitApp() {
        // Every tracked activity is finished before the list is emptied and the process is killed,
        // so nothing after killProcess runs.
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
        Process.killProcess(Process.myPid());
    }

    /**
     * The IMEI when the system gives it; otherwise (no permission, or Android 10 and later) the
     * app's own id kept under "st-uuid", created on first use. "" when neither can be had.
     */
    public String getIMEI() {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            Tools.log("getIMEI: " + e.getMessage());
        }
        if (imei != null && !imei.isEmpty()) {
            return imei;
        }

        Activity activity = getCurrentActivity();
        if (activity == null) {
            return "";
        }
        String uuid = SharedPreference.getInstance().getUUID(activity);
        // An empty stored value means no id was saved yet; the new one is saved at once so later
        // calls return the same id.
        if (uuid.isEmpty()) {
            // The id has the form {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX} with uppercase hex
            // digits.
            uuid = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
            SharedPreference.getInstance().setUUID(activity, uuid);
        }
        return uuid;
    }

    public String getMacAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    public boolean getLoadSo() {
        return loadSo;
    }

    public void setLoadSo(boolean loadSo) {
        this.loadSo = loadSo;
    }
}

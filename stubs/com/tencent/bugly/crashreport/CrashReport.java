// Stand-in for Bugly's CrashReport: each call is logged ("method|value").
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void setAppChannel(Context context, String channel) {
        Log.i("CrashReport", "setAppChannel|" + channel);
    }

    public static void setAppVersion(Context context, String version) {
        Log.i("CrashReport", "setAppVersion|" + version);
    }
}

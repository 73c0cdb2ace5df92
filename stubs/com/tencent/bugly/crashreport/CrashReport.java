// Stand-in for Bugly's CrashReport: each call is recorded in CALLS ("method|value") and logged.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashReport {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    public static void setAppChannel(Context context, String channel) {
        record("setAppChannel|" + channel);
    }

    public static void setAppVersion(Context context, String version) {
        record("setAppVersion|" + version);
    }

    private static void record(String call) {
        CALLS.add(call);
        Log.i("CrashReport", call);
    }
}

// Stand-in for Umeng's UMConfigure: each call is recorded in CALLS and logged.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike Umeng's SDK, nothing is actually initialised here; init never records pushSecret.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        record("init|" + appKey + "|" + channel + "|" + deviceType);
    }

    public static void setProcessEvent(boolean enable) {
        record("setProcessEvent|" + enable);
    }

    private static void record(String call) {
        CALLS.add(call);
        Log.i("UMConfigure", call);
    }
}

// Stand-in for Umeng's MobclickAgent: each call is recorded in CALLS ("method|args") and logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Unlike the real MobclickAgent, no event or sign-in reaches Umeng's servers.
 */
public class MobclickAgent {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        record("onEventObject|" + eventId + "|" + map);
    }

    public static void onProfileSignIn(String userId) {
        record("onProfileSignIn|" + userId);
    }

    private static void record(String call) {
        CALLS.add(call);
        Log.i("MobclickAgent", call);
    }
}

// Stand-in for the risk-monitor SDK's RiskStubAPI: nothing is detected here; registered callbacks
// are kept so that report(type, data) can hand a report to them.
package com.misarel.everisk.core;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RiskStubAPI {
    private static final List<CallBack> callbacks = new ArrayList<>();
    private static final List<Type> types = new ArrayList<>();

    public static synchronized void registerService(CallBack callBack, Type type) {
        callbacks.add(callBack);
        types.add(type);
    }

    public static boolean initMisarelEverisk(Context context, String publicKey) {
        Log.i("RiskStubAPI", "initMisarelEverisk: the risk monitor is a stand-in, nothing is detected");
        return true;
    }

    public static void misarelSetGuid(long guid) {
        Log.i("RiskStubAPI", "misarelSetGuid " + guid);
    }

    public static void getFuncStackInfo() {
        Log.i("RiskStubAPI", "getFuncStackInfo");
    }

    /** Hands a report to every callback registered for its type. */
    public static void report(Type type, Object data) {
        List<CallBack> targets = new ArrayList<>();
        synchronized (RiskStubAPI.class) {
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i) == type) {
                    targets.add(callbacks.get(i));
                }
            }
        }
        for (CallBack callBack : targets) {
            callBack.onResult(type, data);
        }
    }
}

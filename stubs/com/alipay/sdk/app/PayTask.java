// Stand-in for Alipay's PayTask: nothing is paid here; payV2 answers with a failed result
// (resultStatus "4000").
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.i("PayTask", "payV2 " + orderInfo + ": Alipay is not available");
        return failure();
    }

    public String getVersion() {
        // A fixed string, not the SDK's version.
        return "stand-in";
    }

    static Map<String, String> failure() {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        return result;
    }
}

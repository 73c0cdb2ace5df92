// Stand-in for Alipay's PayTask: nothing is paid here; payV2 answers with a failed result
// (resultStatus "4000") unless a test has set ANSWER.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static Map<String, String> ANSWER;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.i("PayTask", "payV2 " + orderInfo + ": Alipay is not available");
        return ANSWER != null ? ANSWER : failure();
    }

    public String getVersion() {
        return "stand-in";
    }

    static Map<String, String> failure() {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        return result;
    }
}

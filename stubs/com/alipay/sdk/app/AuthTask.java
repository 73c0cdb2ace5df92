// Stand-in for Alipay's AuthTask: nothing is signed in here; authV2 answers with a failed result
// (resultStatus "4000") unless a test has set ANSWER.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class AuthTask {
    public static Map<String, String> ANSWER;

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Log.i("AuthTask", "authV2 " + authInfo + ": Alipay is not available");
        return ANSWER != null ? ANSWER : PayTask.failure();
    }
}

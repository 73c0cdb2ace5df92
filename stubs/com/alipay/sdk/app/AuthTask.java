// Stand-in for Alipay's AuthTask: nothing is signed in here; authV2 answers with a failed result
// (resultStatus "4000").
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Log.i("AuthTask", "authV2 " + authInfo + ": Alipay is not available");
        return PayTask.failure();
    }
}

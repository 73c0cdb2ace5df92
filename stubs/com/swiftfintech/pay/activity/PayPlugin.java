// Stand-in for SwiftPass's PayPlugin: nothing is paid here; the order is only logged.
package com.swiftfintech.pay.activity;

import android.app.Activity;
import android.util.Log;

import com.swiftfintech.pay.bean.RequestMsg;

public class PayPlugin {

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        Log.i("PayPlugin", "unifiedH5Pay " + msg + ": SwiftPass is not available");
    }
}

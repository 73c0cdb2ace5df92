// Stand-in for ipaynow's IpaynowPlugin: nothing is paid here; pay answers the receiver with a
// not-paid result (respCode "01").
package com.ipaynow.plugin.api;

import android.content.Context;
import android.util.Log;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    private static final IpaynowPlugin instance = new IpaynowPlugin();
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    /**
     * Ignores the context and sets nothing up, where the real plugin initialises itself with it.
     */
    public IpaynowPlugin init(Context context) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String orderInfo) {
        Log.i("IpaynowPlugin", "pay " + orderInfo + ": ipaynow is not available");
        ResponseParams result = new ResponseParams();
        result.respCode = "01";
        result.errorCode = "unavailable";
        result.respMsg = "ipaynow is not available";
        receiver.onIpaynowTransResult(result);
    }
}

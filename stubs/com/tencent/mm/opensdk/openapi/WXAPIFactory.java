// Stand-in for the WeChat OpenSDK's WXAPIFactory: WeChat is not installed here, so registering
// fails and every request reaches no app (sendReq returns false); requests are kept in SENT_REQUESTS.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
    public static final List<BaseReq> SENT_REQUESTS = Collections.synchronizedList(new ArrayList<>());

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean registerApp(String id) {
                Log.i("WXAPI", "registerApp " + id + ": WeChat is not installed");
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                SENT_REQUESTS.add(req);
                Log.i("WXAPI", "sendReq " + req.getClass().getName() + ": WeChat is not installed");
                return false;
            }
        };
    }
}

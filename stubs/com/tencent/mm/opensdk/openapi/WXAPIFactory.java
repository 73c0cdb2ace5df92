// Stand-in for the WeChat OpenSDK's WXAPIFactory: WeChat is not installed here, so registering
// fails and every request reaches no app (sendReq returns false); requests are kept in SENT_REQUESTS.
// handleIntent reads WeChat's answer from the extras of the intent that started the app's activity:
// "type" ("auth" a sign-in, "share" a share, "miniprogram" a mini program's return), "errCode" and,
// for a sign-in, "code"; it hands the handler's onResp that response.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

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
                // Always false, unlike the SDK, which checks the device.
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
                // Always false; the SDK returns true once the request is sent.
                return false;
            }

            @Override
            public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String type = intent.getStringExtra("type");
                BaseResp resp = "auth".equals(type) ? new SendAuth.Resp()
                        : "share".equals(type) ? new SendMessageToWX.Resp() : new WXLaunchMiniProgram.Resp();
                resp.fromBundle(intent.getExtras());
                handler.onResp(resp);
            }
        };
    }
}

package com.zalvidor.shentu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalvidor.shentu.constants.GlobalStatus;

/**
 * WeChat answers the app by starting this activity. The answer goes on to WechatDelegate as the
 * broadcast it reads: the mini program's pay return, a sign-in, or a share.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, GlobalStatus.WechatAPPID, true);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        Bundle bundle = new Bundle();
        // The whole answer goes as extras, so the receiver can read every field of it.
        resp.toBundle(bundle);
        Intent intent;
        // This flag is tested first: while it is set, every answer goes out as pay, even a
        // sign-in.
        if (GlobalStatus.isWXMiniProgram) {
            intent = new Intent("com.zalvidor.shentu.wechat.pay").putExtras(bundle);
        } else if (resp instanceof SendAuth.Resp) {
            intent = new Intent("com.zalvidor.shentu.wechat.auth").putExtras(bundle);
        } else {
            // A share carries only whether it worked; a cancel and a failure both give false.
            intent = new Intent("com.zalvidor.shentu.wechat.share").putExtra("wechat_share", resp.errCode == BaseResp.ErrCode.ERR_OK);
        }
        sendBroadcast(intent);
        // Finishes at once, so the activity shows nothing of its own.
        finish();
    }
}

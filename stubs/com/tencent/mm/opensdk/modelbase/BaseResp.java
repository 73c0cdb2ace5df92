// Stand-in for the WeChat OpenSDK's BaseResp: reads a response back from the bundle of WeChat's
// return broadcast (key "errCode"; a bundle without it reads as -1, a failure).
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("errCode", -1);
    }

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}

// Stand-in for the WeChat OpenSDK's BaseResp: a response of WeChat, written to and read back from a
// bundle (key "errCode"; a bundle without it reads as -1, a failure).
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("errCode", -1);
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt("errCode", errCode);
    }

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}

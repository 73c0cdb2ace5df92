// Stand-in for the WeChat OpenSDK's WXLaunchMiniProgram: the request that opens a mini program and
// the response WeChat gives when the mini program returns.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXLaunchMiniProgram {

    public static final class Req extends BaseReq {
        public static final int MINIPTOGRAM_TYPE_RELEASE = 0;
        public String userName;
        public String path;
        public int miniprogramType;
    }

    public static final class Resp extends BaseResp {
    }
}

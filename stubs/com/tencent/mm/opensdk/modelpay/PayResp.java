// Stand-in for the WeChat OpenSDK's PayResp: a payment response (bundle key "errCode").
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}

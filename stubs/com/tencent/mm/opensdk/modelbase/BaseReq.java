// Stand-in for the WeChat OpenSDK's BaseReq: the common type of the requests sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}

// Stand-in for the WeChat OpenSDK's WXImageObject: a shared picture.
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    /**
     * The bitmap is ignored; the OpenSDK's stores it as image data.
     */
    public WXImageObject(Bitmap bitmap) {
    }
}

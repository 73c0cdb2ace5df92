package com.zalvidor.shentu.util;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The app's name for the base library's UIUtil, plus a background setter for RelativeLayouts.
 */
public class UIUtil extends com.selreria.base.util.UIUtil {

    /**
     * A resId of 0 takes the background away.
     */
    public static void setRelativeLayoutBackgroud(Context context, RelativeLayout layout, int resId) {
        layout.setBackgroundResource(resId);
    }
}

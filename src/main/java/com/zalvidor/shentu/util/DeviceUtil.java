/*
 * Holds static screen metrics that init fills: raw pixel size, density, and the screen's ratios to
 * a 1794x1080 reference at density 2.0. Until init runs with a non-null context, the fields keep
 * their defaults: 1280x720 and scales of 1.
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtil {
    public static int sPixelWidth = 1280;
    public static int sPixelHeight = 720;

    private static float sScaleWidth = 1.0f;
    private static float sScaleHeight = 1.0f;

    private static float sDestiny;
    public static float sScaleDestiny = 1.0f;  // 图片缩放系数

    private static final int sBaseWidth = 1794;
    private static final int sBaseHeight = 1080;
    public static final float sBaseDestiny = 2.0f;

    public static void init(Context context) {
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            sPixelWidth = dm.widthPixels;
            sPixelHeight = dm.heightPixels;

            sDestiny = dm.density;
            // For example, density 3.0 gives 1.5 and density 2.0 gives 1.0.
            sScaleDestiny = sDestiny / sBaseDestiny;

            // For example, a width of 1080 pixels gives 1080/1794 ≈ 0.60. The cast keeps the
            // division in floating point.
            sScaleWidth = dm.widthPixels / (float) sBaseWidth;
            sScaleHeight = dm.heightPixels / (float) sBaseHeight;

            Tools.log("sDestiny = " + sDestiny + " pixel width = " + sPixelWidth + " pixel height = " + sPixelHeight);
        }
    }

    public static float getScaleWidth() {
        return sScaleWidth;
    }

    public static float getScaleHeight() {
        return sScaleHeight;
    }

    public static float pxTodp(int pixel) {
        // sDestiny stays 0 until init runs, so before that this returns Infinity for a non-zero
        // pixel count and NaN for 0.
        return pixel / sDestiny;
    }

}

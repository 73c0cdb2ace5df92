/*
 * Measures the full display once so UIUtil can scale views against it, and converts dp to pixels
 * with the current density.
 */
package com.selreria.base.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Real screen size in pixels (system bars included); both stay 0 until init runs.
 */
public class ScreenUtil {
    public static int sRealPixelWidth = 0;
    public static int sRealPixelHeight = 0;

    public static void init(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        sRealPixelWidth = dm.widthPixels;
        sRealPixelHeight = dm.heightPixels;
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 is 4.5, which
        // becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

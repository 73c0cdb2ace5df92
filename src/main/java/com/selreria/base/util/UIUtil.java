/*
 * Looks up resource ids by name in the app's own package and resizes views from design units to
 * pixels against the screen ScreenUtil measured. Each sizing helper reads the view's layout
 * params, overwrites the width or height and sets them back so the view lays out again.
 */
package com.selreria.base.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Resources looked up by name, and view sizes given in units of a 1280 x 720 design: widths
 * scale with the real screen width, heights and text with the real height. Until ScreenUtil.init
 * has measured the screen the sizing helpers leave views as they are.
 */
public class UIUtil {
    private static final float DESIGN_WIDTH = 1280.0f;
    private static final float DESIGN_HEIGHT = 720.0f;

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }

    private static int getResId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, so each lookup
        // helper returns 0 for an unknown name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void setVisibleSize(View view, double width, double height) {
        // ScreenUtil.init sets both sizes together, so a nonzero width also means the height is
        // known.
        if (ScreenUtil.sRealPixelWidth == 0) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A width of 640 on a 1920-pixel-wide screen gives 640 * 1920 / 1280 = 960 px; the cast
        // truncates any fraction.
        params.width = (int) (width * ScreenUtil.sRealPixelWidth / DESIGN_WIDTH);
        // Heights scale by the real height: 360 on a 1080-pixel-tall screen gives 540 px.
        params.height = (int) (height * ScreenUtil.sRealPixelHeight / DESIGN_HEIGHT);
        view.setLayoutParams(params);
    }

    public static void setVisibleWidth(View view, double width) {
        if (ScreenUtil.sRealPixelWidth == 0) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) (width * ScreenUtil.sRealPixelWidth / DESIGN_WIDTH);
        view.setLayoutParams(params);
    }

    public static void setVisibleHeight(View view, double height) {
        if (ScreenUtil.sRealPixelHeight == 0) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) (height * ScreenUtil.sRealPixelHeight / DESIGN_HEIGHT);
        view.setLayoutParams(params);
    }

    public static void setTextSize(TextView textView, int size) {
        if (ScreenUtil.sRealPixelHeight == 0) {
            return;
        }
        // The size is given in raw pixels so density is not applied a second time: 36 on a
        // 1080-pixel-tall screen gives 36 * 1080 / 720 = 54 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * ScreenUtil.sRealPixelHeight / DESIGN_HEIGHT);
    }

    public static void setButtonTextSize(Button button, int size) {
        setTextSize(button, size);
    }

    public static void setBtnBackground(Context context, Button button, int resId) {
        button.setBackgroundResource(resId);
    }

    public static void setImageViewBackground(Context context, ImageView imageView, int resId) {
        imageView.setBackgroundResource(resId);
    }
}

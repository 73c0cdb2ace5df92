package com.zalvidor.shentu.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;

import com.selreria.base.util.UIUtil;

/**
 * Gives a view the size of its picture, read from the image file in pixels of the 1280 x 720
 * design and scaled to the screen.
 */
public class UIViewAutoSize {

    public static void autoSize(Context context, int resId, View view) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Only the size is read, so no pixels are allocated and decodeResource returns null.
        opt.inJustDecodeBounds = true;
        // Turning off scaling keeps the file's own pixel size instead of scaling it for the
        // drawable folder's density.
        opt.inScaled = false;
        BitmapFactory.decodeResource(context.getResources(), resId, opt);
        UIUtil.setVisibleSize(view, opt.outWidth, opt.outHeight);
    }
}

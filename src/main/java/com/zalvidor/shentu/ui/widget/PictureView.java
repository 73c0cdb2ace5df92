/*
 * Draws one raw image resource stretched to the display's pixel size. Each onDraw opens the
 * resource, decodes it as RGB_565 into mBitmap and draws it. deleteBitmap recycles that bitmap and
 * drops the activity; after that, onDraw draws nothing because mContext is null.
 */
package com.zalvidor.shentu.ui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalvidor.shentu.util.FileUtil;

import java.io.InputStream;

public class PictureView extends View {
    private Activity mContext = null;
    private Bitmap mBitmap = null;
    /**
     * This is a raw resource id read through openRawResource, so it must name bytes that
     * BitmapFactory can decode.
     */
    private int mPicture;

    public PictureView(Activity context, int resId) {
        super(context);
        mContext = context;
        mPicture = resId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        if( dm == null)
            return;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha; for example, a 1920x1080
        // image takes about 4 MB instead of 8 MB.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        if(mContext != null && mContext.getResources() != null) {
            InputStream stream = mContext.getResources().openRawResource(mPicture);
            try {
                mBitmap = BitmapFactory.decodeStream(stream, null, options);
            } finally {
                FileUtil.close(stream);
            }
            // The destination is the whole display, not this view's bounds, so the image is scaled
            // to the screen's width and height whatever its aspect ratio.
            RectF dst = new RectF(0, 0, dm.widthPixels, dm.heightPixels);
            // decodeStream returns null when the data cannot be decoded, and then nothing is
            // drawn.
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, null, dst, null);
            }
        }

    }

    public void deleteBitmap() {
        if(mBitmap != null && !mBitmap.isRecycled())
        {
            mBitmap.recycle();
            mBitmap = null;
        }

        // Clearing the activity makes later onDraw calls skip decoding entirely.
        mContext = null;
        System.gc();
    }

}

/*
 * Base class for the dialogs in this package. It keeps the caller's context and makes the dialog
 * non-cancelable. It keeps the system bars hidden in immersive mode when the dialog is shown and
 * whenever it regains focus. getBitMap decodes a raw resource for subclass backgrounds. dismiss
 * runs only while the dialog is showing and its activity is still alive.
 */
package com.zalvidor.shentu.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zalvidor.shentu.util.FileUtil;

import java.io.InputStream;

public class BaseDialog extends Dialog {

	/**
	 * The context as passed to the constructor, unlike the theme-wrapped getContext(); subclasses
	 * inflate their layouts with it.
	 */
	public Context mContext = null;//上下文
	public BaseDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside touches never close these dialogs; only code or the dialogs'
        // own buttons do.
        this.setCancelable(false);

    }
    public void show() {
        // Showing the window as non-focusable lets the immersive flags reach the decor view before
        // the window takes focus; clearing the flag afterwards restores input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        hideNavigationBar();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
	public BitmapDrawable getBitMap(int resId)
	{
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four and drops alpha, so a 100x100 image
        // takes 20000 bytes.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = mContext.getResources().openRawResource(resId);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } finally {
            FileUtil.close(is);
        }
		return new BitmapDrawable(mContext.getResources(), bitmap);
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onContentChanged() {

		super.onContentChanged();

	}
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Bars revealed while the dialog was unfocused are hidden again once focus returns.
            hideNavigationBar();
        }
    }
    /**
     * 隐藏底部虚拟按键栏
     */
    public void hideNavigationBar() {
        int uiFlags =View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive mode is applied only on API 19 and later; older versions get the
            // low-profile flag instead.
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    @Override
    public void dismiss() {

        if (!isShowing()) {
            return;
        }
        // A dialog built with a theme wraps the passed context, so the base context is the
        // Activity given to the constructor; dismissing is skipped once that activity is finishing
        // or destroyed.
        Context context = ((ContextWrapper) getContext()).getBaseContext();
        if (context != null && (context instanceof Activity)) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed())
                return;
        }
        super.dismiss();
    }
}

/*
 * Base FragmentActivity that keeps the app full screen. onCreate posts the hide runnable and
 * installs a listener that reposts it on every system UI visibility change. Focus gain and
 * volume-key release hide the bars again. The static Handler is shared by all instances and
 * replaced on each onCreate. Before KITKAT the flags leave out IMMERSIVE_STICKY, unlike
 * AppActivity.
 */
package com.zalvidor.shentu.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

public class BaseActivity extends FragmentActivity {

    private static Handler sHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sHandler = new Handler();
        // Posting defers the first hide until after onCreate returns.
        sHandler.post(mHideRunnable);
        UIChangeListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideNavigationBar();
        }
    };

    public void UIChangeListener() {
        // Any visibility change, such as bars swiped back in, reposts the hide through the shared
        // Handler.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                sHandler.post(mHideRunnable);
            }
        });
    }

    public void hideNavigationBar() {
        int visibility;
        // API 19 and up use immersive-sticky; older devices get LOW_PROFILE with the plain hide
        // flags and rely on the listener to re-hide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            visibility = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Bars can reappear while focus is elsewhere, so they are hidden again when focus returns.
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // super runs first for every key; after a volume-up or volume-down release the bars are
        // hidden, and false is returned for all keys.
        super.onKeyUp(keyCode, event);
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            hideNavigationBar();
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            hideNavigationBar();
        default:
            break;
        }
        return false;
    }
}

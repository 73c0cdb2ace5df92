/*
 * A TextView that scrolls its text as a marquee only while a flag is set. With the flag on, it
 * reports itself focused and passes the flag, not the real focus state, to the focus callbacks,
 * because TextView runs a MARQUEE ellipsis only while it believes it is focused. setMarqueeEnable
 * switches the ellipsis mode and then replays a window-focus change to start or stop the scroll.
 */
package com.zalvidor.shentu.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    private boolean isMarqueeEnable = false;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMarqueeEnable(boolean enable) {
        isMarqueeEnable = enable;
        if(isMarqueeEnable) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            setFocusable(true);
            // A limit of -1 repeats the marquee without end.
            setMarqueeRepeatLimit(-1);
            setFocusableInTouchMode(true);
        } else {
            // Disabling only switches to an end ellipsis; the focusable settings made when
            // enabling stay as they were.
            setEllipsize(TextUtils.TruncateAt.END);
        }
        // The override below ignores this argument and passes isMarqueeEnable on, so this call
        // just pushes the new state to TextView.
        onWindowFocusChanged(enable);
    }

    public boolean isMarqueeEnable() {
        return isMarqueeEnable;
    }

    @Override
    public boolean isFocused() {
        if( isMarqueeEnable )
            return true;
        else
            return false;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The real focused value is replaced by the flag, so losing focus does not stop an enabled
        // marquee.
        super.onFocusChanged(isMarqueeEnable, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(isMarqueeEnable);
    }
}

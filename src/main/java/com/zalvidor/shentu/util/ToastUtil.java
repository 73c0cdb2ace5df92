/*
 * Holds one short Toast made at construction with empty text; setMessage replaces its text before
 * show, and cancel hides that same toast.
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private Toast toast;

    public ToastUtil(Context context) {
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    public void setMessage(String msg) {
        toast.setText(msg);
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }
}

/*
 * Keeps a single controller whose enabled flag, timeout and handler fields live on the instance.
 * getInstance, init and reportError hold no logic here; each passes a fixed integer, with the
 * instance or the throwable where given, to JniLib1620802383.
 */
package com.misarel.everisk.core.a;

import com.misarel.andJni.JniLib1620802383;

public final class ExceptionController {
    private static String TAG = "Controller -UncaughtException";
    private static ExceptionController instance;
    private e exceptionHandler;
    c exceptionReceiver;
    private boolean enabled = false;
    public int timeoutMillis = 60000;
    Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;

    private ExceptionController() {
        this.exceptionHandler = null;
        // exceptionReceiver is built with a reference back to this controller, so it exists from
        // construction while exceptionHandler starts as null.
        this.exceptionReceiver = new c(this, (byte) 0);
    }

    public static final synchronized ExceptionController getInstance() {
        return (ExceptionController) JniLib1620802383.cL(15);
    }

    public final synchronized void init() {
        JniLib1620802383.cV(this, 14);
    }

    public static void reportError(Throwable throwable) {
        JniLib1620802383.cV(throwable, 16);
    }
}

// Stand-in for the risk-monitor SDK's native dispatch shim: the native code is not here, so the
// calls do nothing and cL returns null.
package com.misarel.andJni;

public class JniLib1620802383 {

    public static Object cL(int index) {
        return null;
    }

    public static void cV(Object target, int index) {
    }
}

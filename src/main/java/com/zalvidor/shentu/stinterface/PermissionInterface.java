/*
 * Callback that hands a runtime permission request's outcome back to its caller.
 */
package com.zalvidor.shentu.stinterface;

// 动态权限申请结果回调, granted 为是否获得权限
public interface PermissionInterface {
    boolean requestPermissionResult(boolean granted);
}

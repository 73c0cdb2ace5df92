/*
 * Wraps Umeng analytics: init configures the SDK from the static appKey and channel, and each
 * event method sends one named event with an attribute map. Every method returns early when the
 * activity is null or appKey is null or empty. startPay saves the order fields in static state
 * that finishPay reads later, so finishPay sends nothing until a startPay with a non-empty userID
 * has run.
 */
package com.zalvidor.shentu;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

public class UmengDelegate {
    public static String appKey;
    public static String channel;
    public static String userID;
    public static String orderNo;
    public static String price;
    public static String itemName;

    public static void init(Activity activity) {
        if (appKey == null) {
            return;
        }
        if (appKey.isEmpty()) {
            return;
        }
        // The null last argument leaves the optional push secret unset.
        UMConfigure.init(activity, appKey, channel,
                UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setProcessEvent(true);
    }

    public static void reg(Activity activity, String userID) {
        if (activity == null) {
            return;
        }
        if (appKey == null) {
            return;
        }
        if (appKey.isEmpty()) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userid", userID);
        MobclickAgent.onEventObject(activity, "__register", map);
    }

    public static void login(Activity activity, String userID) {
        if (activity == null) {
            return;
        }
        if (appKey == null) {
            return;
        }
        if (appKey.isEmpty()) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("userid", userID);
        MobclickAgent.onEventObject(activity, "__login", map);
        // Besides the event, the user ID is registered as the signed-in account for later
        // statistics.
        MobclickAgent.onProfileSignIn(userID);
    }

    public static void createRole(Activity activity, String userID) {
        if (activity == null) {
            return;
        }
        if (appKey == null) {
            return;
        }
        if (appKey.isEmpty()) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("userid", userID);
        MobclickAgent.onEventObject(activity, "__create_role", map);
    }

    public static void startPay(Activity activity
            , String userID, String orderNo, String itemName, String price) {
        if (activity == null) {
            return;
        }
        if (appKey == null) {
            return;
        }
        if (appKey.isEmpty()) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userid", userID);
        map.put("orderid", orderNo);
        map.put("item", itemName);
        map.put("amount", price);
        MobclickAgent.onEventObject(activity, "__submit_payment", map);
        // These statics are overwritten on each startPay and never cleared, so every finishPay
        // reports the most recent order, even when it is called twice.
        UmengDelegate.userID = userID;
        UmengDelegate.orderNo = orderNo;
        UmengDelegate.itemName = itemName;
        UmengDelegate.price = price;
    }

    public static void finishPay(Activity activity) {
        if (activity == null) {
            return;
        }
        if (appKey == null) {
            return;
        }
        if (appKey.isEmpty()) {
            return;
        }
        // Requires a non-empty userID, which startPay sets.
        if (userID == null) {
            return;
        }
        if (userID.isEmpty()) {
            return;
        }
        // Reuses the saved order: startPay(a, "u1", "o9", "gem", "6") followed by finishPay sends
        // userid u1, orderid o9, item gem and amount 6.
        Map<String, Object> map = new HashMap<>();
        map.put("userid", UmengDelegate.userID);
        map.put("orderid", UmengDelegate.orderNo);
        map.put("item", itemName);
        map.put("amount", price);
        MobclickAgent.onEventObject(activity, "__finish_payment", map);
    }
}

/*
 * Stateless static helpers for logging under one tag, cleaning and checking strings, and reading
 * time and device facts. Each method stands alone: no call depends on another or on shared state.
 */
package com.zalvidor.shentu.util;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class Tools {
    private static final String TAG = "shentu";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void printExceptionInfo(Exception e) {
        Log.e(TAG, e.toString(), e);
    }

    /**
     * Multi-URL fields (config asset, ClientVersion.xml, OEM list) hold URLs separated by ";".
     * Parts are trimmed and empty parts skipped; the URLs are appended to list, null or "" adds
     * nothing.
     */
    public static void splitUrlToList(String urls, ArrayList<String> list) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        for (String url : urls.split(";")) {
            url = url.trim();
            if (!url.isEmpty()) {
                list.add(url);
            }
        }
    }

    // 去掉首尾空白, null返回""
    public static String trimString(String str) {
        if (str == null) {
            return "";
        }
        return str.trim();
    }

    // 是否全为数字(null或空串为否)
    public static boolean isNumeric(String str) {
        // matches needs the whole string to be ASCII digits, so "12a" and "" both give false.
        return str != null && str.matches("[0-9]+");
    }

    // 还原XML实体(&lt; &gt; &quot; &apos; &amp;), 用于配置中以实体形式写入的json
    public static String escapeXml(String str) {
        if (str == null) {
            return null;
        }
        // &amp; is undone last so that "&amp;lt;" becomes "&lt;" and not "<"; doing it first would
        // unescape twice.
        return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    // 当前unix时间(秒)
    public static String getUnixTime() {
        // Integer division truncates, so 12345678 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    // 列表标题: 中文括号、感叹号换成半角, 去掉首尾空白, 以免TextView换行错位
    public static String StringFilter(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("【", "[").replace("】", "]").replace("！", "!").trim();
    }

    public static boolean isEmulator() {
        // Any one check is enough for true; the brand test only counts when the device name also
        // starts with "generic".
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    // 字节数转为MB, 保留两位小数
    public static String convertByteToMB(long size) {
        // Locale.US keeps a dot as the decimal mark, so 1572864 bytes gives "1.50".
        return String.format(Locale.US, "%.2f", size / 1024.0 / 1024.0);
    }
}

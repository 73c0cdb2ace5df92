/*
 * Acts as the static bridge between Unity script and Android: Unity calls in to start payments,
 * WeChat sign-in and sharing, clipboard, permission and device queries, and the on* callbacks push
 * results back to the Unity object PlatformSDK as pipe-separated strings. init must run first,
 * because it stores the AppActivity that most other methods use and sets isUM, which decides
 * whether the Umeng wrappers forward anything.
 */
package com.zalvidor.shentu;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;
import com.zalvidor.shentu.constants.PayPlatformType;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.sdk.ali.AliPayActivity;
import com.zalvidor.shentu.sdk.misarel.MisarelDelegate;
import com.zalvidor.shentu.stinterface.PermissionInterface;
import com.zalvidor.shentu.ui.activity.AppActivity;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.NetUtil;
import com.zalvidor.shentu.util.Tools;

import java.io.File;

import org.json.JSONObject;

public class PlatformSDK {
    private static AppActivity appActivity;
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static int batteryLevel = 0;
    public static int appVersion = 0;
    private static boolean batteryCharging = false;
    /**
     * Set only by init when a Umeng key is configured; every Umeng call below checks it first, so
     * without a key they all do nothing.
     */
    private static boolean isUM = false;
    /**
     * Index 0 is audio recording and index 1 is external storage writing; requestPermission takes
     * an index into this array and saveImageToSystemMedia uses index 1.
     */
    private static final String[] REQUEST_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean emulator = false;

    public static void onPayResult(int code, String msg) {
        // Unity receives a single string, for example code 0 and message "ok" become "0|ok"; the
        // Umeng finish event then reuses the order saved by the last umengStartPay.
        UnityPlayer.UnitySendMessage("PlatformSDK", "onPayResult", code + "|" + msg);
        if (isUM) {
            UmengDelegate.finishPay(appActivity);
        }
    }

    public static void onWeChatShare(boolean suc) {
        UnityPlayer.UnitySendMessage("PlatformSDK", "onWechatShare", String.valueOf(suc));
    }

    public static void onWechatAuthResult(int code, String msg) {
        UnityPlayer.UnitySendMessage("PlatformSDK", "onWechatAuthResponse", code + "|" + msg);
    }

    public static void onBancleHeartBeat(int seed, int length, byte[] data) {
        // Base64.DEFAULT wraps long output and ends it with a newline, so seed 3, length 4 and
        // bytes {1,2,3,4} give "3|4|AQIDBA==" followed by a newline.
        UnityPlayer.UnitySendMessage("PlatformSDK", "onBancleHeartBeat", seed + "|" + length + "|" + Base64.encodeToString(data, Base64.DEFAULT));
    }

    public static void init(Activity main) {
        WechatDelegate.init(main);
        AliPayActivity.init(main);
        // The cast throws ClassCastException unless main is an AppActivity; the stored activity
        // backs the Umeng, network, clipboard and QQ helpers.
        appActivity = (AppActivity) main;
        if (!Config.getInstance().getUmKey().isEmpty()) {
            UmengDelegate.appKey = Config.getInstance().getUmKey();
            UmengDelegate.channel = Config.getInstance().getUmChannel();
            UmengDelegate.init(main);
            isUM = true;
        }
    }

    public static void pay(int type, String orderID) {
        // Each branch compares type with one PayPlatformType value; a type matching none of them
        // starts no payment and reports no result.
        if (type == PayPlatformType.WECHAT.value()) {
            Tools.log("wx wft h5 pay");
            WechatDelegate.wftPay(orderID);
        } else if (type == PayPlatformType.ALIPAY.value()) {
            AliPayActivity.pay(orderID);
        }
        else if (type == PayPlatformType.WECHAT_MINI_WFT.value()) {
            Tools.log("wx wft mini program pay");
            WechatDelegate.wftMiniProgramPay(orderID);
        } else if (type == PayPlatformType.WECHAT_NOW_PAY_WAP.value()) {
            Tools.log("wx now pay wap");
            WechatDelegate.nowWapPay(orderID);
        } else if (type == PayPlatformType.WECHAT_MINI_PROGRAM.value()) {
            Tools.log("wx native pay");
            WechatDelegate.miniProgramPay(orderID);
        }
    }

    public static void wxSignIn() {
        WechatDelegate.signIn();
    }

    public static void wxShareText(int scene, String text) {
        WechatDelegate.shareText(scene, text);
    }

    public static void wxShareCapture(int scene, String png) {
        WechatDelegate.shareCapture(scene, png);
    }

    public static void wxShareWebpage(final int scene, final String title, final String description, final String url) {
        WechatDelegate.shareWebpage(scene, url, title, description);
    }

    public static boolean hasPayPlatform(int type) {
        // Only the WeChat type checks whether the WeChat app is installed; every other type,
        // including unknown ones, is reported as available.
        if (type == PayPlatformType.WECHAT.value()) {
            return WechatDelegate.isWXAppInstalled();
        }
        return true;
    }

    public static boolean saveImageToSystemMedia(String path) {
        final boolean[] saved = new boolean[1];
        // Permission is requested from whichever activity is current, which must be an
        // AppActivity, while the scan broadcast below goes through the stored appActivity.
        Activity activity = MainApplication.getInstance().getCurrentActivity();
        if (activity == null) {
            return false;
        }
        if (activity instanceof AppActivity) {
            ((AppActivity) activity).requestPermission(REQUEST_PERMISSIONS[1], new PermissionInterface() {
                @Override
                public boolean requestPermissionResult(boolean granted) {
                    if (!granted) {
                        return false;
                    }
                    try {
                        File file = new File(path);
                        if (!file.exists()) {
                            return false;
                        }
                        // The copy goes to a folder named after the app under external storage,
                        // named <millis>.jpg; the name always ends in .jpg whatever the source
                        // format.
                        String AlbumPath = Environment.getExternalStorageDirectory() + "/" + AppInfo.getInstance().getAppName() + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                        FileUtil.saveFile(path, AlbumPath);
                        File AlbumFile = new File(AlbumPath);
                        if (AlbumFile.exists()) {
                            // The broadcast asks the media scanner to index the new file so that
                            // the gallery lists it; it is sent only when the copied file exists.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(AlbumFile));
                            appActivity.sendBroadcast(intent);
                            return saved[0] = true;
                        }
                    } catch (Exception e) {
                        Tools.printExceptionInfo(e);
                        return false;
                    }
                    return false;
                }
            }, true, "应用需要您的同意，才能访问相册，以便保存您的随即账号截图");
        } else {
            return false;
        }
        return saved[0];
    }

    public static String getUUID() {
        return MainApplication.getInstance().getIMEI();
    }

    public static String getMacAddress() {
        return "";
    }

    public static String getDeviceType() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            String deviceName = bluetoothAdapter.getName();
            // Joins maker, Bluetooth adapter name and model with colons, as in "maker:name:model";
            // a device without a Bluetooth adapter gets an empty string rather than a partial
            // value.
            String type = Build.MANUFACTURER + ":" + deviceName + ":" + Build.MODEL;
            Tools.log("device type = " + type);
            return type;
        }
        return "";
    }

    public static boolean isWifiConnected() {
        int result = NetUtil.getNetType(appActivity.getBaseContext());
        // Only a getNetType result of 1 counts as Wi-Fi; any other value returns false.
        if (result == 1) {
            return true;
        }
        return false;
    }

    public static int getNetSignalLevel() {
        // Defaults to 5, the top of the 0 to 5 range that calculateSignalLevel yields with six
        // levels, so non-Wi-Fi connections and Wi-Fi without a BSSID read as full strength.
        int level = 5;
        if (isWifiConnected()) {
            WifiManager wm = (WifiManager) appActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            if (wi.getBSSID() != null) {
                int rssi = wi.getRssi();
                level = WifiManager.calculateSignalLevel(rssi, 6);
            }
        }
        return level;
    }

    public static int getBatteryLevel() {
        // Battery level and charging state are cached values that stay at 0 and false until their
        // setters are called; nothing here reads the battery itself.
        return batteryLevel;
    }

    public static void setBatteryLevel(int level) {
        batteryLevel = level;
    }

    public static boolean batteryIsCharging() {
        return batteryCharging;
    }

    public static void setBatteryIsCharging(boolean bcharging) {
        batteryCharging = bcharging;
    }

    public static void setPasteboardText(final String text) {
        // Clipboard access is posted to the UI thread so that Unity can call this from its own
        // thread; init must already have set appActivity.
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) appActivity.
                        getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", text);
                clipboardManager.setPrimaryClip(clip);
            }
        });
    }

    public static void setPasteboardText(final Activity activity, final String text) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) activity.
                        getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", text);
                clipboardManager.setPrimaryClip(clip);
            }
        });
    }

    public static String getClipboardText() {
        ClipboardManager clipboardManager = (ClipboardManager) appActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 判断ClipData中是否有内容
        if (clipboardManager.hasPrimaryClip() &&
                clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
        }
        return "";
    }

    public static boolean joinQQGroup(String groupKey) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + groupKey));
        // startActivity throws when no installed app handles the scheme, and that is reported as
        // false instead of reaching the caller.
        try {
            appActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getAppVersion() {
        return appVersion;
    }

    public static void misarelSetGuid(String guid) {
        // The guid arrives as a decimal string; Long.parseLong throws NumberFormatException for
        // non-numeric or out-of-range text, and that exception reaches the caller.
        MisarelDelegate.getInstance().setGuid(Long.parseLong(guid));
    }

    public static boolean isEmulator() {
        return emulator;
    }

    public static void requestPermission(int index) {
        // Indexes outside 0 to REQUEST_PERMISSIONS.length - 1 are ignored, as are calls made while
        // no AppActivity is current; index 1, for example, asks for external storage writing.
        if (index < 0 || index >= REQUEST_PERMISSIONS.length) {
            return;
        }
        Activity activity = MainApplication.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        if (!(activity instanceof AppActivity)) {
            return;
        }
        ((AppActivity) activity).requestPermission(REQUEST_PERMISSIONS[index]);
    }

    public static String getDeviceData() {
        try {
            // Builds a flat JSON object of six string fields; the SDK level is stored as a string,
            // such as "30" rather than 30, and any failure yields an empty string.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("cpu_api", Build.CPU_ABI);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonObject.put("os", Build.VERSION.RELEASE);
            jsonObject.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
            Tools.log(jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
        }
        return "";
    }

    public static void umengReg(String userID) {
        // Each Umeng wrapper checks isUM and passes the stored appActivity, so all of them do
        // nothing until init has found a Umeng key.
        if (isUM) {
            UmengDelegate.reg(appActivity, userID);
        }
    }

    public static void umengLogin(String userID) {
        if (isUM) {
            UmengDelegate.login(appActivity, userID);
        }
    }

    public static void umengCreateRole(String userID) {
        if (isUM) {
            UmengDelegate.createRole(appActivity, userID);
        }
    }

    public static void umengStartPay(String userID, String orderNo, String itemName, String price) {
        if (isUM) {
            // Besides sending the event, this saves the order in UmengDelegate so that onPayResult
            // can later report the same order.
            UmengDelegate.startPay(appActivity, userID, orderNo, itemName, price);
        }
    }

}

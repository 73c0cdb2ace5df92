/*
 * Robolectric tests of the static PlatformSDK calls once an AppActivity is up, checking what
 * reaches the SDK classes and the game. Outcomes are read from the lists those classes record
 * into: UnityPlayer.MESSAGES as object, method and argument, WXAPIFactory.SENT_REQUESTS,
 * UMConfigure.CALLS and MobclickAgent.CALLS, plus ShadowLog, toasts and broadcast intents. WeChat
 * answers are played by starting WXEntryActivity with an intent, and the main looper is idled so
 * queued broadcasts and posts land before the asserts. Host.reset runs before and after each test
 * so these static lists and fields go back to how they were.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SignalStrength;

import com.misarel.everisk.core.RiskStubAPI;
import com.misarel.everisk.core.Type;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;
import com.zalvidor.shentu.broadcastReceiver.PhoneSignalState;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.ui.activity.AppActivity;
import com.zalvidor.shentu.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformSdkTest {
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        // ShadowLog is cleared too so logged() only sees this test's lines.
        Host.reset();
        ShadowLog.clear();
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    /**
     * umKey is written into the Config singleton before the activity is built, so its start-up
     * sees it; an empty key means no Umeng calls.
     */
    private void start(String umKey) throws Exception {
        Field key = Config.class.getDeclaredField("umKey");
        key.setAccessible(true);
        key.set(Config.getInstance(), umKey);
        activity = Robolectric.buildActivity(AppActivity.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
    }

    /**
     * Keeps the messages sent to the PlatformSDK object for one method and returns their arguments
     * in send order.
     */
    private List<String> messages(String method) {
        List<String> found = new ArrayList<>();
        for (String[] m : UnityPlayer.MESSAGES) {
            if (m[0].equals("PlatformSDK") && m[1].equals(method)) {
                found.add(m[2]);
            }
        }
        return found;
    }

    /**
     * Takes the last request sent through WXAPIFactory and casts it, so a wrong type fails with
     * ClassCastException.
     */
    private <T extends BaseReq> T sent(Class<T> type) {
        BaseReq req = WXAPIFactory.SENT_REQUESTS.get(WXAPIFactory.SENT_REQUESTS.size() - 1);
        return type.cast(req);
    }

    /**
     * True when any captured log message contains text; tags are not looked at.
     */
    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * WXEntryActivity must finish at once; the idle then lets the broadcast it sends reach the
     * activity's receiver.
     */
    private void answer(Intent wechat) {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, wechat).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sent from the activity and idled so its registered receivers run before the asserts.
     */
    private void broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void umengStartsAndCountsEventsOnlyWithAKey() throws Exception {
        // With an empty key neither init nor any event is recorded, even after a login event.
        start("");
        PlatformSDK.umengLogin("u1");
        assertTrue(UMConfigure.CALLS.isEmpty());
        assertTrue(MobclickAgent.CALLS.isEmpty());
        // A second start with a key calls UMConfigure.init with umk and then
        // setProcessEvent(true).
        start("umk");
        assertEquals("[init|umk||1, setProcessEvent|true]", UMConfigure.CALLS.toString());
        PlatformSDK.umengReg("u1");
        PlatformSDK.umengLogin("u1");
        PlatformSDK.umengCreateRole("u1");
        PlatformSDK.umengStartPay("u1", "o1", "gold", "6");
        // Each helper becomes onEventObject with a reserved event name; login also calls
        // onProfileSignIn, and the pay map holds item, amount, orderid and userid.
        assertEquals("[onEventObject|__register|{userid=u1}, onEventObject|__login|{userid=u1}, "
                + "onProfileSignIn|u1, onEventObject|__create_role|{userid=u1}, "
                + "onEventObject|__submit_payment|{item=gold, amount=6, orderid=o1, userid=u1}]",
                MobclickAgent.CALLS.toString());
    }

    @Test
    public void payReachesEachChannelAndAlipayAnswersTheGame() throws Exception {
        start("umk");
        PlatformSDK.umengStartPay("u1", "o1", "gold", "6");
        // pay takes a channel number and URL-encoded parameters: channel 2 is Alipay here, and %3D
        // stands for "=".
        PlatformSDK.pay(2, "a%3D1");
        // The result arrives later, so the looper runs until onPayResult appears or 5 s pass.
        Host.runUntil(activity, () -> !messages("onPayResult").isEmpty(), 5000);
        // Failure reaches the game as code 1 with a message, the user sees status 4000 in a toast,
        // and Umeng gets __finish_payment after the __submit_payment of the start.
        assertEquals("[1|alipay failure]", messages("onPayResult").toString());
        assertEquals("支付失败 = 4000", ShadowToast.getTextOfLatestToast());
        assertTrue(MobclickAgent.CALLS.get(1).startsWith("onEventObject|__finish_payment|"));

        // Channels 1 and 3 only log their token and trade type, 4 logs an unavailable failure, and
        // 5 opens the WeChat mini program gh with orderid and rechargeamount as its page query.
        PlatformSDK.pay(1, "token_id%3Dt1");
        PlatformSDK.pay(3, "token_id%3Dt3%26appid%3Dwa%26mini_programid%3Dgh");
        PlatformSDK.pay(4, "mhtOrderNo%3D9");
        PlatformSDK.pay(5, "appid%3Dwa%26mini_programid%3Dgh%26orderid%3D7%26rechargeamount%3D6");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("tokenId=t1 tradeType=wx_wap"));
        assertTrue(logged("tokenId=t3 tradeType=mini_program appId=wa miniProgramId=gh"));
        assertTrue(logged("交易状态:失败\n错误码:unavailable原因:ipaynow is not available"));
        WXLaunchMiniProgram.Req mini = sent(WXLaunchMiniProgram.Req.class);
        assertEquals("gh", mini.userName);
        assertEquals("pages/pay/index?orderid=7&rechargeamount=6", mini.path);
        // None of these four adds an onPayResult, so the count stays at the one Alipay answer.
        assertEquals(1, messages("onPayResult").size());
        assertFalse(PlatformSDK.hasPayPlatform(1));
        assertTrue(PlatformSDK.hasPayPlatform(2));
    }

    @Test
    public void wechatSignInAndItsReturnReachTheGame() throws Exception {
        start("");
        // wxSignIn sends a SendAuth request with state shentu and both scopes.
        PlatformSDK.wxSignIn();
        SendAuth.Req req = sent(SendAuth.Req.class);
        assertEquals("shentu", req.state);
        assertEquals("snsapi_base,snsapi_userinfo", req.scope);
        // Auth answers map errCode 0 to 0 with the code, -2 to 3 and -1 to 2, each with an empty
        // code part.
        answer(new Intent().putExtra("type", "auth").putExtra("errCode", 0).putExtra("code", "abc"));
        answer(new Intent().putExtra("type", "auth").putExtra("errCode", -2));
        answer(new Intent().putExtra("type", "auth").putExtra("errCode", -1));
        assertEquals("[0|abc, 3|, 2|]", messages("onWechatAuthResponse").toString());
        PlatformSDK.wxShareText(1, "hi");
        // Of the two share answers, only the one with errCode 0 reaches the game, as true.
        answer(new Intent().putExtra("type", "share").putExtra("errCode", -2));
        answer(new Intent().putExtra("type", "share").putExtra("errCode", 0));
        assertEquals("[true]", messages("onWechatShare").toString());
        // With channel 5 paid first, the answer goes out as the pay broadcast, and its -2 is
        // logged as a cancel.
        PlatformSDK.pay(5, "appid%3Dwa%26mini_programid%3Dgh%26orderid%3D7%26rechargeamount%3D6");
        answer(new Intent().putExtra("type", "miniprogram").putExtra("errCode", -2));
        assertTrue(logged("wechat pay cancel"));
        // With no WeChat app id, wxSignIn answers the game at once with 1 as the fourth
        // onWechatAuthResponse; Host.reset puts the id back.
        GlobalStatus.WechatAPPID = "";
        PlatformSDK.wxSignIn();
        assertEquals("1|", messages("onWechatAuthResponse").get(3));
    }

    @Test
    public void sharesGoToWechat() throws Exception {
        start("");
        // Scene 1 maps to a chat session and 2 to the timeline, as the scene asserts show.
        PlatformSDK.wxShareText(1, "hi");
        SendMessageToWX.Req text = sent(SendMessageToWX.Req.class);
        assertEquals("hi", ((WXTextObject) text.message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);
        PlatformSDK.wxShareWebpage(2, "title", "intro", "http://game.example/p");
        SendMessageToWX.Req page = sent(SendMessageToWX.Req.class);
        assertEquals("http://game.example/p", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
        assertEquals("title", page.message.title);
        assertEquals("intro", page.message.description);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, page.scene);
        // A real 400x300 PNG is written so wxShareCapture can load it; the request must carry an
        // image object and a non-empty thumbnail.
        File png = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PlatformSDK.wxShareCapture(1, png.getPath());
        SendMessageToWX.Req shot = sent(SendMessageToWX.Req.class);
        assertTrue(shot.message.mediaObject instanceof WXImageObject);
        assertTrue(shot.message.thumbData.length > 0);
    }

    @Test
    public void screenshotIsCopiedToTheGalleryOnceThePermissionIsGranted() throws Exception {
        start("");
        // AppInfo needs an app name here, since the copy lands in a folder of that name.
        AppInfo.getInstance().setClientVersion(activity);
        File png = new File(activity.getFilesDir(), "shot.png");
        Files.write(png.toPath(), new byte[]{1, 2, 3});
        // Without the permission, saving returns false and asks for WRITE_EXTERNAL_STORAGE
        // instead.
        assertFalse(PlatformSDK.saveImageToSystemMedia(png.getPath()));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // With the rationale flag on, a denial shows the explaining dialog; its negative button
        // ends things with no scan broadcast.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("应用需要您的同意，才能访问相册，以便保存您的随即账号截图", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
        // Granting the pending request makes the copy: one media-scan broadcast for a file of
        // three bytes in the app-name folder under external storage.
        Host.allow(activity);
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File copy = new File(scan.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), AppInfo.getInstance().getAppName()),
                copy.getParentFile());
        assertEquals(3, copy.length());

        // denied for good: no dialog that would ask in vain, and the request ends there
        shadowOf(activity.getApplication()).denyPermissions(asked[0]);
        // With no rationale, the denial shows no new dialog, and granting afterwards makes no
        // second broadcast.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
        PlatformSDK.saveImageToSystemMedia(png.getPath());
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        Host.allow(activity);
        assertEquals(1, shadowOf(activity.getApplication()).getBroadcastIntents().size());
        // the permission held: the copy is made at once, and reported
        assertTrue(PlatformSDK.saveImageToSystemMedia(png.getPath()));
    }

    @Test
    public void deviceNetworkBatteryClipboardQqAndPermissions() throws Exception {
        start("");
        // getUUID starts with a brace and gives the same value on a second call.
        String uuid = PlatformSDK.getUUID();
        assertTrue(uuid.startsWith("{"));
        assertEquals(uuid, PlatformSDK.getUUID());
        // getDeviceType joins manufacturer, Bluetooth adapter name and model with colons.
        assertEquals(Build.MANUFACTURER + ":" + BluetoothAdapter.getDefaultAdapter().getName() + ":" + Build.MODEL,
                PlatformSDK.getDeviceType());
        JSONObject data = new JSONObject(PlatformSDK.getDeviceData());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), data.getString("sdk"));
        assertEquals(Build.BRAND, data.getString("brand"));

        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // A connected mobile network counts as not Wi-Fi and gets level 5.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(PlatformSDK.isWifiConnected());
        assertEquals(5, PlatformSDK.getNetSignalLevel());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On Wi-Fi, a BSSID and a 60 % signal give level 3.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        ShadowWifiManager.setSignalLevelInPercent(0.6f);
        shadowOf(activity.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertTrue(PlatformSDK.isWifiConnected());
        assertEquals(3, PlatformSDK.getNetSignalLevel());
        // a device whose signal text has fewer than twelve fields
        new PhoneSignalState().onSignalStrengthsChanged(new SignalStrength() {
            @Override
            public String toString() {
                return "SignalStrength: 99 0 -120 -160 -120 -1 -1 99";
            }
        });

        // Each row is level, status and the expected charging flag: charging and full both count
        // as charging, discharging does not.
        int[][] battery = {{57, BatteryManager.BATTERY_STATUS_CHARGING, 1}, {100, BatteryManager.BATTERY_STATUS_FULL, 1},
                {99, BatteryManager.BATTERY_STATUS_DISCHARGING, 0}};
        for (int[] b : battery) {
            // With scale 100 the reported level is expected to equal the raw level.
            broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", b[0]).putExtra("scale", 100)
                    .putExtra(BatteryManager.EXTRA_STATUS, b[1]));
            assertEquals(b[0], PlatformSDK.getBatteryLevel());
            assertEquals(b[2] == 1, PlatformSDK.batteryIsCharging());
        }

        // The looper is idled before reading the clipboard back.
        PlatformSDK.setPasteboardText("copy me");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("copy me", PlatformSDK.getClipboardText());

        // joinQQGroup starts an activity whose data is an mqqopensdkapi URI carrying the
        // URL-encoded group page with k=k1.
        assertTrue(PlatformSDK.joinQQGroup("k1"));
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3Dk1",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Code 2 asks for no permission; code 0 asks for RECORD_AUDIO.
        PlatformSDK.requestPermission(2);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        PlatformSDK.requestPermission(0);
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // With checkActivities on, starting an intent nothing resolves fails, so joinQQGroup now
        // returns false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(PlatformSDK.joinQQGroup("k1"));
    }

    @Test
    public void riskReportsReachTheGameOnlyOnceAGuidIsSet() throws Exception {
        start("");
        JSONObject report = new JSONObject().put("msg", "aGk=").put("time", 42);
        // Reports made before a guid send nothing to the game.
        RiskStubAPI.report(Type.SPEED, report);
        RiskStubAPI.report(Type.EMULATOR, report);
        assertTrue(messages("onBancleHeartBeat").isEmpty());
        // isEmulator returns true at this point in the test.
        assertTrue(PlatformSDK.isEmulator());
        // With guid 77 set, every Type is reported once, then one report holding only time=1.
        PlatformSDK.misarelSetGuid("77");
        for (Type type : Type.values()) {
            RiskStubAPI.report(type, report);
        }
        RiskStubAPI.report(Type.GAME_PLUGIN, new JSONObject().put("time", 1));
        // The game receives exactly four messages, each time, 2 and msg joined by "|" and ending
        // in a newline; the time-only report adds none.
        assertEquals(Collections.nCopies(4, "42|2|aGk=\n"), messages("onBancleHeartBeat"));
    }
}

/*
 * Drives MainActivity under Robolectric from launch to the server list and through the branches on
 * the way: permission prompts, an unreachable or newer client version, and a missing, unparsable
 * or encrypted server list. start() builds each activity after taking the previous one down, and
 * the tests then poll through Host until an alert, a dialog, a started intent or the list appears.
 * Host carries the state shared between test and app: the replies that override served paths, the
 * permissions to refuse, and the logs of permissions asked and paths requested. newProcess()
 * resets that state, reruns MainApplication.onCreate and registers the test on the default
 * EventBus, so onScreen collects the layout type of each ChangeFragmentEvent into screens. Steps
 * within a test run in order, and later ones rely on files cached by earlier ones.
 */
package com.zalvidor.shentu;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvidor.shentu.constants.Constants.LayoutType;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.eventbus.ChangeFragmentEvent;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.DownloadApkDialog;
import com.zalvidor.shentu.ui.fragment.STServerListStyle1Fragment;
import com.zalvidor.shentu.util.RC4;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

// From the launch of MainActivity to the server list screen (JOBS.md §B steps 0-4), through
// DownloadManager and the stand-in server on loopback.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartupTest {
    /**
     * Request paths of the client version file and the server list; file() reads the app's cached
     * copy by the same path, as file(OEM) does.
     */
    private static final String CV = "/shentu/ClientVersion.xml";
    private static final String OEM = "/shentu/OemServerList.xml";
    /**
     * Filled by onScreen; a subscriber without a thread mode runs on the posting thread, which
     * need not be the test's, hence the synchronized list.
     */
    private final List<LayoutType> screens = Collections.synchronizedList(new ArrayList<LayoutType>());
    /**
     * The activity last built by start(), kept so the next start() can take it down and so tests
     * can drive its lifecycle, e.g. a pause then a resume to play the return from the settings.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    // The app's static state as in a new process, its files kept; the server up again.
    private void newProcess() throws Exception {
        Host.reset();
        ((MainApplication) RuntimeEnvironment.getApplication()).onCreate();
        Host.serve();
        // From here on, each screen change the app posts is added to screens.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onScreen(ChangeFragmentEvent event) {
        screens.add(event.getLayoutType());
    }

    /**
     * Builds a fresh MainActivity the way a relaunch would: any previous one first loses its shown
     * dialogs and is paused, stopped and destroyed, so the two never run at once. setup() then
     * runs create, start and resume, and the activity returned is the one the controller holds.
     */
    private MainActivity start() {
        if (controller != null) {
            // the system removes the windows of an activity that goes
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                dialog.dismiss();
            }
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class);
        // Set before setup(), with the not-yet-created activity as the Context, so the stored
        // acceptance is there when start-up runs and the flow does not stop at the agreement.
        SharedPreference.getInstance().setAcceptUserProtocol(controller.get(), true);
        return controller.setup().get();
    }

    /**
     * True when FmServerList holds a STServerListStyle1Fragment and LvRight has more than one
     * laid-out row; with the two served servers, both rows must be present.
     */
    private static boolean serverList(MainActivity a) {
        ListView list = (ListView) Host.find(a, "LvRight");
        return a.getFragmentManager().findFragmentById(R.id.FmServerList) instanceof STServerListStyle1Fragment
                && list != null && list.getChildCount() > 1;
    }

    /**
     * Titles of the LvRight rows that are laid out, top to bottom; getChildCount counts only the
     * children in the view, so rows scrolled out are not read.
     */
    private static List<String> rows(MainActivity a) {
        ListView list = (ListView) Host.find(a, "LvRight");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.TextTitle)).getText().toString());
        }
        return names;
    }

    /**
     * Waits for the alert's BtnOk within the limit of 15000 given to runUntil, then returns the
     * alert's TvContent text; an alert that never shows fails the test here.
     */
    private static String alert(MainActivity a) throws InterruptedException {
        assertTrue(Host.runUntil(a, () -> Host.find(a, "BtnOk") != null, 15000));
        return ((TextView) Host.find(a, "TvContent")).getText().toString();
    }

    // path not found: the retry alert, whose text starts so; its retry, found then, reaches the list
    private void retried(String path, String text) throws Exception {
        Host.reply(path, null);
        MainActivity a = start();
        assertTrue(alert(a).startsWith(text));
        // With the null reply gone, the path is served again, so the retry behind BtnOk succeeds
        // and the list must follow.
        Host.replies.clear();
        Host.find(a, "BtnOk").performClick();
        assertTrue(Host.runUntil(a, () -> serverList(a), 15000));
    }

    /**
     * Returns the first shown AlertDialog newer than before, which is null for the first one;
     * comparing with before keeps a dialog that is still the latest from being taken twice. The
     * title must be the permission request title.
     */
    private static AlertDialog permissionDialog(MainActivity a, AlertDialog before) throws InterruptedException {
        assertTrue(Host.runUntil(a, () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /**
     * Returns the first started activity with that action; others taken from the queue on the way
     * are dropped. The one-element array carries the result out of the lambda, which can only
     * capture effectively final locals.
     */
    private static Intent started(MainActivity a, String action) throws InterruptedException {
        Intent[] found = new Intent[1];
        assertTrue(Host.runUntil(a, () -> {
            // Stops at a match or an empty queue; the next poll of runUntil resumes draining, so
            // an intent started later is still found.
            for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                found[0] = action.equals(i.getAction()) ? i : null;
            }
            return found[0] != null;
        }, 15000));
        return found[0];
    }

    /**
     * The app's own copy of path under its writable directory.
     */
    private static byte[] file(String path) throws Exception {
        return Files.readAllBytes(Paths.get(MainApplication.getInstance().getWritablePath() + path));
    }

    /**
     * A file under stubs/server decoded in the given charset, to be edited into a reply: the
     * client version is read as UTF-8 and the server list as GB2312, and edits must be encoded
     * back the same way.
     */
    private static String stub(String path, String charset) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server" + path)), charset);
    }

    /**
     * Back presses: the first only arms the exit, a wait past the 2-second window disarms it, and
     * a second press within the window quits.
     */
    @Test
    public void launchShowsTheServedServerListAndTwoBackPressesWithin2sQuit() throws Exception {
        MainActivity a = start();
        assertTrue(Host.runUntil(a, () -> serverList(a), 15000));
        // The rows are the two servers of the served list.
        assertEquals(Arrays.asList("龙城", "雷霆"), rows(a));

        a.onBackPressed();
        assertFalse(a.isFinishing());
        // 2100 is past the window, so the next press counts as a first press again.
        Thread.sleep(2100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // Within the window of the press before, so the activity finishes.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the activity must leave it unregistered from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(a));
    }

    @Test
    public void permissionsOneAtATimeADenialAsksAgainOrOpensTheSettingsThenTheOverlayWhenConfigured() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // requestFloatingWindowPermission is private, so reflection turns it on, making the flow
        // ask for the overlay permission after the others; drawing overlays starts refused.
        Field overlay = com.zalvidor.shentu.db.Config.class.getDeclaredField("requestFloatingWindowPermission");
        overlay.setAccessible(true);
        overlay.set(com.zalvidor.shentu.db.Config.getInstance(), true);
        ShadowSettings.setCanDrawOverlays(false);
        // Registers the system app details screen for this package, so its intent resolves once
        // checkActivities is on.
        ResolveInfo details = new ResolveInfo();
        details.activityInfo = new ActivityInfo();
        details.activityInfo.packageName = "com.android.settings";
        details.activityInfo.name = "AppDetails";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", app.getPackageName(), null)), details);
        // With the rationale flag set, a refusal of fine location counts as one that may be asked
        // again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        // Host.denied names the permissions a request refuses while they are listed.
        Host.denied.add(ACCESS_FINE_LOCATION);

        MainActivity a = start();
        // READ_PHONE_STATE is not refused; fine location then is, which brings up the first
        // dialog.
        AlertDialog dialog = permissionDialog(a, null);
        assertEquals("为了能正常进行游戏, 请开启访问确切位置权限", shadowOf(dialog).getMessage().toString());
        // The refusals are swapped before the tap, so asking fine location again succeeds and
        // coarse location is refused next.
        Host.denied.clear();
        Host.denied.add(ACCESS_COARSE_LOCATION);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // asked again and allowed; the next one denied with "don't ask again"
        dialog = permissionDialog(a, dialog);
        assertEquals("为了能正常进行游戏, 请开启访问大致位置权限", shadowOf(dialog).getMessage().toString());
        // a device without the vendors' permission screens, only the system's app details
        shadowOf(app).checkActivities(true);
        // Coarse location has no rationale flag, so its refusal counts as final and the negative
        // button leads to the settings, where the app details screen is the one that resolves.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent settings = started(a, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("package:com.zalvidor.shentu", settings.getDataString());
        // Phone state once, fine location twice because the first dialog asked again, then coarse
        // location.
        assertEquals(Arrays.asList(READ_PHONE_STATE, ACCESS_FINE_LOCATION, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), Host.asked);

        // allowed in the settings: back in the app, the overlay permission's screen
        shadowOf(app).checkActivities(false);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // On resume the granted permission lets the flow go on to the overlay screen, started for
        // a result.
        controller.pause().resume();
        ShadowActivity.IntentForResult overlayScreen = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlayScreen.intent.getAction());
        assertEquals(10, overlayScreen.requestCode);
        Host.run(a, 200);
        // While the overlay is still refused, nothing has been fetched.
        assertTrue(Host.requests.isEmpty());
        ShadowSettings.setCanDrawOverlays(true);
        // A full stop, restart and resume with the overlay granted lets start-up go on to the
        // list.
        controller.pause().stop().restart().resume();
        assertTrue(Host.runUntil(a, () -> serverList(a), 15000));
    }

    @Test
    public void clientVersionUnreachableGivesRetryOrTheCachedCopyAndANewerOneOffersTheUpgrade() throws Exception {
        // every URL fails, nothing cached: the retry alert, whose retry fetches it
        retried(CV, "加载客户端版本文件失败, 错误码:1.");

        // the next start, unreachable again: the copy cached then, after the continue prompt
        newProcess();
        Host.reply(CV, null);
        MainActivity b = start();
        assertEquals("加载客户端版本文件失败.错误码:1.是否继续游戏? 若继续进行, 游戏可能有异常", alert(b));
        // OK on the continue prompt goes on with the copy cached in the first part.
        Host.find(b, "BtnOk").performClick();
        assertTrue(Host.runUntil(b, () -> serverList(b), 15000));

        // a newer client: OK downloads it with its progress and hands it to the installer
        newProcess();
        // Version 2 in the served file is newer than the client's, so the upgrade is offered.
        Host.reply(CV, stub(CV, "UTF-8").replace("<ver>1</ver>", "<ver>2</ver>"));
        // A fixed seed gives the same package bytes each run, so the saved copy can be compared
        // byte for byte.
        byte[] apk = new byte[100000];
        new Random(6).nextBytes(apk);
        Host.replies.put("/shentu/shentu3d.apk", apk);
        MainActivity c = start();
        assertEquals("检测到最新的游戏客户端, 是否下载安装", alert(c));
        Host.find(c, "BtnOk").performClick();
        Intent install = started(c, Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is saved in shentu/Download under external storage and handed to the
        // installer as a content URI of the app's provider whose path is the file's absolute path,
        // with read access granted.
        File copy = new File(Environment.getExternalStorageDirectory(), "shentu/Download/shentu3d.apk");
        assertEquals("content://com.zalvidor.shentu.provider" + copy.getAbsolutePath(), install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(apk, Files.readAllBytes(copy.toPath()));
        // Storage permission is the last one asked, before the download.
        assertEquals(WRITE_EXTERNAL_STORAGE, Host.asked.get(Host.asked.size() - 1));
        // The download's dialog stays among the shown dialogs; it ends at 100% and dims what is
        // behind it.
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof DownloadApkDialog).findFirst().get();
        assertEquals("正在下载最新客户端, 请稍等...", ((TextView) progress.findViewById(R.id.TvTitle1)).getText().toString());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.TvProcess)).getText().toString());
        assertTrue((progress.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);

        // storage denied for good: its settings; allowed there, back in the app the install goes on
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        // Storage is both revoked and refused on request, so the upgrade's request fails and the
        // permission dialog follows.
        Host.denied.add(WRITE_EXTERNAL_STORAGE);
        MainActivity e = start();
        assertEquals("检测到最新的游戏客户端, 是否下载安装", alert(e));
        Host.find(e, "BtnOk").performClick();
        AlertDialog denial = permissionDialog(e, null);
        assertEquals("为了能正常进行游戏, 请开启访问存储空间权限", shadowOf(denial).getMessage().toString());
        denial.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button has led away from the app; granting storage there and resuming lets
        // the same install go on.
        Host.run(e, 200);
        Host.denied.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        controller.pause().resume();
        // The resumed install hands over the same content URI as the first download.
        assertEquals(install.getDataString(), started(e, Intent.ACTION_VIEW).getDataString());

        // cancel exits
        MainActivity d = start();
        assertEquals("检测到最新的游戏客户端, 是否下载安装", alert(d));
        Host.find(d, "BtnCancel").performClick();
        assertTrue(d.isFinishing());

        // an empty version: no upgrade, the list
        newProcess();
        Host.reply(CV, stub(CV, "UTF-8").replace("<ver>1</ver>", "<ver></ver>"));
        MainActivity f = start();
        assertTrue(Host.runUntil(f, () -> serverList(f), 15000));
    }

    @Test
    public void serverListEmptyUrlFailedDownloadUnparsableListAndEncryptedList() throws Exception {
        // no server list URL in the client version: the exit alert
        Host.reply(CV, stub(CV, "UTF-8").replaceAll("<OEMServerList>.*</OEMServerList>", ""));
        MainActivity a = start();
        // A missing server list URL gives this exit alert with code 10, whose OK quits instead of
        // retrying.
        assertEquals("下载链接不存在, 错误码：10", alert(a));
        Host.find(a, "BtnOk").performClick();
        assertTrue(a.isFinishing());

        // not found, nothing cached: the retry alert, whose retry fetches it
        newProcess();
        retried(OEM, "区服列表更新失败, 错误码:13.");
        // The list fetched by the retry is cached; its bytes are kept to check that the bad reply
        // leaves them alone.
        byte[] cached = file(OEM);

        // a list that will not parse: the cached copy's screen, once, and the copy kept
        screens.clear();
        // A realareaid that is not a number makes the served list fail to parse.
        Host.replies.put(OEM, stub(OEM, "GB2312").replace("realareaid=\"102\"", "realareaid=\"x\"").getBytes("GB2312"));
        MainActivity c = start();
        assertTrue(Host.runUntil(c, () -> serverList(c), 15000));
        // The extra run gives any second screen change time to arrive; exactly one is expected.
        Host.run(c, 200);
        assertEquals(Arrays.asList(LayoutType.SINGLE_SELECT_SERVER), screens);
        // The rows are those of the cached copy.
        assertEquals(Arrays.asList("龙城", "雷霆"), rows(c));
        assertArrayEquals(cached, file(OEM));

        // encrypted: YPK1, then the Base64 of the list's RC4
        byte[] list = RC4.RC4Base(stub(OEM, "GB2312").replace("龙城", "龙腾").getBytes("GB2312"), "YOUR_RC4_KEY");
        // Renaming 龙城 to 龙腾 tells the decrypted list apart from the cached one; the YPK1 prefix
        // and the Base64 text are plain ASCII.
        Host.replies.put(OEM, ("YPK1" + Base64.encodeToString(list, Base64.DEFAULT)).getBytes(StandardCharsets.US_ASCII));
        MainActivity d = start();
        // Waits for the new name as well, not only for the list screen.
        assertTrue(Host.runUntil(d, () -> serverList(d) && rows(d).contains("龙腾"), 15000));
        assertEquals(Arrays.asList("龙腾", "雷霆"), rows(d));
        // The app records that the served list came encrypted.
        assertTrue(GlobalStatus.isEncryptServerList);
    }
}

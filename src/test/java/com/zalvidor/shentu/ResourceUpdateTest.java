/*
 * Drives MainActivity in Robolectric through the resource update that follows pressing start, with
 * Host answering each request the app makes, and checks the files left on disk and the requests
 * made. Each test first rewrites the OEM list and sets replies, then calls play, which confirms
 * the non-wifi prompts and returns either another alert's text or null once the game activity is
 * launched. The controller field holds the activity of the latest play, which gameStarted and the
 * tests read afterwards. The prompts field counts confirmations and is carried across play calls.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvidor.shentu.db.GameStartSetting;
import com.zalvidor.shentu.db.ServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.ui.activity.AppActivity;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The resource update after start on a server (UPDATEINFO to FINISH), through MainActivity.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ResourceUpdateTest {
    /**
     * Size-and-hash tail of a catalog line (path|size|hash), shared by the m.zip entries of
     * servers 101 and 102 so the second can be matched to the first.
     */
    private static final String ZIP = "|114|cbd756fb0493c7614249f6dfa03edb20\n";
    private ActivityController<MainActivity> controller;
    /**
     * Accumulates over every play call, so a test must zero it itself before counting a later run.
     */
    private int prompts;

    @Before
    public void setUp() throws Exception {
        // Resets Host before the application's onCreate runs, so the new application starts from
        // Host's reset state.
        Host.reset();
        // Host.reset puts back the application of the JVM's first test; this test's own is wanted
        ((MainApplication) RuntimeEnvironment.getApplication()).onCreate();
        Host.serve();
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    // Starts the app, picks row serverRow of the server list (or keeps the default), presses start
    // and OK on each non-wifi prompt; gives the text of another alert, or null once the game runs.
    private String play(int serverRow) throws Exception {
        // Accepting the user protocol before setup skips that dialog, so the first screen is the
        // server list.
        controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity a = controller.get();
        SharedPreference.getInstance().setAcceptUserProtocol(a, true);
        controller.setup();
        // More than one row is needed so that play(1) has a second server to pick.
        assertTrue(Host.runUntil(a, () -> Host.find(a, "LvRight") != null && ((ListView) Host.find(a, "LvRight")).getCount() > 1, 15000));
        if (serverRow >= 0) {
            ListView list = (ListView) Host.find(a, "LvRight");
            list.performItemClick(list.getChildAt(serverRow), serverRow, 0);
        }
        Host.find(a, "BtnStartGame").performClick();
        while (true) {
            // Either the game launched and this activity finished, or some alert with an OK button
            // is up; twenty seconds without either fails the test.
            assertTrue(Host.runUntil(a, () -> a.isFinishing() || Host.find(a, "BtnOk") != null, 20000));
            if (a.isFinishing()) {
                return null;
            }
            String text = ((TextView) Host.find(a, "TvContent")).getText().toString();
            // Any other alert is left open and its text returned, so the caller can read or press
            // its buttons.
            if (!text.startsWith("当前非wifi状态")) {
                return text;
            }
            prompts++;
            Host.find(a, "BtnOk").performClick();
        }
    }

    private static String read(String path) throws Exception {
        // Paths are relative to the app's writable root and are decoded as UTF-8.
        return new String(Files.readAllBytes(Paths.get(MainApplication.getInstance().getWritablePath() + path)), StandardCharsets.UTF_8);
    }

    // the stand-in's OEM list with each pair of fromTo replaced
    private static void oem(String... fromTo) throws Exception {
        // The list is GB2312 and is encoded back the same way, so Chinese replacements such as 跳转
        // keep their bytes.
        String oem = new String(Files.readAllBytes(Paths.get("stubs/server/shentu/OemServerList.xml")), "GB2312");
        // Pairs are applied in order, each replacing every occurrence; an odd count throws at
        // fromTo[i + 1].
        for (int i = 0; i < fromTo.length; i += 2) {
            oem = oem.replace(fromTo[i], fromTo[i + 1]);
        }
        Host.replies.put("/shentu/OemServerList.xml", oem.getBytes("GB2312"));
    }

    private boolean gameStarted() {
        // Each call takes intents off the queue, so a later call sees only activities started
        // since; it stops at the first AppActivity intent.
        for (Intent i; (i = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(AppActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void updateFetchesOnlyChangedFilesReusesExtrasAndFinishWritesTheGameFiles() throws Exception {
        byte[] zip = Files.readAllBytes(Paths.get("stubs/server/official/GUIRes.zip"));
        // group 1 has a WeChat app id, server 102 a jump server
        oem("<oemid>", "<userresourceid>7</userresourceid><miniclient>http://127.0.0.1:18765/mini</miniclient><oemid>",
                "<group id=\"1\"", "<group id=\"1\" androidid=\"wx0123\"", "flag=\"hot\"", "flag=\"hot\" jumpip=\"1\" jumpname=\"跳转\" jumpareaid=\"5\"");
        // Server 101 lists two files and 102 only m.zip with the same size and hash, so the second
        // run can copy m.zip instead of downloading it.
        Host.reply("/extra/101/filelist.txt", "/Map/map101.txt|13|df0f091f9b91c37c107fab673dabd2f0\n/Map/m.zip" + ZIP);
        Host.replies.put("/extra/101/Map/m.zip", zip);
        Host.reply("/extra/102/filelist.txt", "/Map/m.zip" + ZIP);
        // The user resource id 7 and the miniclient URL set in the OEM list lead to this catalog
        // path.
        Host.reply("/mini/UserResource/7/filelist.txt", "/u.txt|2|e85dde330c34efb0e526ee3082e4353b\n");
        Host.reply("/mini/UserResource/7/u.txt", "u\n");
        // the game's own setting, which FINISH keeps
        Files.write(FileUtil.createFile(MainApplication.getInstance().getWritablePath() + "/Resource3D/Setting/GameStartSetting.xml").toPath(),
                "<root><data name=\"m_ResourceType\" value=\"2\"/></root>".getBytes(StandardCharsets.UTF_8));
        // a server list left empty, which FINISH writes anew
        Files.write(FileUtil.createFile(MainApplication.getInstance().getWritablePath() + "/Resource3D/Setting/ServerList.xml").toPath(), new byte[0]);

        // an empty extra.json, as a write cut short leaves it
        FileUtil.createFile(MainApplication.getInstance().getWritablePath() + "/Resource3D/Extra/extra.json");

        // first run, default server 101: every file, after the non-wifi prompts of the extra and user catalogs
        assertNull(play(-1));
        assertEquals(2, prompts);
        assertTrue(gameStarted());
        assertEquals("GUI\n", read("/Resource3D/GUIRes/ui.txt"));
        // The zip is removed once it has been unpacked into GUIRes.
        assertFalse(new File(MainApplication.getInstance().getWritablePath() + "/Resource3D/GUIRes.zip").exists());
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/official/full.txt")), StandardCharsets.UTF_8), read("/Resource3D/full.txt"));
        assertEquals("GUI\n", read("/Resource3D/Extra/101/Map/ui.txt"));
        // extra.json, empty at the start, is rewritten to map the zip's hash to the first place it
        // was stored.
        assertTrue(read("/Resource3D/Extra/extra.json").contains("{\"md5list\":{\"cbd756fb0493c7614249f6dfa03edb20\":[\"101/Map/m.zip\"]}}"));
        assertEquals("u\n", read("/Resource3D/UserResource/7/u.txt"));
        assertTrue(read("/Resource3D/UserResource/7/filelist.txt").startsWith("/u.txt|2|"));

        // second run, server 102: catalogs only; its zip comes from 101's through extra.json
        controller.pause().stop().destroy();
        // Only the second run's requests are kept, so the filter below sees nothing from the
        // first.
        Host.requests.clear();
        prompts = 0;
        assertNull(play(1));
        assertTrue(gameStarted());
        assertEquals(0, prompts);
        List<String> files = new ArrayList<>();
        for (String r : Host.requests) {
            // Lists, UpdateInfo, full.txt and catalogs are dropped, each with its query string; a
            // request left over, such as /extra/102/Map/m.zip?..., would be a file download and
            // fail the equality below.
            if (!r.matches("/(shentu/.*|official/(UpdateInfo.xml|full.txt)|.*/filelist.txt)\\?.*")) {
                files.add(r);
            }
        }
        assertEquals(Arrays.asList(), files);
        assertEquals("GUI\n", read("/Resource3D/Extra/102/Map/ui.txt"));

        // what FINISH wrote for the game, read back by a fresh parser as the game would: the jump server apart
        Field parsed = ServerList.class.getDeclaredField("instance");
        // Clearing the cached instance makes parseXml read the file FINISH wrote instead of state
        // left from the run.
        parsed.setAccessible(true);
        parsed.set(null, null);
        ServerList.getInstance().parseXml();
        // Only the normal server appears here, as name|ip|port|id; the jump server is kept apart.
        assertEquals(Arrays.asList("雷霆|127.0.0.1|7001|102"), ServerList.getInstance().getServerInfos());
        ServerList.getInstance().saveXml();
        // After saving, the jump server is written under m_JumpServerInfo with its jump name and
        // area 5.
        assertTrue(read("/Resource3D/Setting/ServerList.xml").contains("name=\"m_JumpServerInfo\" value=\"\" desc=\"\"><vec value=\"跳转|127.0.0.1|7001|5\""));
        assertEquals("7", ServerList.getInstance().getMapValue("m_UserResourceID"));
        assertEquals("http://127.0.0.1:18765/mini", ServerList.getInstance().getMapValue("m_MiniClientUrl"));
        GameStartSetting.getInstance().parse();
        // The resource type 2 written before the run survives FINISH.
        assertTrue(GameStartSetting.getInstance().toString().contains("mResourceType=2,"));
        assertTrue(GameStartSetting.getInstance().toString().contains("mGridWidth=64]"));
        String recent = read("/RecentLoginServerList.xml");
        // Server 102, played last, must come before 101 in the recent list.
        assertTrue(recent.indexOf("ServerID=\"102\"") >= 0 && recent.indexOf("ServerID=\"102\"") < recent.indexOf("ServerID=\"101\""));
        assertTrue(recent.contains("Res=\"resource2\" AppID=\"wx0123\""));
    }

    @Test
    public void failedFileTriesTheNextMirrorThenTheRetryAlertWhoseRetryRedoesTheStep() throws Exception {
        // two official mirrors; the first has no catalog nor files, so each comes from the second
        oem("<officialupinfo>", "<officialupinfo>http://127.0.0.1:18765/gone/UpdateInfo.xml;");
        // The first mirror returns an empty UpdateInfo, so every file is then asked of it first.
        Host.reply("/gone/UpdateInfo.xml", "<UpdateInfo/>");
        Host.reply("/official/full.txt", "/Data/version.txt|21|00000000000000000000000000000000\n");
        // A failed file ends in this alert rather than in the game, so play returns its text.
        assertEquals("正在更新资源, 会有十分钟左右不能进入游戏, 请稍等片刻后重新进入游戏", play(-1));
        assertEquals("重  试", ((TextView) Host.find(controller.get(), "BtnOk")).getText().toString());
        // Both mirrors were asked for the file before the alert was shown.
        assertTrue(Host.requests.stream().anyMatch(r -> r.startsWith("/gone/Data/version.txt?")));
        assertTrue(Host.requests.stream().anyMatch(r -> r.startsWith("/official/Data/version.txt?")));
        // the error's report reached the tracking server: its code (OFFICIAL_MD5) and the server's area id
        assertTrue(Host.runUntil(controller.get(), () -> Host.reports.stream().anyMatch(r -> r.startsWith("/api/startoverCount.php {")
                && r.contains("\"sub_type\":\"20\"") && r.contains("\"area_id\":\"101\"")), 10000));

        // With the override gone, the official full.txt reply is no longer the one-entry catalog,
        // so the retry can succeed.
        Host.replies.remove("/official/full.txt");
        Host.requests.clear();
        Host.find(controller.get(), "BtnOk").performClick();
        MainActivity a = controller.get();
        // After the retry another alert with an OK button appears and is accepted before the game
        // starts.
        assertTrue(Host.runUntil(a, () -> Host.find(a, "BtnOk") != null, 20000));
        Host.find(a, "BtnOk").performClick();
        assertTrue(Host.runUntil(a, a::isFinishing, 20000));
        assertTrue(gameStarted());
        // The retried step begins again at the first mirror rather than the one that last
        // answered.
        assertTrue(Host.requests.get(0).startsWith("/gone/full.txt?"));
        assertEquals("GUI\n", read("/Resource3D/GUIRes/ui.txt"));
    }
}

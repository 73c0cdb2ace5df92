/*
 * Robolectric tests of MainActivity with the Config's multi flag forced on by reflection. setUp
 * resets Host, starts its servers and scripts two replies: a ClientVersion.xml naming the OEM
 * list, the agent list URL and its key, and an AgentList.do reply carrying URL-encoded item XML in
 * a JSON data field. Each test opens the activity, waits for the right-hand list to fill, then
 * drives lists and buttons through Host and checks the screen, the recorded requests and the cache
 * files. tearDown resets Host again so servers and static fields do not carry into the next test.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.ui.activity.AppActivity;
import com.zalvidor.shentu.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Multi mode (config switch on): the signed game list, its tabs, favourites, recent games and the multi server list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MultiModeTest {
    /**
     * The OEM list URL goes both into ClientVersion.xml and into each item's OEMUrl, and is
     * answered by Host's server on port 18765.
     */
    private static final String OEM = "http://127.0.0.1:18765/shentu/OemServerList.xml";
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        // Reset comes before serve so the previous test's replies and static fields are put back
        // first; serve only starts servers when none run.
        Host.reset();
        Host.serve();
        // multi is set on the Config instance before open() so the activity starts in multi mode.
        Field multi = com.zalvidor.shentu.db.Config.class.getDeclaredField("multi");
        multi.setAccessible(true);
        multi.set(com.zalvidor.shentu.db.Config.getInstance(), true);
        // The key k9 given here is what the first test uses to recompute the request's sign.
        Host.reply("/shentu/ClientVersion.xml", "<ClientVersion><ver>1</ver><OEMServerList>" + OEM + "</OEMServerList>"
                + "<AgentListUrl>http://127.0.0.1:18765/shentu/AgentList.do?game=1</AgentListUrl>"
                + "<AgentListKey>k9</AgentListKey></ClientVersion>");
        // Start times around now, one per bucket that does not hang on the time of day; the last
        // item lacks AbleNew, which ends the parse.
        String xml = "<list>" + item(1, "甲服", -10, "1") + item(2, "乙服", 30, "0") + item(3, "丙服", -60, "0")
                + item(4, "丁服", 3 * 1440, "0") + item(5, "戊服", -3 * 1440, "1") + item(6, "己服", -5, null) + "</list>";
        // The item XML is URL-encoded into the JSON data field; the lists only fill once the app
        // decodes it.
        Host.reply("/shentu/AgentList.do", "{\"data\":\"" + URLEncoder.encode(xml, "UTF-8") + "\"}");
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    /**
     * StartTime is now plus minutes in the default zone's local time; a null ableNew leaves the
     * AbleNew attribute out.
     */
    private static String item(int id, String name, int minutes, String ableNew) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + minutes * 60000L));
        return "<item GroupID=\"" + id + "\" GroupName=\"" + name + "\" StartTime=\"" + time + "\" GroupDir=\"g" + id
                + "\" OEMUrl=\"" + OEM + "\" GameDesc=\"说明" + id + "\" Byname=\"b\""
                + (ableNew == null ? "" : " AbleNew=\"" + ableNew + "\"") + " IsTest=\"0\"/>";
    }

    /**
     * setup() brings the activity up to visible; the wait needs ListViewRight to exist and have
     * rows, and fails after 20 s.
     */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        assertTrue(Host.runUntil(a, () -> view("ListViewRight") != null && count("ListViewRight") > 0, 20000));
    }

    private View view(String id) {
        return Host.find(a, id);
    }

    /**
     * Asserts the view took the click, then gives the looper 100 ms so handlers and background
     * replies can land.
     */
    private void tap(String id) throws Exception {
        assertTrue(id, view(id).performClick());
        Host.run(a, 100);
    }

    /**
     * getChildAt counts from the first visible row, so row 5 with first visible 2 is child 3; the
     * row number also serves as the id passed.
     */
    private void tap(String id, int row) throws Exception {
        AdapterView<?> list = (AdapterView<?>) view(id);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        Host.run(a, 100);
    }

    private int count(String id) {
        return ((AdapterView<?>) view(id)).getCount();
    }

    /** The text of that row's TextTitle. */
    private String row(String id, int row) {
        // getView with no convertView inflates a fresh row, so rows off screen can be read too.
        View v = ((AdapterView<?>) view(id)).getAdapter().getView(row, null, null);
        return ((TextView) v.findViewById(R.id.TextTitle)).getText().toString();
    }

    /**
     * Host.requests is a synchronized list, so streaming it needs its lock held by hand; the first
     * recorded URI starting with path is returned, or null.
     */
    private String request(String path) {
        synchronized (Host.requests) {
            return Host.requests.stream().filter(r -> r.startsWith(path)).findFirst().orElse(null);
        }
    }

    @Test
    public void gameListComesFromTheSignedReplyInSevenTabsAndIsCached() throws Exception {
        open();
        String url = request("/shentu/AgentList.do?game=1&unixtime=");
        // The sign is checked as the uppercase hex MD5 of the unixtime text followed by the key
        // k9, padded to 32 digits.
        String time = url.replaceAll(".*unixtime=(\\d+)&sign=.*", "$1");
        String sign = String.format("%032X", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest((time + "k9").getBytes(StandardCharsets.UTF_8))));
        assertTrue(url, url.endsWith("&sign=" + sign));

        // tabs[i] pairs with games[i], the game expected first in that tab; null means the first
        // row is not checked.
        assertEquals(7, count("ListViewCenter"));
        String[] tabs = {"火爆开区", "即将开区", "刚刚开区", "今日即将开区", "今日已开区", "未来开区", "历史开区"};
        String[] games = {"甲服", "乙服", "丙服", null, null, "丁服", "戊服"};
        int shown = 0;
        for (int i = 0; i < 7; i++) {
            assertEquals(tabs[i], row("ListViewCenter", i));
            tap("ListViewCenter", i);
            shown += count("ListViewRight");
            if (games[i] != null) {
                assertEquals(games[i], row("ListViewRight", 0));
            }
        }
        // The rows of all seven tabs add up to five, one for each item before 己服.
        assertEquals("己服 and what follows it are lost", 5, shown);
        // The decoded list is also written to AgentList's cache file, checked to hold the last
        // parsed game.
        assertTrue(new String(Files.readAllBytes(new File(AgentList.getInstance().getPath()).toPath()), "UTF-8").contains("戊服"));
    }

    @Test
    public void tabsFollowTheLocalDayWhereTheDateIsNotUtcsAndTakeManyGamesOfOneStartTime() throws Exception {
        // The default zone is saved and put back in finally, since setDefault is JVM-wide and
        // would leak into later tests.
        TimeZone zone = TimeZone.getDefault();
        // a zone whose date now differs from UTC's: UTC+14 from 10:00 UTC, else UTC-12
        TimeZone.setDefault(TimeZone.getTimeZone(System.currentTimeMillis() % 86400000L >= 36000000L ? "Pacific/Kiritimati" : "Etc/GMT+12"));
        try {
            // noon is 12:00 on the next local date, minutes kept from now; 明日服 opens then.
            Calendar noon = Calendar.getInstance();
            noon.add(Calendar.DATE, 1);
            noon.set(Calendar.HOUR_OF_DAY, 12);
            StringBuilder xml = new StringBuilder("<list>" + item(1, "甲服", -10, "1") + item(2, "今晚服", 90, "0")
                    + item(3, "明日服", (int) ((noon.getTimeInMillis() - System.currentTimeMillis()) / 60000), "0"));
            // 32 games in each of two tabs, opening on three days in turn
            for (int i = 0; i < 32; i++) {
                // 后i opens 2, 3 or 4 days ahead and 前i 4, 3 or 2 days back as i%3 cycles, giving
                // 32 of each.
                xml.append(item(10 + i, "后" + i, (2 + i % 3) * 1440, "0")).append(item(50 + i, "前" + i, (i % 3 - 4) * 1440, "0"));
            }
            Host.reply("/shentu/AgentList.do", "{\"data\":\"" + URLEncoder.encode(xml + "</list>", "UTF-8") + "\"}");
            open();
            // Tab 3 holds only 今晚服, as 明日服 falls on the next local date.
            tap("ListViewCenter", 3);
            assertEquals(1, count("ListViewRight"));
            assertEquals("今晚服", row("ListViewRight", 0));
            tap("ListViewCenter", 5);
            // The future tab holds the 32 后 games plus 明日服, which opens soonest and leads.
            assertEquals(33, count("ListViewRight"));
            assertEquals("明日服", row("ListViewRight", 0));
            tap("ListViewCenter", 6);
            assertEquals(32, count("ListViewRight"));
            // The history tab holds the 32 前 games, led by 前2, the lowest-numbered of those opened
            // two days back.
            assertEquals("前2", row("ListViewRight", 0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void recentGamesShowAndTheStarTogglesASavedFavourite() throws Exception {
        // Written before open(), this recent-login file puts 丙服, GroupID 3, in the recent group
        // without any login.
        Files.write(new File(RecentLoginAgentList.getInstance().getPath()).toPath(),
                "<root><item GroupID=\"3\" GroupName=\"丙服\"/></root>".getBytes(StandardCharsets.UTF_8));
        open();
        // As the asserts read it, group 0 holds the recent games and group 1 the favourites.
        ExpandableListView groups = (ExpandableListView) view("ExpandableListViewServer");
        assertEquals("丙服", groups.getExpandableListAdapter().getChild(0, 0));

        // Tab 6 is history, whose only game is 戊服; its row's ImageStar marks it a favourite.
        tap("ListViewCenter", 6);
        ((AdapterView<?>) view("ListViewRight")).getChildAt(0).findViewById(R.id.ImageStar).performClick();
        Host.run(a, 100);
        assertEquals("戊服", groups.getExpandableListAdapter().getChild(1, 0));
        // back on the screen, the tab, its games, the recent and the favourite games show again
        controller.pause().stop().restart().resume();
        Host.run(a, 300);
        assertEquals("戊服", row("ListViewRight", 0));
        assertEquals("丙服", groups.getExpandableListAdapter().getChild(0, 0));
        assertEquals("戊服", groups.getExpandableListAdapter().getChild(1, 0));
        // The FavoriteAgentList singleton is cleared by reflection and reparsed, so the asserts
        // read the saved file rather than the list in memory.
        Field instance = FavoriteAgentList.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FavoriteAgentList.getInstance().parseXml();
        // 戊服 was saved with ID 5, and its AbleNew of 1 reads back as isNew true.
        assertEquals("5", FavoriteAgentList.getInstance().getArrayList().get(0).getID());
        assertTrue(FavoriteAgentList.getInstance().getArrayList().get(0).getIsNew());

        ((AdapterView<?>) view("ListViewRight")).getChildAt(0).findViewById(R.id.ImageStar).performClick();
        Host.run(a, 100);
        // A second star tap empties group 1 and drops 戊服 from the saved file.
        assertEquals(0, groups.getExpandableListAdapter().getChildrenCount(1));
        assertFalse(new String(Files.readAllBytes(new File(FavoriteAgentList.getInstance().getPath()).toPath()), "UTF-8").contains("戊服"));
    }

    @Test
    public void startFromTheMultiListUpdatesResourcesAndRecordsTheRecentGame() throws Exception {
        open();
        // Row 0 of the first tab is 甲服; picking it requests the OEM list and shows the user
        // agreement.
        tap("ListViewRight", 0);
        assertTrue(Host.runUntil(a, () -> view("BtnAcceptUserProtocol") != null, 10000));
        // The "?" in the prefix shows the OEM list is fetched with a query string appended.
        assertNotNull(request("/shentu/OemServerList.xml?"));
        assertEquals("欢迎使用本游戏。进入游戏即表示您同意遵守本游戏的各项规则，并对自己的账号安全负责。", ((TextView) view("TextUserAgreement")).getText().toString());
        tap("BtnAcceptUserProtocol");

        // Back returns to the seven tabs; picking the game again, the wait is for its two-entry
        // server list.
        tap("BtnBack");
        assertEquals(7, count("ListViewCenter"));
        tap("ListViewRight", 0);
        assertTrue(Host.runUntil(a, () -> view("ListViewLeft") != null && count("ListViewLeft") == 2, 10000));
        // Region order is not fixed, so the row titled 神途一区 is picked wherever it sits.
        tap("ListViewLeft", row("ListViewLeft", 0).equals("神途一区") ? 0 : 1);
        assertEquals("龙城", row("ListViewCenter", 0));
        assertEquals("雷霆", row("ListViewCenter", 1));
        tap("ListViewCenter", 0);
        ((CheckBox) view("CheckBoxUserProtocol3")).setChecked(false);
        tap("BtnStartGame");
        assertEquals("请勾选同意下方的服务协议, 才可进入游戏哦", ShadowToast.getTextOfLatestToast());
        assertNull(request("/official/UpdateInfo.xml"));

        ((CheckBox) view("CheckBoxUserProtocol3")).setChecked(true);
        tap("BtnStartGame");
        // With the box checked, Start requests UpdateInfo.xml and a dialog with BtnOk appears.
        assertTrue(Host.runUntil(a, () -> view("BtnOk") != null, 15000));
        assertNotNull(request("/official/UpdateInfo.xml?"));
        tap("BtnOk");
        // getNextStartedActivity consumes each intent, so every poll looks at the next one until
        // AppActivity's turns up.
        assertTrue(Host.runUntil(a, () -> {
            Intent started = shadowOf(a).getNextStartedActivity();
            return started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(AppActivity.class.getName());
        }, 15000));
        // Starting the game writes 甲服 to the recent-login file.
        assertTrue(new String(Files.readAllBytes(new File(RecentLoginAgentList.getInstance().getPath()).toPath()), "UTF-8").contains("甲服"));
    }
}

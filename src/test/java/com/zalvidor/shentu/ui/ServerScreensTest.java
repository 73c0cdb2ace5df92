/*
 * Drives each server selection screen of MainActivity under Robolectric through the groupstyle of
 * a server list that the test builds. open() builds that list in GB2312, puts it among Host's
 * replies for the list path, writes a recent-server file into the writable path, then launches the
 * activity and waits for BtnStartGame. The helpers find views through Host.find by their id names:
 * tap clicks a view or a row of an AdapterView, swipe sends a drag to the group pager and
 * tapScreen sends touch downs to the activity, each followed by a short Host.run. Results are read
 * from the server GlobalStatus holds as chosen, adapter counts, view texts and visibility, toasts,
 * the clipboard and the paths Host logged as requested.
 */
package com.zalvidor.shentu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selreria.base.util.ScreenUtil;
import com.zalvidor.shentu.Host;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

/** The single-mode server screens, each opened by the groupstyle of the served OEM list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ServerScreensTest {
    /**
     * Kept by open() for the lifecycle steps of the tests; a is the activity it built.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.serve();
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    /**
     * Serves an OEM list of that groupstyle (group 1 "一区": servers 101-109, 101 new and
     * recommended, 102 hot; group 2 "二区": 201 stopped; "三区" empty; test server 901), writes the recent
     * servers (id:name pairs) and opens MainActivity until the screen shows.
     */
    private void open(String style, String config, String... recent) throws Exception {
        // The notice and zoneplan attributes are URL-encoded, so the screens that show them must
        // decode them; the update URLs in the config point at the loopback host.
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"GB2312\"?><serverlist><config><groupstyle>")
                .append(style).append("</groupstyle><officialupinfo>http://127.0.0.1:18765/official/UpdateInfo.xml"
                + "</officialupinfo><updateserver>http://127.0.0.1:18765/extra</updateserver>").append(config)
                .append("</config><groups><group id=\"1\" GroupLocation=\"1\" notice=\"").append(URLEncoder.encode("一区公告", "UTF-8"))
                .append("\" zoneplan=\"").append(URLEncoder.encode("<b>开区</b>", "UTF-8"))
                .append("\"><name>一区</name></group><group id=\"2\" GroupLocation=\"1\"><name>二区</name></group>"
                + "<group id=\"3\" GroupLocation=\"1\"><name>三区</name></group></groups>"
                + "<ip id=\"1\">127.0.0.1:7001</ip><serverlistv2>");
        for (int i = 1; i <= 9; i++) {
            s.append(server(100 + i, 1, i == 1 ? "new,recomend" : i == 2 ? "hot" : ""));
        }
        // 201 alone is in group 2, flagged stop, and 901 alone is in serverlistfortest, shown only
        // through the hidden test-server switch.
        s.append(server(201, 2, "stop")).append("</serverlistv2><serverlistfortest>").append(server(901, 1, ""))
                .append("</serverlistfortest></serverlist>");
        Host.replies.put("/shentu/OemServerList.xml", s.toString().getBytes("GB2312"));
        StringBuilder items = new StringBuilder("<root><group>");
        for (String r : recent) {
            // Each recent entry is split on its colon into ServerID and ServerName; the other
            // attributes stay empty and Res is resource2.
            items.append("<item GameID=\"\" GroupName=\"\" StartTime=\"\" GroupDir=\"\" OEMUrl=\"\" ServerID=\"").append(r.split(":")[0]).append("\" ServerName=\"")
                    .append(r.split(":")[1]).append("\" Res=\"resource2\"/>");
        }
        // Written before the activity is built, so its start reads these recent servers.
        try (FileOutputStream out = new FileOutputStream(new File(MainApplication.getInstance().getWritablePath(),
                "RecentLoginServerList.xml"))) {
            out.write(items.append("</group></root>").toString().getBytes("UTF-8"));
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        // The screen counts as shown once BtnStartGame exists; the extra run lets its lists fill.
        assertTrue(Host.runUntil(a, () -> Host.find(a, "BtnStartGame") != null, 20000));
        Host.run(a, 300);
    }

    /**
     * res is resource plus group + 1: group 1 servers get resource2 and 201 gets resource3, as the
     * style 1 test reads back.
     */
    private static String server(int id, int group, String flag) {
        return "<server realareaid=\"" + id + "\" ip=\"1\" groupid=\"" + group + "\" res=\"resource"
                + (group + 1) + "\" flag=\"" + flag + "\">区" + id + "</server>";
    }

    private View view(String id) {
        return Host.find(a, id);
    }

    private void tap(String id) throws Exception {
        // performClick returns false when the view has no click listener, and the id then names
        // the failure.
        assertTrue(id, view(id).performClick());
        Host.run(a, 100);
    }

    /** Taps that row of a list or grid the given times in quick succession. */
    private void tap(String id, int row, int... times) throws Exception {
        AdapterView<?> list = (AdapterView<?>) view(id);
        // With no times given, the row is clicked once.
        for (int i = 0; i < (times.length > 0 ? times[0] : 1); i++) {
            // getChildAt takes an index among laid-out children, so the first visible position is
            // taken off; the row goes in as both position and id.
            list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        }
        Host.run(a, 100);
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A swipe to the next page of the grid pager. */
    private void swipe() throws Exception {
        View pager = view("VpServerGroupList");
        // Down at x 600, then move and up at x 300 within 20 ms: a quick leftward drag of 300
        // pixels that turns the pager forward.
        pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 100, 0));
        pager.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 100, 0));
        pager.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 100, 0));
        Host.run(a, 100);
    }

    /** Taps the activity's background, as the hidden test-server switch counts them. */
    private void tapScreen(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            // Only downs are sent, each at (10, 10); the tests send five in a row to flip the
            // switch.
            a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        Host.run(a, 100);
    }

    private int count(String id) {
        return ((AdapterView<?>) view(id)).getCount();
    }

    private String row(String id, int row) {
        // row is an index among laid-out children, not an adapter position.
        return ((TextView) ((AdapterView<?>) view(id)).getChildAt(row).findViewById(R.id.TextTitle)).getText().toString();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String clip() {
        // The copy buttons put their text as the first item of the primary clip.
        return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private boolean requested(String path) {
        // A prefix match, so a path matches with any query string, e.g. /gameserverapi.do matches
        // its getmergetoserverid request.
        return Host.requests.stream().anyMatch(r -> r.startsWith(path));
    }

    @Test
    public void style1ColumnsOfRecentGroupsAndServers() throws Exception {
        // Server 999 is not in the served list, yet as the first recent one it is chosen at start.
        open("1", "<qq>10001</qq><wx>kefu</wx><mainurl>http://x/</mainurl>", "999:旧区", "102:区102");
        assertEquals(2, count("LvLeft"));
        assertEquals(999, GlobalStatus.sServerID);
        tap("LvLeft", 1);
        assertEquals(102, GlobalStatus.sServerID);
        assertEquals("区102", GlobalStatus.sServerName);
        // Group 1's nine servers fill LvRight.
        assertEquals(9, count("LvRight"));
        // Group 2, at row 1, holds only 201, which becomes chosen and sets resource3 and an extra
        // path ending in its id.
        tap("LvCenter", 1);
        assertEquals(1, count("LvRight"));
        assertEquals(201, GlobalStatus.sServerID);
        assertEquals("resource3", GlobalStatus.sResourceType);
        assertTrue(GlobalStatus.sExtraPath.endsWith("/Resource3D/Extra/201"));
        tap("LvCenter", 0);
        tap("LvRight", 2);
        // Back on group 1, row 2 is 103.
        assertEquals(103, GlobalStatus.sServerID);
        tap("LvCenter", 1);
        // Four quick taps on group 1 show the test servers, where 901 alone is listed and chosen.
        tap("LvCenter", 0, 4);
        assertEquals(1, count("LvRight"));
        assertEquals(901, GlobalStatus.sServerID);

        tap("BtnContact");
        assertEquals("10001", text("TextQQ"));
        tap("BtnAddQQ");
        // BtnAddQQ starts an activity for a chat URI built from the configured number.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", shadowOf(a).getNextStartedActivity().getDataString());
        tap("BtnCopyWebsite");
        assertEquals("http://x/", clip());
        tap("BtnCopyWx");
        assertEquals("kefu", clip());
        // a list parsed again drops the test servers of the last one
        OEMServerList.getInstance().parseXML(new ByteArrayInputStream("<serverlist/>".getBytes()));
        assertNull(OEMServerList.getInstance().getServerById(901));
    }

    @Test
    public void style2NoticeBadgesAndRecentGrid() throws Exception {
        open("2", "<notice>新公告</notice>", "999:旧区", "102:区102", "103:区103", "104:区104");
        // The select area stays hidden until the agreement is accepted and the notice, configured
        // here, is closed.
        assertEquals(View.INVISIBLE, view("RLSelectServer").getVisibility());
        tap("BtnAcceptUserProtocol");
        assertEquals(View.VISIBLE, view("LayoutNotice").getVisibility());
        assertEquals("新公告", text("TextNotice"));
        tap("BtnCloseNotice");
        assertEquals(View.INVISIBLE, view("LayoutNotice").getVisibility());
        assertEquals(View.VISIBLE, view("RLSelectServer").getVisibility());
        // the recent grid leaves out the server the list no longer holds, and shows three others
        assertEquals(3, count("GvTop"));
        // The first of the three shown is chosen.
        assertEquals(102, GlobalStatus.sServerID);
        tap("GvTop", 1);
        assertEquals(103, GlobalStatus.sServerID);
        // Row 0 of GvBottom is 101, flagged new and recomend; row 1 is 102, flagged hot only, so
        // its new badge stays hidden.
        View first = ((AdapterView<?>) view("GvBottom")).getChildAt(0);
        View second = ((AdapterView<?>) view("GvBottom")).getChildAt(1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.ImageIsNew).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ImageIsRecommand).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.ImageIsNew).getVisibility());
        // Group 2, at row 1, holds 201 alone.
        tap("LvServerGroup", 1);
        assertEquals(1, count("GvBottom"));
        assertEquals(201, GlobalStatus.sServerID);
        // Five background taps show the test server 901 and choose it.
        tapScreen(5);
        assertEquals(901, GlobalStatus.sServerID);
        // back on the screen, the closed notice is remembered
        controller.pause().stop().restart().resume();
        Host.run(a, 300);
        assertEquals(View.VISIBLE, view("RLSelectServer").getVisibility());
        assertEquals(View.INVISIBLE, view("LayoutNotice").getVisibility());
        // The notice can still be opened with BtnNotice, and the contact panel with BtnContactUs.
        tap("BtnNotice");
        assertEquals(View.VISIBLE, view("LayoutNotice").getVisibility());
        tap("BtnContactUs");
        assertTrue(view("TextQQ").isShown());
    }

    @Test
    public void style3EditionsMarqueeAndRecent() throws Exception {
        open("3", "", "999:旧区", "102:区102");
        // The screen opens on the recent servers; 999 is left out, leaving 102.
        assertEquals(1, count("GvServer"));
        assertEquals(102, GlobalStatus.sServerID);
        assertEquals("最近登录", text("TvNotice"));
        // While only recent servers are shown, Btn0 asks for an edition first.
        tap("Btn0");
        assertEquals("请先选择版本", toast());
        // LvLeftBottom row 0 picks group 1, whose nine servers replace the recent one and whose
        // first is chosen.
        tap("LvLeftBottom", 0);
        assertEquals("一区", text("TvNotice"));
        assertEquals(9, count("GvServer"));
        assertEquals(101, GlobalStatus.sServerID);
        // The tip on Btn0 shows until Btn0 is opened; the content is the group's zoneplan, decoded
        // and with its bold tags gone.
        assertEquals(View.VISIBLE, view("imageTip0").getVisibility());
        assertEquals(View.INVISIBLE, view("imageTip1").getVisibility());
        tap("Btn0");
        assertEquals("开合区计划", text("textTitle"));
        assertEquals("开区", text("textContent"));
        assertEquals(View.INVISIBLE, view("imageTip0").getVisibility());
        tap("GvServer", 2);
        assertEquals(103, GlobalStatus.sServerID);
        // BtnRecentLogin brings back the one recent server, chosen by its row.
        tap("BtnRecentLogin");
        assertEquals(1, count("GvServer"));
        tap("GvServer", 0);
        assertEquals(102, GlobalStatus.sServerID);
        // Five background taps show the test list, 901 alone.
        tapScreen(5);
        assertEquals(1, count("GvServer"));
        assertEquals(901, GlobalStatus.sServerID);
        tap("Btn4");
        assertTrue(view("TextQQ").isShown());
    }

    /**
     * Contact values for the paged screens, plus groupstyledata keyed by style, here setting
     * server_list_column for style 5 only.
     */
    private static final String CONTACTS = "<qq>10001</qq><wx>kefu</wx><mainurl>http://x/</mainurl>"
            + "<groupstyledata>{\"5\":{\"server_list_column\":\"2\"}}</groupstyledata>";

    /** Styles 5 and 6: the paged grids of groups, servers and recent servers, contents and contacts. */
    private void pagedScreen(String style) throws Exception {
        // Recent servers: 999, which is not served, 901 from the test list, and 102.
        open(style, CONTACTS, "999:旧区", "901:区901", "102:区102");
        // The grid first shows the three groups.
        assertEquals(3, count("GvServerGroup"));
        tap("GvServerGroup", 0);
        assertEquals("一区", text("TvServerGroup"));
        // Group 1's first page holds eight of its nine servers; the swipe leaves 109 alone on the
        // next page.
        assertEquals(8, count("GvServerGroup"));
        tap("GvServerGroup", 2);
        assertEquals(103, GlobalStatus.sServerID);
        assertEquals("区103", text("TvServer"));
        swipe();
        assertEquals(1, count("GvServerGroup"));
        tap("GvServerGroup", 0);
        assertEquals(109, GlobalStatus.sServerID);
        // the group pages start again at the first page
        tap("BtnBack");
        tap("GvServerGroup", 1);
        assertEquals("二区", text("TvServerGroup"));
        // Group 2 shows 201 on its first page.
        assertEquals("区201", row("GvServerGroup", 0));
        tap("BtnBack");
        tap("GvServerGroup", 0);
        // Btn1 shows the group's notice and Btn2 its zoneplan, both URL-decoded, the zoneplan
        // without its tags.
        tap("Btn1");
        assertEquals(View.VISIBLE, view("RLEditionInfo").getVisibility());
        assertEquals("一区公告", text("TvContent"));
        tap("Btn2");
        assertEquals("开区", text("TvContent"));
        tap("BtnContact");
        assertEquals(View.VISIBLE, view("RLContact").getVisibility());
        assertEquals("10001", text("QQContent"));
        assertEquals("kefu", text("WXContent"));
        assertEquals("http://x/", text("WebContent"));
        tap("BtnCloseEdition");
        // Five taps show the test list, 901 alone; five more follow before the recent list is
        // opened.
        tapScreen(5);
        assertEquals(1, count("GvServerGroup"));
        assertEquals("区901", row("GvServerGroup", 0));
        tapScreen(5);
        // recent servers of either list are shown, the others left out
        tap("BtnLoginList");
        // Opening the recent list clears the chosen server to 0; row 1 is then 102.
        assertEquals(0, GlobalStatus.sServerID);
        assertEquals(2, count("GvServerGroup"));
        tap("GvServerGroup", 1);
        assertEquals(102, GlobalStatus.sServerID);
    }

    @Test
    public void style5() throws Exception {
        pagedScreen("5");
        // Button widths follow the design: 103 and 124 design pixels times the real width over
        // 1280, truncated to int.
        assertEquals((int) (103.0 * ScreenUtil.sRealPixelWidth / 1280), view("Btn1").getLayoutParams().width);
        assertEquals((int) (124.0 * ScreenUtil.sRealPixelWidth / 1280), view("BtnBack").getLayoutParams().width);
    }

    @Test
    public void style6() throws Exception {
        pagedScreen("6");
        CheckBox agreed = (CheckBox) view("CbUserProtocol");
        // With the box unchecked, start is refused with a toast.
        agreed.setChecked(false);
        tap("BtnStartGame");
        assertEquals("请勾选同意下方的服务协议, 才可进入游戏哦", toast());
        agreed.setChecked(true);
        // a group picked again leaves no server chosen
        tap("BtnBack");
        tap("GvServerGroup", 0);
        tap("BtnStartGame");
        assertEquals("请先选择一个游戏版本", toast());
        // Row 0 of group 1 is 101; once it is chosen, start passes every check and fetches the
        // official update info.
        tap("GvServerGroup", 0);
        assertEquals(101, GlobalStatus.sServerID);
        tap("BtnStartGame");
        assertTrue(Host.runUntil(a, () -> requested("/official/UpdateInfo.xml"), 10000));
    }

    /** Start through style 1: the agreement, the chosen server, the merged-server lookup. */
    @Test
    public void startChecksAndServiceCentreValues() throws Exception {
        // abc is not a number and there is no wx or mainurl, so each contact button below answers
        // with a toast; the recent servers 999 and 998 are both missing from the list.
        open("1", "<qq>abc</qq>", "999:旧区", "998:旧区2");
        assertEquals("用户服务协议", text("TvProtocolTitle"));
        tap("BtnStartGame");
        assertEquals("请勾选同意下方的服务协议, 才可进入游戏哦", toast());
        tap("BtnAcceptUserProtocol");
        // Accepting stores the choice and ticks the box.
        assertTrue(SharedPreference.getInstance().getAccptUserProtocol(a));
        assertTrue(((CheckBox) view("CbUserProtocol")).isChecked());
        // Opened again from TvUserProtocol, the panel shows 确定 on the accept button and hides its
        // close button.
        tap("TvUserProtocol");
        assertEquals("确定", text("BtnAcceptUserProtocol"));
        assertEquals(View.INVISIBLE, view("BtnCloseProtocol").getVisibility());
        tap("BtnAcceptUserProtocol");
        // Group 3 is empty, so no server is chosen and start asks for one.
        tap("LvCenter", 2);
        tap("BtnStartGame");
        assertEquals("请先选择一个游戏版本", toast());
        tap("BtnContact");
        tap("BtnAddQQ");
        assertEquals("QQ格式不对", toast());
        tap("BtnCopyWebsite");
        assertEquals("网站地址为空", toast());
        tap("BtnCopyWx");
        assertEquals("没有微信公众号", toast());
        tap("BtnCloseContactUs");

        // a lookup that fails is no merge: the recent server stays
        Host.reply("/gameserverapi.do", null);
        tap("LvLeft", 0);
        tap("BtnStartGame");
        assertTrue(Host.runUntil(a, () -> view("TvContent") != null, 5000));
        assertEquals("当前网络不稳定, 请检查您的网络设置", text("TvContent"));
        // Both recent entries are kept.
        assertEquals(2, RecentLoginServerList.getInstance().getArrayList().size());
        tap("BtnOk");
        // State 0 reads as merged with no target given: the alert asks for a new pick, and 999
        // leaves the recent list.
        Host.reply("/gameserverapi.do", "{\"state\":\"0\"}");
        tap("BtnStartGame");
        assertTrue(Host.runUntil(a, () -> view("TvContent") != null, 5000));
        assertEquals("该区已经被合并至其他区, 请在右侧服务器列表重新选区", text("TvContent"));
        // 999 is looked up by its id with the getmergetoserverid action.
        assertTrue(requested("/gameserverapi.do?mod=gameserverapi&act=getmergetoserverid&GameServerID=999"));
        assertEquals(1, RecentLoginServerList.getInstance().getArrayList().size());
        tap("BtnOk");
        // State 1 with mergetoserverid 101: 998, now first in the recent list, is started as 101.
        Host.reply("/gameserverapi.do", "{\"state\":\"1\",\"mergetoserverid\":\"101\"}");
        tap("LvLeft", 0);
        assertEquals(998, GlobalStatus.sServerID);
        tap("BtnStartGame");
        assertTrue(Host.runUntil(a, () -> requested("/official/UpdateInfo.xml"), 10000));
        assertEquals(101, GlobalStatus.sServerID);
    }

    @Test
    public void privacyPolicyAndRefusedAgreement() throws Exception {
        // No config values and no recent servers.
        open("1", "");
        tap("TvPrivate");
        assertEquals("隐私政策", text("TvProtocolTitle"));
        // The privacy text comes from Config.
        assertEquals(com.zalvidor.shentu.db.Config.getInstance().getPrivacy(), text("TextUserAgreement"));
        // Closing the agreement counts as refusing it; the confirm alert's BtnCancel carries the
        // confirm text and quits.
        tap("BtnCloseProtocol");
        assertEquals("您确定要拒绝用户协议吗? 拒绝后将直接退出客户端, 无法进入游戏哦", text("TvContent"));
        assertEquals("确  认", text("BtnCancel"));
        tap("BtnCancel");
        assertTrue(a.isFinishing());
    }
}

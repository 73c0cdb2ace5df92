/*
 * Drives a landscape server-picker screen that moves between four states: a paged grid of server
 * groups, a paged grid of one group's servers, a grid of recently used servers, and a text panel
 * for a group's notice, edition content or contact details. Each of the three list states flattens
 * its data into a list of names and passes it to initViewPager, which splits the names into
 * GridView pages of pageSize items inside one ViewPager. A tap on a grid cell is mapped back to an
 * absolute index and handed to the select method for the current state. That method writes the
 * chosen server into the static GlobalStatus fields and asks DataManager and DownloadManager to
 * follow the change. showPage is the single place that switches state: it records the previous
 * state in lastPage and sets which panels and buttons are visible. onStart must run initView,
 * which sizes views and wires listeners, before updateUI fills data, since updateUI relies on
 * viewPager being set.
 */
package com.zalvidor.shentu.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selreria.base.util.ScreenUtil;
import com.selreria.base.util.UIUtil;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.adapter.CommonGridViewAdapter;
import com.zalvidor.shentu.ui.widget.STPager;
import com.zalvidor.shentu.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in curPage and lastPage, and paging state lives in curViewPage, pageSize and
 * totalPage. Every layout lookup goes through activity.findViewById, so these methods act on views
 * already attached to the hosting activity, not on the view returned from onCreateView.
 */
public class STServerListStyle5Fragment extends STBaseFragment {
    //页面
    final private int SERVER_GROUP_LIST_PAGE = 0;
    /**
     * The four page constants are the only values curPage takes after the first showPage.
     * showPage, updateTips and changeServerGroupAndLoginBtnStatus all branch on them.
     */
    final private int SERVER_LIST_PAGE = 1;
    final private int LOGIN_SERVER_LIST_PAGE = 2;
    final private int SERVER_GROUP_CONTENT_PAGE = 3;
    /**
     * The three drawable-name arrays line up with edition buttons Btn1 to Btn5, so button i reads
     * element i - 1 and each array needs exactly five entries.
     */
    final private String[] EDITION_IMAGES = {"st_image_144", "st_image_145", "st_image_146", "st_image_147", "st_image_148"};
    final private String[] EDITION_BTN_SELECT_IMAGES = {"st_image_132", "st_image_134", "st_image_136", "st_image_138", "st_image_140"};
    final private String[] EDITION_BTN_IMAGES = {"st_image_131", "st_image_133", "st_image_135", "st_image_137", "st_image_139"};
    /**
     * Both tip texts are shown in TvServer. The same literals also appear inline in several click
     * handlers.
     */
    private final String TOP_TIP_RIGHT_SELECT_EDITION = "请先选择要玩的版本";
    private final String TOP_TIP_RIGHT_SELECT_SERVER = "请先选择要进入的区服";
    //ui
    private ViewPager viewPager;
    //data
    private int selectServerGroupIndex = 0;
    /**
     * Stays null when no group has been picked or the picked index was out of range. The edition
     * buttons then show empty content.
     */
    private ServerGroup selectedServerGroup;
    /**
     * Holds HTML or plain text for the content panel and is set just before changeEditionBtnStatus
     * renders it. A null value from the group is rendered as an empty string.
     */
    private String serverGroupContent = "";
    /**
     * Starts at -1 so that the first showPage moves -1 into lastPage and holds no real page.
     */
    private int curPage = -1;
    //上一页
    private int lastPage = -2;
    //每页GridView列
    private int gvColumns = 3;
    //总页数
    private int totalPage = 0;
    //每页大小
    private int pageSize = 12;
    //当前页
    private int curViewPage = 0;
    private List<String> pageData = new ArrayList<>();
    //页
    private List<View> pageViews = new ArrayList<>();
    //页适配器
    private STPager pagerAdapter = new STPager(pageViews);
    //GridView适配器
    private CommonGridViewAdapter serverGroupListAdapter;
    /**
     * Only read inside null checks in selectServer and selectRecentLoginServer. The per-page
     * adapters in gvAdapterList are the ones attached to the grids.
     */
    private CommonGridViewAdapter serverListAdapter;
    private CommonGridViewAdapter loginListAdapter;
    /**
     * Holds one adapter per ViewPager page in page order, so index i matches ViewPager position i.
     * updateGvAdapterStatus depends on that match.
     */
    private List<CommonGridViewAdapter> gvAdapterList = new ArrayList<>();
    //指示器
    private List<ImageView> ivIndicators = new ArrayList<>();
    //开始游戏动画
    private AnimationDrawable startGameAnim;
    /**
     * Kept so the looping frame animation started in setStartGameVisible can be checked with
     * isRunning on later calls.
     */
    private AnimationDrawable dragonEyeAnim;

    /**
     * The Android framework recreates fragments through a public no-argument constructor, so this
     * one must stay.
     */
    public STServerListStyle5Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // Passing false for attachToRoot lets the fragment machinery add the view itself. Passing
        // true would add it twice.
        View rootView = inflater.inflate(UIUtil.getLayoutId(getContext(), "st_fragment_single_server_list5"), root, false);
        // The listener lives on MainActivity and sees every touch on the activity, not only
        // touches on this fragment's views.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).registerSTTouchListener(new STTouchListener() {
                @Override
                public void onTouchEvent(MotionEvent event) {
                    // Counts quick taps: a gap of 1500 ms or more starts a new run at 1, and
                    // shorter gaps add to the run. Example: taps at 0, 400, 800, 1200 and 1600 ms
                    // reach a count of 5 and trigger the toggle. With a 1600 ms pause before the
                    // fifth tap, the count restarts at 1.
                    long curTime = System.currentTimeMillis();
                    // The touchTime != 0 test makes the first tap after a reset take the increment
                    // branch, which raises touchCount from 0 to 1.
                    if (curTime - touchTime >= 1500 && touchTime != 0) {
                        touchCount = 1;
                        touchTime = curTime;
                    } else {
                        touchCount++;
                        touchTime = curTime;
                    }
                    // Both counters are reset before the page check. A fifth tap on a page that
                    // ignores the gesture still uses up the run.
                    if (touchCount >= 5) {
                        touchCount = 0;
                        touchTime = 0;
                        // Only the server list reacts. The group list and the recent list ignore
                        // the gesture, and so does the content page, since no branch covers it.
                        if (curPage == SERVER_GROUP_LIST_PAGE || curPage == LOGIN_SERVER_LIST_PAGE) {
                            return;
                        } else if (curPage == SERVER_LIST_PAGE) {
                            //交换显示内外网服务器
                            boolean showTestServer = OEMServerList.getInstance().getShowTestServer();
                            OEMServerList.getInstance().setShowTestServer(!showTestServer);
                            // Rebuilding the list through the flipped OEMServerList flag makes the
                            // grid show the other set of servers for the same
                            // selectServerGroupIndex. The grid returns to page 0.
                            refreshServerList();
                        }
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onStart() {
        // Runs on every start, so layout sizing, click listeners and the pager's page listener are
        // set up again each time. Showing the group list again through updateUI resets the screen
        // state.
        super.onStart();
        initView();
        updateUI();
    }

    /**
     * Scales a size given for a 720-pixel-high design to the real screen height. Example: 180 on a
     * 1080-pixel-high screen gives 180 * 1080 / 720 = 270, truncated toward zero. Horizontal
     * margins also use this height-based factor.
     */
    private int scaleSize(int size) {
        return (int) ((float) size * ScreenUtil.sRealPixelHeight / 720.0f);
    }

    /**
     * Width-based counterpart for a 1280-pixel-wide design. Example: 152 on a 1920-pixel-wide
     * screen gives 152 * 1920 / 1280 = 228. Only the dragon-eye right margin uses it.
     */
    private int scaleWidthSize(int size) {
        return (int) ((float) size * ScreenUtil.sRealPixelWidth / 1280.0f);
    }

    /**
     * Sizes the top bar and its buttons in design units through UIUtil. The margins go through
     * scaleSize, which turns them into pixels.
     */
    private void initTopView() {
        //顶部
        RelativeLayout layoutTop = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainTop"));
        UIUtil.setVisibleSize(layoutTop, 1280, 105);
        RelativeLayout.LayoutParams layoutTopParams = (RelativeLayout.LayoutParams) layoutTop.getLayoutParams();
        layoutTopParams.rightMargin = scaleSize(180);
        layoutTop.setLayoutParams(layoutTopParams);
        //顶部切换
        RelativeLayout layoutTopRl = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainTopRl"));
        RelativeLayout.LayoutParams layoutTopRlParams = (RelativeLayout.LayoutParams) layoutTopRl.getLayoutParams();
        layoutTopRlParams.leftMargin = scaleSize(29);
        layoutTopRlParams.topMargin = scaleSize(16);
        layoutTopRl.setLayoutParams(layoutTopRlParams);
        // The five edition buttons are found by building the view id names Btn1 to Btn5. The other
        // loops over these buttons use the same 1-to-5 range.
        for (int i = 1; i <= 5; i++) {
            Button btn = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            UIUtil.setVisibleSize(btn, 103, 95);
        }
        Button contact = activity.findViewById(UIUtil.getViewId(getContext(), "BtnContact"));
        UIUtil.setVisibleSize(contact, 103, 95);
        Button back = activity.findViewById(UIUtil.getViewId(getContext(), "BtnBack"));
        UIUtil.setVisibleSize(back, 124, 86);
    }

    /**
     * Lays out the grid area for the current gvColumns. It runs once from initCenterView and again
     * from updateGridViewColumn when the configured column count turns out to be 2. Example: with
     * 3 columns the grid box is 908 units wide with a left margin of scaleSize(66); with 2 columns
     * it is 784 wide with a left margin of scaleSize(131).
     */
    private void initGvView() {
        RelativeLayout layoutTopRl = activity.findViewById(UIUtil.getViewId(getContext(), "RLCenterTop"));
        RelativeLayout.LayoutParams layoutTopRlParams = (RelativeLayout.LayoutParams) layoutTopRl.getLayoutParams();
        if (gvColumns == 3) {
            layoutTopRlParams.leftMargin = scaleSize(88);
        } else {
            layoutTopRlParams.leftMargin = scaleSize(151);
        }
        layoutTopRlParams.topMargin = scaleSize(24);
        layoutTopRl.setLayoutParams(layoutTopRlParams);
        RelativeLayout layoutBottom = activity.findViewById(UIUtil.getViewId(getContext(), "RLCenterBottom"));
        float width = 784;
        // Any column count other than 2, including 3, takes the 908 width. The margin branches
        // test for 3 instead, so a count such as 4 gets 908 width with the 2-column margins.
        if (gvColumns == 2) {
            width = 784;
        } else {
            width = 908;
        }
        UIUtil.setVisibleSize(layoutBottom, width, 410);
        RelativeLayout.LayoutParams layoutBottomParams = (RelativeLayout.LayoutParams) layoutBottom.getLayoutParams();
        if (gvColumns == 3) {
            layoutBottomParams.leftMargin = scaleSize(66);
        } else {
            layoutBottomParams.leftMargin = scaleSize(131);
        }
        layoutBottomParams.topMargin = scaleSize(17);
        layoutBottom.setLayoutParams(layoutBottomParams);
        RelativeLayout indicatorsLayout = activity.findViewById(UIUtil.getViewId(getContext(), "RLIndicators"));
        // The indicator row gets the same width and left margin as the grid box, so its dots
        // center under the grid.
        UIUtil.setVisibleWidth(indicatorsLayout, width);
        RelativeLayout.LayoutParams indicatorsLayoutParams = (RelativeLayout.LayoutParams) indicatorsLayout.getLayoutParams();
        if (gvColumns == 3) {
            indicatorsLayoutParams.leftMargin = scaleSize(66);
        } else {
            indicatorsLayoutParams.leftMargin = scaleSize(131);
        }
        indicatorsLayout.setLayoutParams(indicatorsLayoutParams);
    }

    /**
     * Sizes the central panel and its titles, then hands the grid area to initGvView.
     */
    private void initCenterView() {
        RelativeLayout layoutCenter = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainCenter"));
        UIUtil.setVisibleSize(layoutCenter, 1188, 530);
        RelativeLayout layoutCenter1 = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainCenter1"));
        UIUtil.setVisibleSize(layoutCenter1, 1188, 509);
        TextView tvTitle = activity.findViewById(UIUtil.getViewId(getContext(), "TvServerGroup"));
        UIUtil.setTextSize(tvTitle, 22);
        TextView tvServerTitle = activity.findViewById(UIUtil.getViewId(getContext(), "TvServer"));
        UIUtil.setTextSize(tvServerTitle, 22);
        ImageView ivTitle = activity.findViewById(UIUtil.getViewId(getContext(), "IvTitle"));
        UIUtil.setVisibleSize(ivTitle, 135, 31);
        //Gv
        initGvView();
    }

    /**
     * Positions the right column: the tips block, the dragon-eye animation, and the group, server
     * and recent-list buttons, plus the start-game button and its animation overlay. The overlay
     * has the same 206 by 190 size as the start-game button, so the two cover the same area.
     */
    private void initRightView() {
        RelativeLayout layoutRight = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainRight"));
        UIUtil.setVisibleSize(layoutRight, 360, 720);
        RelativeLayout layoutRightTop = activity.findViewById(UIUtil.getViewId(getContext(), "RLRightTop"));
        RelativeLayout.LayoutParams layoutRightTopParams = (RelativeLayout.LayoutParams) layoutRightTop.getLayoutParams();
        layoutRightTopParams.rightMargin = scaleSize(30);
        layoutRightTopParams.topMargin = scaleSize(118);
        layoutRightTop.setLayoutParams(layoutRightTopParams);
        RelativeLayout dragonEyeLayout = activity.findViewById(UIUtil.getViewId(getContext(), "RLDragonEye"));
        RelativeLayout.LayoutParams dragonEyeLayoutParams = (RelativeLayout.LayoutParams) dragonEyeLayout.getLayoutParams();
        dragonEyeLayoutParams.bottomMargin = scaleSize(252);
        dragonEyeLayoutParams.rightMargin = scaleWidthSize(152);
        dragonEyeLayout.setLayoutParams(dragonEyeLayoutParams);
        RelativeLayout layoutRightCenter = activity.findViewById(UIUtil.getViewId(getContext(), "RLRightCenter"));
        RelativeLayout.LayoutParams layoutRightCenterParams = (RelativeLayout.LayoutParams) layoutRightCenter.getLayoutParams();
        layoutRightCenterParams.rightMargin = scaleSize(30);
        layoutRightCenterParams.topMargin = scaleSize(10);
        layoutRightCenter.setLayoutParams(layoutRightCenterParams);
        RelativeLayout layoutRightBottom = activity.findViewById(UIUtil.getViewId(getContext(), "RLRightBottom"));
        RelativeLayout.LayoutParams layoutRightBottomParams = (RelativeLayout.LayoutParams) layoutRightBottom.getLayoutParams();
        layoutRightBottomParams.bottomMargin = scaleSize(60);
        layoutRightBottomParams.rightMargin = scaleSize(40);
        layoutRightBottom.setLayoutParams(layoutRightBottomParams);
        Button serverGroupBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServerGroup"));
        UIUtil.setVisibleSize(serverGroupBtn, 271, 86);
        Button serverBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServer"));
        UIUtil.setVisibleSize(serverBtn, 271, 86);
        Button loginListBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnLoginList"));
        UIUtil.setVisibleSize(loginListBtn, 271, 86);
        Button startGameBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnStartGame"));
        UIUtil.setVisibleSize(startGameBtn, 206, 190);
        ImageView dragonEyeImage = activity.findViewById(UIUtil.getViewId(getContext(), "IvDragonEyeAnim"));
        UIUtil.setVisibleSize(dragonEyeImage, 110, 149);
        ImageView startGameImage = activity.findViewById(UIUtil.getViewId(getContext(), "IvAnimStartGame"));
        UIUtil.setVisibleSize(startGameImage, 206, 190);
    }

    /**
     * Lays out the content panel used by SERVER_GROUP_CONTENT_PAGE. The text and the contact block
     * share the RLEditionCenter area and are switched by updateServicesCenter.
     */
    private void initEditionContentView() {
        RelativeLayout layoutTop = activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionTop"));
        RelativeLayout.LayoutParams layoutTopParams = (RelativeLayout.LayoutParams) layoutTop.getLayoutParams();
        layoutTopParams.leftMargin = scaleSize(332);
        layoutTopParams.topMargin = scaleSize(128);
        layoutTop.setLayoutParams(layoutTopParams);
        RelativeLayout layoutBottom = activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionBottom"));
        RelativeLayout.LayoutParams layoutBottomParams = (RelativeLayout.LayoutParams) layoutBottom.getLayoutParams();
        layoutBottomParams.topMargin = scaleSize(615);
        layoutBottom.setLayoutParams(layoutBottomParams);
        RelativeLayout layoutCenter = activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionCenter"));
        UIUtil.setVisibleHeight(layoutCenter, 380);
        RelativeLayout.LayoutParams layoutCenterParams = (RelativeLayout.LayoutParams) layoutCenter.getLayoutParams();
        layoutCenterParams.topMargin = scaleSize(208);
        layoutCenterParams.leftMargin = scaleSize(110);
        layoutCenterParams.rightMargin = scaleSize(110);
        layoutCenter.setLayoutParams(layoutCenterParams);
        TextView tvContent = activity.findViewById(UIUtil.getViewId(getContext(), "TvContent"));
        UIUtil.setTextSize(tvContent, 22);
        ImageView ivFloat = activity.findViewById(UIUtil.getViewId(getContext(), "IvEditionTitle"));
        UIUtil.setVisibleSize(ivFloat, 170, 42);
        Button closeBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnCloseEdition"));
        UIUtil.setVisibleSize(closeBtn, 233, 86);
    }

    /**
     * Sizes the bottom bar that holds the two version labels. setBottomVisible hides or shows the
     * same RLMainBottom view.
     */
    private void initBottomView() {
        RelativeLayout layoutBottom = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainBottom"));
        UIUtil.setVisibleSize(layoutBottom, 1280, 105);
        RelativeLayout centerVersion = activity.findViewById(UIUtil.getViewId(getContext(), "RLVersion"));
        RelativeLayout.LayoutParams centerVersionParams = (RelativeLayout.LayoutParams) centerVersion.getLayoutParams();
        centerVersionParams.leftMargin = scaleSize(6);
        centerVersionParams.bottomMargin = scaleSize(26);
        centerVersion.setLayoutParams(centerVersionParams);
        //客户端版本
        TextView tvVersion = activity.findViewById(UIUtil.getViewId(getContext(), "TvAppVersion"));
        // The two version labels are null-checked here and in updateVersions, so the layout may
        // leave either one out without a crash.
        if (tvVersion != null) {
            UIUtil.setTextSize(tvVersion, 20);
        }
        //Android版本
        TextView tvSoVersion = activity.findViewById(UIUtil.getViewId(getContext(), "TvSoVersion"));
        if (tvSoVersion != null) {
            UIUtil.setTextSize(tvSoVersion, 20);
        }
    }

    /**
     * Lays out the three contact rows and the phone line in the RLContact block. updateServiceInfo
     * fills the QQContent, WXContent and WebContent views positioned here.
     */
    private void initServiceInfoView() {
        RelativeLayout contactUs1 = activity.findViewById(UIUtil.getViewId(getContext(), "RLContact"));
        RelativeLayout.LayoutParams contactUs1Params = (RelativeLayout.LayoutParams) contactUs1.getLayoutParams();
        contactUs1Params.topMargin = scaleSize(276);
        contactUs1Params.bottomMargin = scaleSize(148);
        contactUs1.setLayoutParams(contactUs1Params);
        TextView qqLogo = activity.findViewById(UIUtil.getViewId(getContext(), "QQContent"));
        RelativeLayout.LayoutParams qqLogoParams = (RelativeLayout.LayoutParams) qqLogo.getLayoutParams();
        qqLogoParams.leftMargin = scaleSize(230);
        qqLogoParams.topMargin = scaleSize(10);
        qqLogo.setLayoutParams(qqLogoParams);
        UIUtil.setTextSize(qqLogo, 22);
        TextView qqDesc = activity.findViewById(UIUtil.getViewId(getContext(), "QQDesc"));
        RelativeLayout.LayoutParams qqDescParams = (RelativeLayout.LayoutParams) qqDesc.getLayoutParams();
        qqDescParams.leftMargin = scaleSize(70);
        qqDescParams.topMargin = scaleSize(10);
        qqDesc.setLayoutParams(qqDescParams);
        UIUtil.setTextSize(qqDesc, 22);
        RelativeLayout contactUs2 = activity.findViewById(UIUtil.getViewId(getContext(), "RLContactUs2"));
        RelativeLayout.LayoutParams contactUs2Params = (RelativeLayout.LayoutParams) contactUs2.getLayoutParams();
        contactUs2Params.topMargin = scaleSize(6);
        contactUs2.setLayoutParams(contactUs2Params);
        TextView wxLogo = activity.findViewById(UIUtil.getViewId(getContext(), "WXContent"));
        RelativeLayout.LayoutParams wxLogoParams = (RelativeLayout.LayoutParams) wxLogo.getLayoutParams();
        wxLogoParams.leftMargin = scaleSize(230);
        wxLogoParams.topMargin = scaleSize(10);
        wxLogo.setLayoutParams(wxLogoParams);
        UIUtil.setTextSize(wxLogo, 22);
        TextView wxDesc = activity.findViewById(UIUtil.getViewId(getContext(), "WXDesc"));
        RelativeLayout.LayoutParams wxDescParams = (RelativeLayout.LayoutParams) wxDesc.getLayoutParams();
        wxDescParams.leftMargin = scaleSize(30);
        wxDescParams.topMargin = scaleSize(10);
        wxDesc.setLayoutParams(wxDescParams);
        UIUtil.setTextSize(wxDesc, 22);
        TextView webLogo = activity.findViewById(UIUtil.getViewId(getContext(), "WebContent"));
        RelativeLayout.LayoutParams webLogoParams = (RelativeLayout.LayoutParams) webLogo.getLayoutParams();
        webLogoParams.leftMargin = scaleSize(230);
        webLogoParams.topMargin = scaleSize(10);
        webLogo.setLayoutParams(webLogoParams);
        UIUtil.setTextSize(webLogo, 22);
        TextView webDesc = activity.findViewById(UIUtil.getViewId(getContext(), "WebDesc"));
        RelativeLayout.LayoutParams webDescParams = (RelativeLayout.LayoutParams) webDesc.getLayoutParams();
        webDescParams.leftMargin = scaleSize(70);
        webDescParams.topMargin = scaleSize(10);
        webDesc.setLayoutParams(webDescParams);
        UIUtil.setTextSize(webDesc, 22);
        RelativeLayout contactUs3 = activity.findViewById(UIUtil.getViewId(getContext(), "RLContactUs3"));
        RelativeLayout.LayoutParams contactUs3Params = (RelativeLayout.LayoutParams) contactUs3.getLayoutParams();
        contactUs3Params.topMargin = scaleSize(6);
        contactUs3.setLayoutParams(contactUs3Params);
        TextView contactPhone = activity.findViewById(UIUtil.getViewId(getContext(), "TvContactPhone"));
        UIUtil.setTextSize(contactPhone, 24);
        TextView contactDesc = activity.findViewById(UIUtil.getViewId(getContext(), "TvContactDesc"));
        RelativeLayout.LayoutParams contactDescParams = (RelativeLayout.LayoutParams) contactDesc.getLayoutParams();
        contactDescParams.topMargin = scaleSize(20);
        contactDesc.setLayoutParams(contactDescParams);
        UIUtil.setTextSize(contactDesc, 22);
    }

    @Override
    public void initView() {
        initTopView();
        initCenterView();
        initRightView();
        initEditionContentView();
        initBottomView();
        initServiceInfoView();
        initButtonEvents();
        initProtocols();
        viewPager = activity.findViewById(UIUtil.getViewId(getContext(), "VpServerGroupList"));
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                curViewPage = position;
                updateIndicators();
                Tools.log("current page = " + curViewPage);
            }
        });
    }

    /**
     * 初始化数据适合
     *
     * @param pageData
     */
    private void initViewPager(List<String> pageData) {
        // Views, adapter and per-page grid adapters are all dropped before rebuilding.
        // pagerAdapter wraps pageViews itself, so the list is cleared in place rather than
        // replaced.
        viewPager.removeAllViews();
        pageViews.clear();
        viewPager.setAdapter(null);
        gvAdapterList.clear();
        // Pages are rounded up so a partial last page still appears. Example: 25 names with
        // pageSize 12 give ceil(25 / 12.0) = 3 pages, holding 12, 12 and 1 names; 24 names give 2
        // pages; an empty list gives 0 pages, an empty pager and no indicator dots.
        if (pageData.size() > 0) {
            totalPage = (int) Math.ceil(pageData.size() * 1.0 / pageSize);
        } else {
            totalPage = 0;
        }
        for (int i = 0; i < totalPage; i++) {
            // 每个页面都是inflate出一个新实例
            View view = LayoutInflater.from(getContext()).inflate(UIUtil.getLayoutId(getContext(), "st_pager"), null);
            GridView gv = view.findViewById(UIUtil.getViewId(getContext(), "GvServerGroup"));
            // Three-column grids use one pair of cell drawables and two-column grids use another
            // pair, so the normal and selected cell images fit the column width.
            int normalRes = UIUtil.getDrawableId(getContext(), "st_image_117");
            int selectRes = UIUtil.getDrawableId(getContext(), "st_image_118");
            if (gvColumns == 2) {
                normalRes = UIUtil.getDrawableId(getContext(), "st_image_119");
                selectRes = UIUtil.getDrawableId(getContext(), "st_image_120");
            }
            CommonGridViewAdapter gvAdapter = new CommonGridViewAdapter(getContext(), normalRes, selectRes, "#FFB432", "#FEE984", 24, 103);
            gv.setAdapter(gvAdapter);
            gvAdapter.clear();
            // The grid reports a position inside its own page, which is turned into an index
            // across all names. Example: with pageSize 12, position 4 on page 1 gives 1 * 12 + 4 =
            // 16. That index reaches the select method for whichever list page is showing. Taps
            // are ignored while the content panel is up.
            gv.setOnItemClickListener((parent, view1, position, id) -> {
                if (curPage == SERVER_GROUP_CONTENT_PAGE)
                    return;
                gvAdapter.notifyDataSetChanged();
                gvAdapter.setSelectItem(position);
                int selIndex = curViewPage * pageSize + position;
                if (curPage == SERVER_GROUP_LIST_PAGE) {
                    selectServerGroup(selIndex);
                } else if (curPage == SERVER_LIST_PAGE) {
                    selectServer(selIndex);
                } else if (curPage == LOGIN_SERVER_LIST_PAGE) {
                    selectRecentLoginServer(selIndex);
                }
                // Clears the highlight on every other page, so only one cell across the whole
                // pager shows as selected.
                updateGvAdapterStatus();
            });
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gv.setNumColumns(gvColumns);
            //填充数据
            for (int j = pageSize * i; j < (i + 1) * pageSize; j++) {
                if (j < pageData.size()) {
                    gvAdapter.addTitle(pageData.get(j));
                }
            }
            gvAdapterList.add(gvAdapter);
            gvAdapter.notifyDataSetChanged();
            // 每个页面都添加到viewList中
            pageViews.add(view);
        }
        // 设置适配器
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // The dot row is rebuilt with one dot per page. It is then highlighted from curViewPage,
        // which every refresh method resets to 0 before calling here.
        initIndicators();
        updateIndicators();
    }

    /**
     * Drops the old dots from both the list and the layout, so totalPage dots remain. Each dot
     * starts with the unselected drawable.
     */
    private void initIndicators() {
        ivIndicators.clear();
        LinearLayout indicatorsLayout = activity.findViewById(UIUtil.getViewId(getContext(), "RLInnerIndicators"));
        indicatorsLayout.removeAllViews();
        for (int i = 0; i < totalPage; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_162"));
            indicatorsLayout.addView(iv);
            ivIndicators.add(iv);
        }
    }

    /**
     * Gives the dot whose position equals curViewPage the selected drawable and gives every other
     * dot the unselected one. If curViewPage is beyond the last dot, no dot is highlighted.
     */
    private void updateIndicators() {
        for (int i = 0; i < ivIndicators.size(); i++) {
            ImageView iv = ivIndicators.get(i);
            if (i == curViewPage) {
                iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_161"));
            } else {
                iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_162"));
            }
        }
    }

    /**
     * Leaves the current page's adapter alone because the click handler has already set its
     * selection.
     */
    private void updateGvAdapterStatus() {
        for (int i = 0; i < gvAdapterList.size(); i++) {
            if (curViewPage != i) {
                gvAdapterList.get(i).setSelectItem(-1);
                gvAdapterList.get(i).notifyDataSetChanged();
            }
        }
    }

    /**
     * Every button is looked up by name and null-checked, so a layout without one of them skips
     * that handler. These handlers are the only way, besides grid taps and the hidden tap gesture,
     * to change curPage.
     */
    private void initButtonEvents() {
        Button startGameBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnStartGame"));
        if (startGameBtn != null) {
            startGameBtn.setOnClickListener(v -> {
                clickStartGameBtn();
            });
        }
        Button serverGroupBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServerGroup"));
        if (serverGroupBtn != null) {
            // Returns to the group list. The start-game button is hidden because no server is
            // chosen, and the group names are reloaded into the pager.
            serverGroupBtn.setOnClickListener(v -> {
                showPage(SERVER_GROUP_LIST_PAGE);
                setStartGameVisible(false);
                updateTips("", "请先选择要玩的版本");
                refreshServerGroupList();
            });
        }
        Button loginListBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnLoginList"));
        if (loginListBtn != null) {
            loginListBtn.setOnClickListener(v -> {
                // The chosen server is cleared only when the recent list is entered from another
                // page. Tapping the button again while the recent list shows keeps the current
                // choice.
                if (curPage != LOGIN_SERVER_LIST_PAGE) {
                    GlobalStatus.sServerID = 0;
                    GlobalStatus.sServerName = "";
                    GlobalStatus.sResourceType = "";
                }
                showPage(LOGIN_SERVER_LIST_PAGE);
                updateTips("", "请先选择要进入的区服");
                setStartGameVisible(true);
                refreshRecentLoginServerList();
            });
        }
        Button serverBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServer"));
        if (serverBtn != null) {
            serverBtn.setOnClickListener(v -> {
                // curPage is saved before showPage changes it. A repeat tap on the server button
                // therefore does not rebuild the pager and lose the current page and highlighted
                // cell.
                int curPageTemp = curPage;
                showPage(SERVER_LIST_PAGE);
                updateTips("", "请先选择要进入的区服");
                setStartGameVisible(true);
                if (curPageTemp != SERVER_LIST_PAGE) {
                    refreshServerList();
                }
            });
        }
        for (int i = 1; i <= 5; i++) {
            Button btn = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            if (btn != null) {
                // The loop variable is copied into a local so the anonymous listener can capture
                // it, because Java only allows captured locals that are effectively final.
                int index = i;
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedServerGroup != null) {
                            // Button 1 shows the group notice. Buttons 2 to 5 show edition entries
                            // 0 to 3 of the selected group, so a group with fewer entries depends
                            // on getEditionContent to handle the missing index.
                            if (index == 1) {
                                serverGroupContent = selectedServerGroup.getNotice();
                            } else {
                                serverGroupContent = selectedServerGroup.getEditionContent(index - 2);
                            }

                        } else {
                            serverGroupContent = "";
                        }
                        // Must run after serverGroupContent is set, because it renders that field
                        // into TvContent.
                        changeEditionBtnStatus(index);
                        // The guard keeps lastPage pointing at the list page the panel was opened
                        // from. Without it, a second edition tap would call showPage on the
                        // content page and set lastPage to the content page itself.
                        if (curPage != SERVER_GROUP_CONTENT_PAGE) {
                            showPage(SERVER_GROUP_CONTENT_PAGE);
                        }
                        setBottomVisible(false);
                        updateServicesCenter(false);
                        setStartGameVisible(false);
                    }

                });
            }
        }
        Button backBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnBack"));
        if (backBtn != null) {
            backBtn.setOnClickListener(v -> {
                showPage(SERVER_GROUP_LIST_PAGE);
                refreshServerGroupList();
                updateTips("", "请先选择要玩的版本");
                setBottomVisible(true);
                setStartGameVisible(false);
            });
        }
        Button closeEditionBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnCloseEdition"));
        if (closeEditionBtn != null) {
            closeEditionBtn.setOnClickListener(v -> {
                // Returns to the page that was showing before the panel opened. Example: on
                // SERVER_LIST_PAGE, Btn2 leaves curPage 3 and lastPage 1; close then calls
                // showPage(1), giving curPage 1 and lastPage 3. The pager keeps whatever names it
                // held and is not refreshed.
                showPage(lastPage);
                setBottomVisible(true);
                resetEditionBtns();
                updateServicesCenter(false);
            });
        }
        Button contactBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnContact"));
        if (contactBtn != null) {
            contactBtn.setOnClickListener(v -> {
                // The contact block replaces the edition text and clears the edition button
                // highlights.
                updateServicesCenter(true);
                if (curPage != SERVER_GROUP_CONTENT_PAGE) {
                    showPage(SERVER_GROUP_CONTENT_PAGE);
                }
                // Edition buttons stay visible only if the panel was opened from the server list
                // or from the content panel itself. They are hidden when it was opened from the
                // group list or the recent list.
                if (lastPage != SERVER_LIST_PAGE && lastPage != SERVER_GROUP_CONTENT_PAGE) {
                    updateEditionBtnsVisible(false);
                } else {
                    updateEditionBtnsVisible(true);
                }
                setBottomVisible(false);
            });
        }
    }

    /**
     * Its only step is setCopyRight.
     */
    private void initProtocols() {
        setCopyRight();
    }

    /**
     * The first label shows "Game v" plus the version name from AppInfo. The second label always
     * shows the fixed text "App v3.8".
     */
    private void updateVersions() {
        //包版本号
        TextView version = activity.findViewById(UIUtil.getViewId(getContext(), "TvAppVersion"));
        if (version != null) {
            String content = "Game v" + AppInfo.getInstance().getVersionName();
            version.setText(content);
        }
        //Android更新号
        TextView soVersion = activity.findViewById(UIUtil.getViewId(getContext(), "TvSoVersion"));
        if (soVersion != null) {
            String content = "App v3.8";
            soVersion.setText(content);
        }
    }

    /**
     * Fills the three contact values with the "qq", "wx" and "mainurl" entries from OEMServerList.
     */
    private void updateServiceInfo() {
        TextView qqContent = activity.findViewById(UIUtil.getViewId(getContext(), "QQContent"));
        if (qqContent != null) {
            qqContent.setText(OEMServerList.getInstance().getMapInfo("qq"));
        }
        TextView wxContent = activity.findViewById(UIUtil.getViewId(getContext(), "WXContent"));
        if (wxContent != null) {
            wxContent.setText(OEMServerList.getInstance().getMapInfo("wx"));
        }
        TextView webContent = activity.findViewById(UIUtil.getViewId(getContext(), "WebContent"));
        if (webContent != null) {
            webContent.setText(OEMServerList.getInstance().getMapInfo("mainurl"));
        }
    }

    /**
     * The configured column count is read from style "5" each time the UI updates. A missing value
     * keeps the current gvColumns, and an unparsable value is logged and also keeps it. Only a
     * count of 2 changes the page size: 8 items, or 4 rows of 2, in place of the default 12, or 4
     * rows of 3, and the grid area is laid out again.
     */
    private void updateGridViewColumn() {
        try {
            String columnStr = OEMServerList.getInstance().getGroupStyleData("5", "server_list_column");
            if (columnStr != null) {
                gvColumns = Integer.parseInt(columnStr);
            }
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
        if (gvColumns == 2) {
            pageSize = 8;
            initGvView();
        }
    }

    @Override
    public void updateUI() {
        showPage(SERVER_GROUP_LIST_PAGE);
        updateVersions();
        updateServiceInfo();
        updateGridViewColumn();
        refreshServerGroupList();
        super.checkAgreedUserProtocol();
        setStartGameVisible(false);
        updateTips("", TOP_TIP_RIGHT_SELECT_EDITION);
    }

    /**
     * The title image follows curPage, so callers change the page before updating tips. On the
     * content page the switch matches nothing, and the image stays as it was.
     */
    private void updateTips(String rightTop, String rightCenter) {
        TextView tvServerGroup = activity.findViewById(UIUtil.getViewId(getContext(), "TvServerGroup"));
        if (tvServerGroup != null) {
            tvServerGroup.setText(rightTop);
        }
        TextView tvServer = activity.findViewById(UIUtil.getViewId(getContext(), "TvServer"));
        if (tvServer != null) {
            tvServer.setText(rightCenter);
        }
        ImageView ivTitle = activity.findViewById(UIUtil.getViewId(getContext(), "IvTitle"));
        if (ivTitle != null) {
            switch (curPage) {
                case SERVER_GROUP_LIST_PAGE:
                    ivTitle.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_141"));
                    break;
                case SERVER_LIST_PAGE:
                    ivTitle.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_142"));
                    break;
                case LOGIN_SERVER_LIST_PAGE:
                    ivTitle.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_143"));
                    break;
            }
        }
    }

    /**
     * lastPage changes only when the page actually changes. Example: going from the group list (0)
     * to the server list (1) sets lastPage to 0. Calling showPage(1) again then sets lastPage to
     * 1, because curPage already differs from lastPage.
     */
    private void showPage(int pageIndex) {
        if (curPage != lastPage) {
            lastPage = curPage;
        }
        curPage = pageIndex;
        RelativeLayout layoutBottomRl = activity.findViewById(UIUtil.getViewId(getContext(), "RLCenterBottom"));
        RelativeLayout layoutTopRl = activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionInfo"));
        // Each branch chooses between the grid area (RLCenterBottom) and the content panel
        // (RLEditionInfo), and sets the edition buttons and start-game button. The right-column
        // buttons are then updated for the new curPage.
        if (pageIndex == SERVER_GROUP_LIST_PAGE) {
            layoutBottomRl.setVisibility(View.VISIBLE);
            layoutTopRl.setVisibility(View.INVISIBLE);
            updateEditionBtnsVisible(false);
            setStartGameVisible(false);
        } else if (pageIndex == SERVER_LIST_PAGE) {
            layoutBottomRl.setVisibility(View.VISIBLE);
            layoutTopRl.setVisibility(View.INVISIBLE);
            updateEditionBtnsVisible(true);
            setStartGameVisible(true);
        } else if (pageIndex == LOGIN_SERVER_LIST_PAGE) {
            layoutBottomRl.setVisibility(View.VISIBLE);
            layoutTopRl.setVisibility(View.INVISIBLE);
            updateEditionBtnsVisible(false);
            setStartGameVisible(true);
        } else if (pageIndex == SERVER_GROUP_CONTENT_PAGE) {
            layoutBottomRl.setVisibility(View.INVISIBLE);
            layoutTopRl.setVisibility(View.VISIBLE);
            updateEditionBtnsVisible(true);
            setStartGameVisible(false);
        }
        changeServerGroupAndLoginBtnStatus();
    }

    /**
     * Uses INVISIBLE rather than GONE, so hidden edition buttons still take up space and the top
     * bar keeps its layout.
     */
    private void updateEditionBtnsVisible(boolean isVisible) {
        for (int i = 1; i <= 5; i++) {
            Button editionBtn = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            if (editionBtn != null) {
                if (isVisible) {
                    editionBtn.setVisibility(View.VISIBLE);
                } else {
                    editionBtn.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * true shows the contact block with its title and the pressed contact drawable, and resets the
     * edition buttons. false restores the edition text area and the normal contact drawable.
     */
    private void updateServicesCenter(boolean isContact) {
        RelativeLayout centerVersion = activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionCenter"));
        RelativeLayout contactUs = activity.findViewById(UIUtil.getViewId(getContext(), "RLContact"));
        if (isContact) {
            contactUs.setVisibility(View.VISIBLE);
            centerVersion.setVisibility(View.INVISIBLE);
            ImageView ivTitle = activity.findViewById(UIUtil.getViewId(getContext(), "IvEditionTitle"));
            if (ivTitle != null) {
                ivTitle.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_149"));
            }
            Button contactBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnContact"));
            if (contactBtn != null) {
                contactBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_153"));
            }
            resetEditionBtns();
        } else {
            contactUs.setVisibility(View.INVISIBLE);
            centerVersion.setVisibility(View.VISIBLE);
            Button contactBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnContact"));
            if (contactBtn != null) {
                contactBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_152"));
            }
        }
    }

    /**
     * Returns all five edition buttons to their normal drawable and unpressed state, as when none
     * is selected.
     */
    private void resetEditionBtns() {
        for (int i = 1; i <= 5; i++) {
            Button editionBtn = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            if (editionBtn != null) {
                editionBtn.setPressed(false);
                editionBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), EDITION_BTN_IMAGES[i - 1]));
            }
        }
    }

    /**
     * index runs from 1 to 5 and picks the matching entry of EDITION_BTN_SELECT_IMAGES and
     * EDITION_IMAGES at index - 1. Any other value would fall outside the five-entry arrays.
     */
    private void changeEditionBtnStatus(int index) {
        for (int i = 1; i <= 5; i++) {
            Button editionBtn = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            if (editionBtn != null) {
                if (index == i) {
                    editionBtn.setPressed(true);
                    editionBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), EDITION_BTN_SELECT_IMAGES[index - 1]));
                } else {
                    editionBtn.setPressed(false);
                    editionBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), EDITION_BTN_IMAGES[i - 1]));
                }
            }
        }
        //服务器图
        ImageView ivEditionTitle = activity.findViewById(UIUtil.getViewId(getContext(), "IvEditionTitle"));
        if (ivEditionTitle != null) {
            ivEditionTitle.setBackgroundResource(UIUtil.getDrawableId(getContext(), EDITION_IMAGES[index - 1]));
        }
        //服务器内容
        TextView tvContent = activity.findViewById(UIUtil.getViewId(getContext(), "TvContent"));
        if (tvContent != null) {
            // Html.fromHtml parses HTML tags in the content, while plain text passes through as
            // is. A null value is shown as empty.
            if (serverGroupContent == null) {
                tvContent.setText("");
            } else {
                //支持富文本
                tvContent.setText(Html.fromHtml(serverGroupContent));
            }
        }
    }

    /**
     * Sets the enabled state, visibility and drawables of the right-column buttons for curPage. On
     * the content page it only disables the three list buttons, so they keep the look of the page
     * before it.
     */
    private void changeServerGroupAndLoginBtnStatus() {
        Button serverGroupBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServerGroup"));
        Button serverBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServer"));
        Button loginBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnLoginList"));
        Button backBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnBack"));
        switch (curPage) {
            case SERVER_GROUP_LIST_PAGE: {//服务器分组列表
                if (serverGroupBtn != null) {
                    serverGroupBtn.setEnabled(true);
                    serverGroupBtn.setVisibility(View.VISIBLE);
                    serverGroupBtn.setPressed(true);
                    serverGroupBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_122"));
                }
                if (serverBtn != null) {
                    serverBtn.setEnabled(true);
                    serverBtn.setVisibility(View.INVISIBLE);
                    serverBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_125"));
                }
                if (loginBtn != null) {
                    loginBtn.setEnabled(true);
                    loginBtn.setVisibility(View.VISIBLE);
                    loginBtn.setPressed(false);
                    loginBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_123"));
                }
                backBtn.setVisibility(View.INVISIBLE);
                break;
            }
            case LOGIN_SERVER_LIST_PAGE: {//登录服列表
                // On the recent list, the group and server buttons are restyled only if already
                // visible. The one that was shown before stays shown and the hidden one stays
                // hidden.
                if (serverGroupBtn != null && serverGroupBtn.getVisibility() == View.VISIBLE) {
                    serverGroupBtn.setEnabled(true);
                    serverGroupBtn.setVisibility(View.VISIBLE);
                    serverGroupBtn.setPressed(false);
                    serverGroupBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_121"));
                }
                if (serverBtn != null && serverBtn.getVisibility() == View.VISIBLE) {
                    serverBtn.setEnabled(true);
                    serverBtn.setVisibility(View.VISIBLE);
                    serverBtn.setPressed(true);
                    serverBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_125"));
                }
                if (loginBtn != null) {
                    loginBtn.setEnabled(true);
                    loginBtn.setVisibility(View.VISIBLE);
                    loginBtn.setPressed(true);
                    loginBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_124"));
                }
                break;
            }
            case SERVER_LIST_PAGE: {//服列表
                if (serverGroupBtn != null) {
                    serverGroupBtn.setEnabled(true);
                    serverGroupBtn.setVisibility(View.INVISIBLE);
                    serverGroupBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_121"));
                }
                if (serverBtn != null) {
                    serverBtn.setEnabled(true);
                    serverBtn.setVisibility(View.VISIBLE);
                    serverBtn.setPressed(true);
                    serverBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_126"));
                }
                if (loginBtn != null) {
                    loginBtn.setEnabled(true);
                    loginBtn.setVisibility(View.VISIBLE);
                    loginBtn.setPressed(false);
                    loginBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_123"));
                }
                // The back button appears only on the server list, where it returns to the group
                // list.
                backBtn.setVisibility(View.VISIBLE);
                break;
            }
            case SERVER_GROUP_CONTENT_PAGE: {//服务器分组内容
                if (serverGroupBtn != null) {
                    serverGroupBtn.setEnabled(false);
                }
                if (serverBtn != null) {
                    serverBtn.setEnabled(false);
                }
                if (loginBtn != null) {
                    loginBtn.setEnabled(false);
                }
                backBtn.setVisibility(View.INVISIBLE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows or hides the start-game button together with both looping animations. An animation is
     * started only when the background is a frame animation that is not already running. The cast
     * expects the named drawable to be an animation-list resource.
     */
    private void setStartGameVisible(boolean isVisible) {
        Button startGameBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnStartGame"));
        if (startGameBtn != null) {
            if (isVisible) {
                startGameBtn.setVisibility(View.VISIBLE);
            } else {
                startGameBtn.setVisibility(View.INVISIBLE);
            }
        }
        ImageView startGameAnimIv = activity.findViewById(UIUtil.getViewId(getContext(), "IvAnimStartGame"));
        if (startGameAnimIv != null) {
            if (isVisible) {
                startGameAnimIv.setVisibility(View.VISIBLE);
                startGameAnimIv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_animation_start_game"));
                startGameAnim = (AnimationDrawable) startGameAnimIv.getBackground();
                if (startGameAnim != null && !startGameAnim.isRunning()) {
                    startGameAnim.setOneShot(false);
                    startGameAnim.start();
                }
            } else {
                startGameAnimIv.setVisibility(View.INVISIBLE);
            }
        }
        ImageView dragonEyeIv = activity.findViewById(UIUtil.getViewId(getContext(), "IvDragonEyeAnim"));
        if (dragonEyeIv != null) {
            if (isVisible) {
                dragonEyeIv.setVisibility(View.VISIBLE);
                dragonEyeIv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_animation_dragon_eye"));
                dragonEyeAnim = (AnimationDrawable) dragonEyeIv.getBackground();
                if (dragonEyeAnim != null && !dragonEyeAnim.isRunning()) {
                    dragonEyeAnim.setOneShot(false);
                    dragonEyeAnim.start();
                }
            } else {
                dragonEyeIv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Uses INVISIBLE, so the bottom bar keeps its space while the content panel is open.
     */
    private void setBottomVisible(boolean isVisible) {
        RelativeLayout bottomRl = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainBottom"));
        if (bottomRl != null) {
            if (isVisible) {
                bottomRl.setVisibility(View.VISIBLE);
            } else {
                bottomRl.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A negative index is ignored. Otherwise the chosen server and game id are cleared, and the
     * index is stored even when no group exists at that position. In that case selectedServerGroup
     * stays null, the tips keep their previous text, and the server list is still built for that
     * index.
     */
    public void selectServerGroup(int index) {
        if (index < 0) {
            return;
        }
        GlobalStatus.sServerID = 0;
        GlobalStatus.sGameID = "";
        selectServerGroupIndex = index;
        selectedServerGroup = null;
        ArrayList<ServerGroup> serverGroupArray = OEMServerList.getInstance().getServerGroups();
        if (serverGroupArray != null && serverGroupArray.size() > selectServerGroupIndex) {
            ServerGroup serverGroup = serverGroupArray.get(selectServerGroupIndex);
            if (serverGroup != null) {
                selectedServerGroup = serverGroup;
                GlobalStatus.sGroupAppID = serverGroup.getAppID();
            }
        }
        showPage(SERVER_LIST_PAGE); //跳转到服务器选择列表
        setStartGameVisible(true);//开始游戏按钮可见
        if (selectedServerGroup != null) {
            updateTips(selectedServerGroup.getName(), "请选择要进入的区");
        }
        refreshServerList();
    }

    /**
     * Collects group names in order and skips null entries, then resets to page 0 and rebuilds the
     * pager.
     */
    public void refreshServerGroupList() {
        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<ServerGroup> serverGroupArray = OEMServerList.getInstance().getServerGroups();
        if (serverGroupArray != null) {
            for (int i = 0; i < serverGroupArray.size(); i++) {
                ServerGroup serverGroup = serverGroupArray.get(i);
                if (serverGroup != null) {
                    arrayList.add(serverGroup.getName());
                }
            }
        }
        // The rebuilt pager opens at page 0, so curViewPage is reset before initViewPager
        // highlights the dots.
        curViewPage = 0;
        initViewPager(arrayList);
    }

    /**
     * The global server fields are cleared first. If the index is past the end they stay cleared,
     * yet the resource path and download server id are still refreshed. A null entry returns early
     * and leaves them cleared without that refresh.
     */
    public void selectServer(int index) {
        GlobalStatus.sServerID = 0;
        GlobalStatus.sServerName = "";
        List<Server> serverArray = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
        if (serverArray != null && serverArray.size() > index) {
            Server server = serverArray.get(index);
            if (server == null)
                return;
            GlobalStatus.sServerID = server.getAreaId();
            GlobalStatus.sServerName = server.getName();
            GlobalStatus.sResourceType = server.getResType();
        }
        DataManager.getInstance().initResourcePath();
        DownloadManager.getInstance().changeServerID();
        if (serverListAdapter != null) {
            serverListAdapter.setSelectItem(index);
            serverListAdapter.notifyDataSetChanged();
        }
        // The tips change only when a server name was actually set. An out-of-range or nameless
        // server leaves the previous tip.
        if (selectedServerGroup != null && !GlobalStatus.sServerName.isEmpty()) {
            updateTips(selectedServerGroup.getName(), GlobalStatus.sServerName);
        }
    }

    /**
     * Builds the server names of the group at selectServerGroupIndex from the current
     * OEMServerList view, which the hidden tap gesture can flip. It then resets to page 0.
     */
    public void refreshServerList() {
        Tools.log("refreshServerList = " + selectServerGroupIndex);
        ArrayList<String> arrayList = new ArrayList<>();
        List<Server> serverArray = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
        if (serverArray != null) {
            for (int i = 0; i < serverArray.size(); i++) {
                Server server = serverArray.get(i);
                if (server != null) {
                    arrayList.add(server.getName());
                }
            }
        }
        curViewPage = 0;
        initViewPager(arrayList);
    }

    /**
     * Keeps only recent entries whose ServerID exists in the server list, checking the current
     * server set first and then the other one. The flag is flipped only for that lookup and then
     * put back. recentServers stays parallel to resultList, so grid index n maps to recentServers
     * entry n.
     */
    public void refreshRecentLoginServerList() {
        ArrayList<String> resultList = new ArrayList<>();
        recentServers.clear();
        ArrayList<Map<String, String>> arrayList = RecentLoginServerList.getInstance().getArrayList();
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                int areaIDInt = Integer.parseInt(arrayList.get(i).get("ServerID"));
                if (OEMServerList.getInstance().getServerById(areaIDInt) != null) {
                    recentServers.add(arrayList.get(i));
                    resultList.add(arrayList.get(i).get("ServerName"));
                } else {
                    //如果只获取不到外网服务器  说明这可能是内网服务器  切换过来再判断一次
                    boolean showTestServer = OEMServerList.getInstance().getShowTestServer();
                    OEMServerList.getInstance().setShowTestServer(!showTestServer);
                    if (OEMServerList.getInstance().getServerById(areaIDInt) != null) {
                        //如果切换网络环境后可以获取到服务器  说明这个是内网服务器
                        recentServers.add(arrayList.get(i));
                        resultList.add(arrayList.get(i).get("ServerName"));
                    }
                    //完成判断后再将网络环境切换回来
                    OEMServerList.getInstance().setShowTestServer(showTestServer);
                }
            }
        }
        curViewPage = 0;
        initViewPager(resultList);
    }

    /**
     * Out-of-range taps leave the server id at 0 and the resource type empty. If ServerID fails to
     * parse, the id falls back to 1 and the name to empty. The resource path and download server
     * id are refreshed either way, and the tip falls back to TOP_TIP_RIGHT_SELECT_SERVER when the
     * name is empty.
     */
    public void selectRecentLoginServer(int index) {
        if (recentServers == null)
            return;
        GlobalStatus.sServerID = 0;
        GlobalStatus.sResourceType = "";
        if (index < recentServers.size()) {
            try {
                GlobalStatus.sServerID = Integer.parseInt(recentServers.get(index).get("ServerID"));
                GlobalStatus.sServerName = recentServers.get(index).get("ServerName");
            } catch (Exception e) {
                Tools.printExceptionInfo(e);
                GlobalStatus.sServerID = 1;
                GlobalStatus.sServerName = "";
            }
            GlobalStatus.sResourceType = recentServers.get(index).get("Res");
            DataManager.getInstance().initResourcePath();
            DownloadManager.getInstance().changeServerID();
            if (loginListAdapter != null) {
                loginListAdapter.setSelectItem(index);
                loginListAdapter.notifyDataSetChanged();
            }
            if (GlobalStatus.sServerName.isEmpty()) {
                updateTips("", TOP_TIP_RIGHT_SELECT_SERVER);
            } else {
                updateTips("", GlobalStatus.sServerName);
            }
        }
    }

    /**
     * Delegates to the base class startGame, which acts on the server chosen in GlobalStatus.
     */
    public void clickStartGameBtn() {
        super.startGame();
    }

}

/*
 * Drives a game launcher screen where the player picks a server group, then a server or a recently
 * used one, reads group notices, edition texts or contact details, and presses start. One paged
 * grid, built by initViewPager from a list of names, is reused for the group list, the server list
 * and the recent-login list. curPage decides which select method a tap goes to and which panels
 * showPage reveals. Selections are written into GlobalStatus fields, which clickStartGameBtn reads
 * later. onStart always lays out the views through initView before updateUI fills them; every
 * method looks its views up on the host activity and sizes them from a 1280 by 720 design scaled
 * to the screen.
 */
package com.zalvidor.shentu.ui.fragment;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selreria.base.util.ScreenUtil;
import com.selreria.base.util.UIUtil;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.ui.UIViewAutoSize;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.adapter.CommonGridViewAdapter;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.ui.widget.STPager;
import com.zalvidor.shentu.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Navigation state lives in curPage and lastPage, and the grid's paging state in curViewPage,
 * pageSize and totalPage. Every view access goes through the activity field rather than the
 * inflated fragment view.
 */
public class STServerListStyle6Fragment extends STBaseFragment {

    /**
     * Values of curPage. Each one sets which panels showPage shows, how grid taps are handled and
     * how the top buttons are drawn. SERVER_GROUP_CONTENT_PAGE covers both the notice or edition
     * text and the contact block.
     */
    private final int SERVER_GROUP_LIST_PAGE = 0;
    private final int SERVER_LIST_PAGE = 1;
    private final int LOGIN_SERVER_LIST_PAGE = 2;
    private final int SERVER_GROUP_CONTENT_PAGE = 3;

    /**
     * Drawable names indexed by edition button number minus one, so Btn1 uses entry 0 and Btn5
     * entry 4. EDITION_IMAGES gives the title image above the content, and the other two arrays
     * give the button's selected and normal backgrounds. All three must keep five entries to match
     * the 1 to 5 loops in the button methods.
     */
    private final String[] EDITION_IMAGES = { "st_image_200", "st_image_201", "st_image_202", "st_image_203", "st_image_204" };
    private final String[] EDITION_BTN_SELECT_IMAGES = { "st_image_101", "st_image_105", "st_image_109", "st_image_113", "st_image_117" };
    private final String[] EDITION_BTN_IMAGES = { "st_image_100", "st_image_104", "st_image_108", "st_image_112", "st_image_116" };

    /**
     * Right-hand prompts written by updateTips: the first while a group must be chosen, the second
     * while a server must be chosen.
     */
    private final String TOP_TIP_RIGHT_SELECT_EDITION = "请先选择要玩的版本";
    private final String TOP_TIP_RIGHT_SELECT_SERVER = "请先选择要进入的区服";

    /**
     * Position of the chosen group in OEMServerList's group list. refreshServerList and
     * selectServer look servers up by it, and it keeps its value even when no group exists at that
     * position.
     */
    private int selectServerGroupIndex = 0;

    /**
     * HTML text for the content panel. The edition buttons set it from the selected group, and
     * changeEditionBtnStatus renders it, turning null into empty text.
     */
    private String serverGroupContent = "";

    /**
     * These start at -1 and -2 so they differ before the first showPage. showPage then moves
     * curPage into lastPage, which the close button uses to return to the page shown before the
     * content panel.
     */
    private int curPage = -1;
    private int lastPage = -2;

    /**
     * gvColumns and pageSize change together: three columns hold 12 names per page, and
     * updateGridViewColumn switches to two columns with 8 per page. totalPage and curViewPage
     * describe the pager currently built and its visible page.
     */
    private int gvColumns = 3;
    private int totalPage = 0;
    private int pageSize = 12;
    private int curViewPage = 0;

    private List<String> pageData = new ArrayList<>();
    /**
     * pagerAdapter is created over pageViews. initViewPager therefore refills this list and
     * notifies the adapter instead of building a new adapter.
     */
    private List<View> pageViews = new ArrayList<>();
    private STPager pagerAdapter = new STPager(pageViews);

    private CommonGridViewAdapter serverGroupListAdapter;
    private CommonGridViewAdapter serverListAdapter;
    private CommonGridViewAdapter loginListAdapter;
    /**
     * Holds one grid adapter per pager page, in page order, so index i matches pager page i in
     * updateGvAdapterStatus.
     */
    private List<CommonGridViewAdapter> gvAdapterList = new ArrayList<>();
    /**
     * Holds one indicator dot per pager page; it is rebuilt with the pager and recoloured by
     * updateIndicators.
     */
    private List<ImageView> ivIndicators = new ArrayList<>();

    /**
     * Group chosen by the last selectServerGroup, or null if that index had no group. The edition
     * buttons read the notice and edition texts from it.
     */
    private ServerGroup selectedServerGroup;
    private ViewPager viewPager;

    /**
     * Looping frame animations taken from the start overlay and the eye image each time
     * setStartGameVisible shows them.
     */
    private AnimationDrawable startGameAnim;
    private AnimationDrawable dragonEyeAnim;

    public STServerListStyle6Fragment() {
    }

    /**
     * Inflates the layout and registers a touch listener on the host, which must be a MainActivity
     * for the cast to succeed. Views are neither sized nor filled here; that happens in onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.st_fragment_single_server_list5, container, false);

        Tools.log("create groupstyle 6");

        if (getActivity() != null) {
            ((MainActivity)getActivity()).registerSTTouchListener(new STTouchListener() {

                @Override
                public void onTouchEvent(MotionEvent event) {

                    // Counts touches that follow each other within 1500 ms. A gap of 1500 ms or
                    // more restarts the count at 1. A touchTime of 0 marks a fresh sequence, so
                    // the first touch after a reset takes the else branch and counts from 0 up to
                    // 1.
                    long currentTime = System.currentTimeMillis();

                    if (currentTime - touchTime >= 1500 && touchTime != 0) {
                        touchCount = 1;
                        touchTime = currentTime;
                    } else {
                        touchCount++;
                        touchTime = currentTime;
                    }

                    // Example: touches at 0, 400, 900, 1300 and 1800 ms are each under 1500 ms
                    // from the previous one, so the fifth reaches 5. Both counters are then
                    // cleared so the next sequence starts from zero.
                    if (touchCount >= 5) {
                        touchCount = 0;
                        touchTime = 0;

                        // The gesture does nothing on the group list, the recent-login list or the
                        // content page. It has an effect only on the server list.
                        if (curPage == SERVER_GROUP_LIST_PAGE ||
                                curPage == LOGIN_SERVER_LIST_PAGE) {
                            return;
                        }

                        if (curPage == SERVER_LIST_PAGE) {
                            // 切换测试区显示
                            boolean showTestServer = OEMServerList.getInstance().getShowTestServer();
                            // Flipping the flag is followed at once by rebuilding the server grid.
                            // A second five-touch sequence flips the flag back.
                            OEMServerList.getInstance().setShowTestServer(!showTestServer);
                            refreshServerList();
                            return;
                        } else if (curPage == SERVER_GROUP_CONTENT_PAGE) {
                            // 公告
                            return;
                        }
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onStart() {
        // initView runs before updateUI on every start, because updateUI shows pages and fills
        // views whose sizes and listeners initView sets. Each restart therefore also resets the
        // screen to the group list.
        super.onStart();

        initView();
        updateUI();
    }

    /**
     * Maps a size on a 720-pixel-high design to real pixels by screen height. For example, 20 on a
     * 1080-pixel-high screen gives 20 * 1080 / 720 = 30. Most margins here use it, horizontal ones
     * included, so they follow the height.
     */
    private int scaleSize(int size) {
        return (int)(size * ScreenUtil.sRealPixelHeight / 720.0f);
    }

    /**
     * Width-based counterpart on a 1280-pixel-wide design: 152 on a 1920-pixel-wide screen gives
     * 152 * 1920 / 1280 = 228. The int cast truncates any fraction toward zero.
     */
    private int scaleWidthSize(int size) {
        return (int)(size * ScreenUtil.sRealPixelWidth / 1280.0f);
    }

    /**
     * Sizes the top bar and places its inner row. The five edition buttons and the contact button
     * are sized from one drawable's dimensions, and the back button from another.
     */
    private void initTopView() {
        RelativeLayout rlTop = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainTop"));
        UIUtil.setVisibleSize(rlTop, 1280.0, 105.0);

        // Each margin change reads the layout params, edits them and sets them back, so the view
        // is laid out again with the new values.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rlTop.getLayoutParams();
        params.rightMargin = scaleSize(20);
        rlTop.setLayoutParams(params);

        RelativeLayout rlTopInner = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainTopRl"));
        RelativeLayout.LayoutParams innerParams = (RelativeLayout.LayoutParams)rlTopInner.getLayoutParams();
        innerParams.leftMargin = scaleSize(29);
        innerParams.topMargin = scaleSize(16);
        rlTopInner.setLayoutParams(innerParams);

        // Btn1 to Btn5 are looked up by generated names, the same naming every edition-button loop
        // in this class relies on.
        for (int i = 1; i <= 5; i++) {
            Button btn = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_100"), btn);
        }

        Button btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnContact"));
        UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_100"), btn);

        btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnBack"));
        UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_140"), btn);
    }

    /**
     * Places the grid area for the current column count. Three columns use the wider 908-unit area
     * with smaller left margins; two columns use a 784-unit area shifted right. It is called from
     * initCenterView and again by updateGridViewColumn when the count becomes two.
     */
    private void initGvView() {
        RelativeLayout rlCenterTop = activity.findViewById(UIUtil.getViewId(getContext(), "RLCenterTop"));
        RelativeLayout.LayoutParams layoutTopParams = (RelativeLayout.LayoutParams) rlCenterTop.getLayoutParams();

        if (gvColumns == 3) {
            layoutTopParams.leftMargin = scaleSize(88);
        } else {
            layoutTopParams.leftMargin = scaleSize(151);
        }
        layoutTopParams.topMargin = scaleSize(24);
        rlCenterTop.setLayoutParams(layoutTopParams);

        RelativeLayout rlCenterBottom = activity.findViewById(UIUtil.getViewId(getContext(), "RLCenterBottom"));

        // dWidth also sets the indicator row's width below, so the dots span the same width as the
        // grid.
        double dWidth = 908.0f;
        if (gvColumns == 2) {
            dWidth = 784.0f;
        }

        UIUtil.setVisibleSize(rlCenterBottom, dWidth, 410.0f);
        RelativeLayout.LayoutParams layoutBottomParams = (RelativeLayout.LayoutParams) rlCenterBottom.getLayoutParams();

        if (gvColumns == 3) {
            layoutBottomParams.leftMargin = scaleSize(66);
        } else {
            layoutBottomParams.leftMargin = scaleSize(131);
        }
        layoutBottomParams.topMargin = scaleSize(17);
        rlCenterBottom.setLayoutParams(layoutBottomParams);

        RelativeLayout rlIndicators = activity.findViewById(UIUtil.getViewId(getContext(), "RLIndicators"));
        // The indicator row takes the grid's width and left margin so the dots stay aligned under
        // it.
        UIUtil.setVisibleWidth(rlIndicators, dWidth);
        RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams)rlIndicators.getLayoutParams();
        if (gvColumns == 3) {
            indicatorParams.leftMargin = scaleSize(66);
        } else {
            indicatorParams.leftMargin = scaleSize(131);
        }

        rlIndicators.setLayoutParams(indicatorParams);
    }

    /**
     * Sizes the centre panels and the two tip texts, sizes the title image from the group-list
     * title drawable, then places the grid area.
     */
    private void initCenterView() {
        RelativeLayout rlMainCenter = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainCenter"));
        UIUtil.setVisibleSize(rlMainCenter, 1188.0, 530.0);

        RelativeLayout rlMainCenter1 = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainCenter1"));
        UIUtil.setVisibleSize(rlMainCenter1, 1188.0, 509.0);

        TextView tv = activity.findViewById(R.id.TvServerGroup);
        UIUtil.setTextSize(tv, 22);

        tv = activity.findViewById(R.id.TvServer);
        UIUtil.setTextSize(tv, 22);

        ImageView iv = activity.findViewById(UIUtil.getViewId(getContext(), "IvTitle"));
        UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_206"), iv);

        initGvView();
    }

    /**
     * Sizes the right column and places its blocks. The eye animation's right margin is the only
     * one here scaled by screen width instead of height.
     */
    private void initRightView() {
        RelativeLayout rlMainRight = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainRight"));
        UIUtil.setVisibleSize(rlMainRight, 360.0, 720.0);

        RelativeLayout rlRightTop = activity.findViewById(UIUtil.getViewId(getContext(), "RLRightTop"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rlRightTop.getLayoutParams();
        params.rightMargin = scaleSize(30);
        params.topMargin = scaleSize(118);
        rlRightTop.setLayoutParams(params);

        RelativeLayout rlDragonEye = activity.findViewById(UIUtil.getViewId(getContext(), "RLDragonEye"));
        params = (RelativeLayout.LayoutParams)rlDragonEye.getLayoutParams();
        params.bottomMargin = scaleSize(252);
        params.rightMargin = scaleWidthSize(152);
        rlDragonEye.setLayoutParams(params);

        RelativeLayout rlRightCenter = activity.findViewById(UIUtil.getViewId(getContext(), "RLRightCenter"));
        params = (RelativeLayout.LayoutParams)rlRightCenter.getLayoutParams();
        params.rightMargin = scaleSize(30);
        params.topMargin = scaleSize(10);
        rlRightCenter.setLayoutParams(params);

        RelativeLayout rlRightBottom = activity.findViewById(UIUtil.getViewId(getContext(), "RLRightBottom"));
        params = (RelativeLayout.LayoutParams)rlRightBottom.getLayoutParams();
        params.bottomMargin = scaleSize(60);
        params.rightMargin = scaleSize(40);
        rlRightBottom.setLayoutParams(params);

        // 按钮
        Button btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServerGroup"));
        UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_128"), btn);

        btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServer"));
        UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_128"), btn);

        btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnLoginList"));
        UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_128"), btn);

        btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnStartGame"));
        UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_145"), btn);
    }

    /**
     * Places the top, centre and bottom parts of the content panel, which shows either a notice or
     * edition text or the contact block.
     */
    private void initEditionContentView() {
        RelativeLayout rlEditionTop = activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionTop"));
        RelativeLayout.LayoutParams editionTopParams = (RelativeLayout.LayoutParams)rlEditionTop.getLayoutParams();

        editionTopParams.leftMargin = scaleSize(332);
        editionTopParams.topMargin = scaleSize(128);
        rlEditionTop.setLayoutParams(editionTopParams);

        RelativeLayout rlEditionBottom = activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionBottom"));
        RelativeLayout.LayoutParams editionBottomParams = (RelativeLayout.LayoutParams)rlEditionBottom.getLayoutParams();

        editionBottomParams.topMargin = scaleSize(615);
        rlEditionBottom.setLayoutParams(editionBottomParams);

        RelativeLayout rlEditionCenter = activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionCenter"));
        UIUtil.setVisibleHeight(rlEditionCenter, 380.0f);

        RelativeLayout.LayoutParams editionCenterParams = (RelativeLayout.LayoutParams)rlEditionCenter.getLayoutParams();
        editionCenterParams.topMargin = scaleSize(208);
        editionCenterParams.leftMargin = scaleSize(310);
        editionCenterParams.rightMargin = scaleSize(110);
        rlEditionCenter.setLayoutParams(editionCenterParams);

        TextView tv = activity.findViewById(R.id.TvContent);
        UIUtil.setTextSize(tv, 22);

        ImageView iv = activity.findViewById(UIUtil.getViewId(getContext(), "IvEditionTitle"));
        UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_200"), iv);

        Button btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnCloseEdition"));
        UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_124"), btn);
    }

    /**
     * Sizes the bottom bar and places the version row. Text sizes are set only for the version
     * labels present in the layout.
     */
    private void initBottomView() {
        RelativeLayout rlMainBottom = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainBottom"));
        UIUtil.setVisibleSize(rlMainBottom, 1280.0, 105.0);

        RelativeLayout rlVersion = activity.findViewById(UIUtil.getViewId(getContext(), "RLVersion"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rlVersion.getLayoutParams();

        params.leftMargin = scaleSize(6);
        params.bottomMargin = scaleSize(26);
        rlVersion.setLayoutParams(params);

        TextView tv = activity.findViewById(UIUtil.getViewId(getContext(), "TvAppVersion"));
        if (tv != null) {
            UIUtil.setTextSize(tv, 20);
        }

        tv = activity.findViewById(UIUtil.getViewId(getContext(), "TvSoVersion"));
        if (tv != null) {
            UIUtil.setTextSize(tv, 20);
        }
    }

    /**
     * Places the contact block and sizes its three rows from one background drawable, then
     * positions and sizes each row's value and label texts. None of these lookups is null-checked,
     * so the layout must contain every view named here.
     */
    private void initServiceInfoView() {
        RelativeLayout rlContact = activity.findViewById(UIUtil.getViewId(getContext(), "RLContact"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rlContact.getLayoutParams();

        params.topMargin = scaleSize(226);
        params.bottomMargin = scaleSize(148);
        rlContact.setLayoutParams(params);

        RelativeLayout rlContactUs = activity.findViewById(UIUtil.getViewId(getContext(), "RLContactUs1"));
        rlContactUs.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_211"));
        UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_211"), rlContactUs);

        rlContactUs = activity.findViewById(UIUtil.getViewId(getContext(), "RLContactUs2"));
        rlContactUs.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_211"));
        UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_211"), rlContactUs);

        rlContactUs = activity.findViewById(UIUtil.getViewId(getContext(), "RLContactUs3"));
        rlContactUs.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_211"));
        UIViewAutoSize.autoSize(getContext(), UIUtil.getDrawableId(getContext(), "st_image_211"), rlContactUs);

        TextView tvQQContent = activity.findViewById(UIUtil.getViewId(getContext(), "QQContent"));
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams)tvQQContent.getLayoutParams();
        textParams.leftMargin = scaleSize(250);
        textParams.topMargin = scaleSize(10);
        tvQQContent.setLayoutParams(textParams);
        UIUtil.setTextSize(tvQQContent, 22);

        TextView tvQQDesc = activity.findViewById(UIUtil.getViewId(getContext(), "QQDesc"));
        textParams = (RelativeLayout.LayoutParams)tvQQDesc.getLayoutParams();
        textParams.leftMargin = scaleSize(90);
        textParams.topMargin = scaleSize(10);
        tvQQDesc.setLayoutParams(textParams);
        UIUtil.setTextSize(tvQQDesc, 22);

        TextView tvWXContent = activity.findViewById(UIUtil.getViewId(getContext(), "WXContent"));
        textParams = (RelativeLayout.LayoutParams)tvWXContent.getLayoutParams();
        textParams.leftMargin = scaleSize(250);
        textParams.topMargin = scaleSize(10);
        tvWXContent.setLayoutParams(textParams);
        UIUtil.setTextSize(tvWXContent, 22);

        TextView tvWXDesc = activity.findViewById(UIUtil.getViewId(getContext(), "WXDesc"));
        textParams = (RelativeLayout.LayoutParams)tvWXDesc.getLayoutParams();
        textParams.leftMargin = scaleSize(50);
        textParams.topMargin = scaleSize(10);
        tvWXDesc.setLayoutParams(textParams);
        UIUtil.setTextSize(tvWXDesc, 22);

        TextView tvWebContent = activity.findViewById(UIUtil.getViewId(getContext(), "WebContent"));
        textParams = (RelativeLayout.LayoutParams)tvWebContent.getLayoutParams();
        textParams.leftMargin = scaleSize(250);
        textParams.topMargin = scaleSize(10);
        tvWebContent.setLayoutParams(textParams);
        UIUtil.setTextSize(tvWebContent, 22);

        TextView tvWebDesc = activity.findViewById(UIUtil.getViewId(getContext(), "WebDesc"));
        textParams = (RelativeLayout.LayoutParams)tvWebDesc.getLayoutParams();
        textParams.leftMargin = scaleSize(90);
        textParams.topMargin = scaleSize(10);
        tvWebDesc.setLayoutParams(textParams);
        UIUtil.setTextSize(tvWebDesc, 22);

        TextView tvContactPhone = activity.findViewById(UIUtil.getViewId(getContext(), "TvContactPhone"));
        UIUtil.setTextSize(tvContactPhone, 24);

        TextView tvContactDesc = activity.findViewById(UIUtil.getViewId(getContext(), "TvContactDesc"));
        textParams = (RelativeLayout.LayoutParams)tvContactDesc.getLayoutParams();
        textParams.topMargin = scaleSize(20);
        tvContactDesc.setLayoutParams(textParams);
        UIUtil.setTextSize(tvContactDesc, 22);
    }

    /**
     * Runs the layout steps first, then attaches listeners and the agreement row.
     */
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

        viewPager = activity.findViewById(R.id.VpServerGroupList);
        // The page listener keeps curViewPage in step with swipes. Item taps rely on it to turn a
        // position within a page into a list index.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                curViewPage = position;
                updateIndicators();

                Tools.log("current page = " + position); // 当前显示在第几页
            }
        });
    }

    /**
     * Builds one grid page per pageSize names and hands the pages to the shared pager adapter,
     * replacing whatever list was shown before. Callers reset curViewPage to 0 first, so
     * indicators and tap indices start from the first page.
     */
    private void initViewPager(List<String> listData) {
        // The old pages, their adapters and the pager's adapter are all dropped before rebuilding,
        // so no grid from the previous list stays in pageViews or gvAdapterList.
        viewPager.removeAllViews();
        pageViews.clear();
        viewPager.setAdapter(null);
        gvAdapterList.clear();

        if (listData.size() > 0) {
            // Example: 25 names with pageSize 12 give ceil(25 / 12.0) = 3 pages. An empty list
            // gives 0 pages, so no grid and no indicator dot is created.
            totalPage = (int)Math.ceil(listData.size() * 1.0 / pageSize);
        } else {
            totalPage = 0;
        }

        for (int i = 0; i < totalPage; i++) {
            View pagerView = LayoutInflater.from(getContext()).inflate(R.layout.st_pager, null);

            GridView gv = pagerView.findViewById(UIUtil.getViewId(getContext(), "GvServerGroup"));

            int nTextDrawerId = UIUtil.getDrawableId(getContext(), "st_image_148");
            int nTextPressedDrawerId = UIUtil.getDrawableId(getContext(), "st_image_149");

            if (gvColumns == 2) {
                nTextDrawerId = UIUtil.getDrawableId(getContext(), "st_image_148");
                nTextPressedDrawerId = UIUtil.getDrawableId(getContext(), "st_image_149");
            }

            final CommonGridViewAdapter gvAdapter = new CommonGridViewAdapter(getContext(), nTextDrawerId, nTextPressedDrawerId, "#F3FFE1", "#F3FFE1", 24, 103);
            gv.setAdapter(gvAdapter);
            gvAdapter.clear();
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

                    // Taps on the grid are ignored while the content panel covers it.
                    if (curPage == SERVER_GROUP_CONTENT_PAGE) {
                        return;
                    }

                    gvAdapter.notifyDataSetChanged();
                    gvAdapter.setSelectItem(index);
                    // The grid reports a position within its own page. Adding the items of earlier
                    // pages gives the list index; for example, position 2 on page 1 with 12 per
                    // page is index 14. The adapter's own selection stays page-local.
                    index += (curViewPage * pageSize);

                    // curPage tells which list the grid currently holds, so one listener serves
                    // groups, servers and recent logins.
                    if (curPage == SERVER_GROUP_LIST_PAGE) {
                        selectServerGroup(index);
                    } else if (curPage == SERVER_LIST_PAGE) {
                        selectServer(index);
                    } else if (curPage == LOGIN_SERVER_LIST_PAGE) {
                        selectRecentLoginServer(index);
                    }

                    // 同步状态
                    updateGvAdapterStatus();
                }
            });

            // A transparent selector hides the default press highlight, leaving the visible
            // selection to the adapter.
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置选中时的背景颜色
            gv.setNumColumns(gvColumns);

            // Fills page i with indices from pageSize * i up to, but not including, pageSize * (i
            // + 1). On the last page the bounds check stops at the end of the list; for example,
            // page 2 of 25 names gets only index 24.
            for (int j = pageSize * i; j < pageSize * (i+1); j++) {
                if (j < listData.size()) {
                    gvAdapter.addTitle(listData.get(j));
                }
            }

            gvAdapterList.add(gvAdapter);
            gvAdapter.notifyDataSetChanged();
            pageViews.add(pagerView);
        }

        // The adapter is attached only after pageViews is complete, so the pager builds its pages
        // from the new list. The indicators are then rebuilt to the new totalPage and coloured for
        // curViewPage.
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        initIndicators();
        updateIndicators();
    }

    /**
     * Removes the old dots and creates one dot per page inside the indicator row. Every new dot
     * starts with the same drawable; updateIndicators then sets the current one apart.
     */
    private void initIndicators() {
        ivIndicators.clear();

        LinearLayout ll = activity.findViewById(R.id.RLInnerIndicators);
        ll.removeAllViews();

        for (int i = 0; i < totalPage; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_209"));
            ll.addView(imageView);

            ivIndicators.add(imageView);
        }
    }

    /**
     * Gives the dot at curViewPage one drawable and every other dot a second one. It runs after
     * each rebuild and on each page change.
     */
    private void updateIndicators() {
        for (int i = 0; i < ivIndicators.size(); i++) {

            ImageView iv = ivIndicators.get(i);

            if (i == curViewPage) {
                iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_209"));
            } else {
                iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_210"));
            }
        }
    }

    /**
     * Clears the highlight on every page other than curViewPage, so after a tap only the item on
     * the visible page stays selected.
     */
    private void updateGvAdapterStatus() {
        // 同步状态
        for (int i = 0; i < gvAdapterList.size(); i++) {
            if (curViewPage != i) {
                gvAdapterList.get(i).setSelectItem(-1);
                gvAdapterList.get(i).notifyDataSetChanged();
            }
        }
    }

    /**
     * Attaches click handlers to the named buttons when the layout has them. Each handler changes
     * the page through showPage, then adjusts the tips, the start controls and the lists.
     */
    private void initButtonEvents() {
        // 开始游戏
        Button btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnStartGame"));
        if (btn != null) {
            btn.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View view) {

                    clickStartGameBtn();

                }//end onClick
            });
        }

        // 全部游戏
        btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServerGroup"));
        if (btn != null) {
            btn.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Returns to the group list, hides the start controls and rebuilds the grid
                    // from the group names.
                    showPage(SERVER_GROUP_LIST_PAGE);

                    setStartGameVisible(false);

                    updateTips("", TOP_TIP_RIGHT_SELECT_EDITION);
                    refreshServerGroupList();
                }//end onClick
            });
        }

        // 登录列表
        btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnLoginList"));
        if (btn != null) {
            btn.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Entering the recent-login list from another page drops the server chosen
                    // there, so start stays blocked until a recent server is picked. Pressing the
                    // button again while already on that list keeps the current choice.
                    if (curPage != LOGIN_SERVER_LIST_PAGE) {
                        GlobalStatus.sServerID = 0;
                        GlobalStatus.sServerName = "";
                        GlobalStatus.sResourceType = "";
                    }

                    showPage(LOGIN_SERVER_LIST_PAGE);
                    updateTips("", TOP_TIP_RIGHT_SELECT_SERVER);
                    setStartGameVisible(true);
                    refreshRecentLoginServerList();
                }//end onClick
            });
        }

        // 区列表
        btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServer"));
        if (btn != null) {
            btn.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The page shown before showPage is kept so the server grid is rebuilt only
                    // when arriving from another page. A second press on the server list keeps the
                    // current grid and its selection.
                    int nOldPage = curPage;

                    showPage(SERVER_LIST_PAGE);
                    updateTips("", TOP_TIP_RIGHT_SELECT_SERVER);
                    setStartGameVisible(true);

                    if (nOldPage != SERVER_LIST_PAGE) {
                        refreshServerList();
                    }

                }//end onClick
            });
        }

        // 公告和版本内容按钮
        for (int i = 1; i <= 5; i++) {

            btn = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            if (btn != null) {
                // Copied into a final local so each listener keeps its own button number.
                final int index = i;
                btn.setOnClickListener(new LinearLayout.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // 公告内容
                        if (selectedServerGroup != null) {

                            // Button 1 shows the group notice, and buttons 2 to 5 show the edition
                            // texts at positions 0 to 3. With no group selected the panel text is
                            // empty.
                            if (index == 1) {
                                serverGroupContent = selectedServerGroup.getNotice();
                            } else {
                                serverGroupContent = selectedServerGroup.getEditionContent(index - 2);
                            }
                        } else {
                            serverGroupContent = "";
                        }

                        // The content is set before changeEditionBtnStatus, since that method
                        // renders serverGroupContent into the panel along with the button images.
                        changeEditionBtnStatus(index);

                        // showPage is skipped when the panel is already up. That way lastPage
                        // keeps the list page the close button returns to, instead of becoming the
                        // content page itself.
                        if (curPage != SERVER_GROUP_CONTENT_PAGE) {
                            showPage(SERVER_GROUP_CONTENT_PAGE);
                        }

                        // The panel is put in text mode, which hides the contact block and resets
                        // the contact button. The bottom bar and start controls stay hidden while
                        // it is open.
                        setBottomVisible(false);
                        updateServicesCenter(false);

                        setStartGameVisible(false);

                    }//end onClick
                });
            }//end if
        }//end for

        // 全部游戏
        btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnBack"));
        if (btn != null) {
            btn.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Back goes to the group list and rebuilds it. It also restores the bottom
                    // bar, which the content panel hides.
                    showPage(SERVER_GROUP_LIST_PAGE);
                    refreshServerGroupList();
                    updateTips("", TOP_TIP_RIGHT_SELECT_EDITION);

                    setBottomVisible(true);
                    setStartGameVisible(false);

                }//end onClick
            });
        }

        // 关闭按钮
        btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnCloseEdition"));
        if (btn != null) {
            btn.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Returns to the page shown before the content panel and restores the bottom
                    // bar. It also unselects every edition button and leaves the panel in text
                    // mode for its next opening.
                    showPage(lastPage);

                    setBottomVisible(true);

                    resetEditionBtns();
                    updateServicesCenter(false);
                }//end onClick
            });
        }

        // 客服按钮
        btn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnContact"));
        if (btn != null) {
            btn.setOnClickListener(new LinearLayout.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Switches the panel to the contact block before showing it. showPage is
                    // skipped if the panel is already open, so lastPage is kept.
                    updateServicesCenter(true);
                    if (curPage != SERVER_GROUP_CONTENT_PAGE) {
                        showPage(SERVER_GROUP_CONTENT_PAGE);
                    }

                    // Edition buttons stay visible when the panel was reached from the server list
                    // or from the content panel. Otherwise, for example when opened from the group
                    // list, they are hidden.
                    if (lastPage == SERVER_LIST_PAGE || lastPage == SERVER_GROUP_CONTENT_PAGE) {
                        updateEditionBtnsVisible(true);
                    } else {
                        updateEditionBtnsVisible(false);
                    }

                    setBottomVisible(false);
                }//end onClick
            });
        }
    }

    /**
     * Sets up the agreement row: tapping the text opens the agreement dialog, and the checkbox
     * starts checked. With no agreement configured both views are hidden, but the box stays
     * checked, so the check in clickStartGameBtn still passes.
     */
    private void initProtocols() {

        TextView tvUserProtocol = activity.findViewById(R.id.TvUserProtocol);
        if (tvUserProtocol != null) {
            UIUtil.setTextSize(tvUserProtocol, 24);

            tvUserProtocol.setText(Html.fromHtml("<font color='#F5E3B5'>我已详细阅读并同意</font><font color='#1BDC2B'>游戏用户服务协议</font>"));

            tvUserProtocol.setOnClickListener(new TextView.OnClickListener() {
                @Override
                public void onClick(View view) {

                    UserProtocolDialog dialog = new UserProtocolDialog(getContext());
                    dialog.setDialogWindowAttr();
                    dialog.show();
                }
            });
        }

        CheckBox cbUserProtocol = activity.findViewById(R.id.CbUserProtocol);
        if (cbUserProtocol != null) {
            UIUtil.setVisibleSize(cbUserProtocol, 28.0f, 29.0f);
            cbUserProtocol.setChecked(true);
        }

        if (Config.getInstance().getUserProtocol().isEmpty()) {
            if (tvUserProtocol != null && cbUserProtocol != null) {
                cbUserProtocol.setVisibility(View.INVISIBLE);
                tvUserProtocol.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fills the two version labels: the first from AppInfo's version name, the second with fixed
     * text.
     */
    private void updateVersions() {
        TextView tv = activity.findViewById(UIUtil.getViewId(getContext(), "TvAppVersion"));
        if (tv != null) {
            tv.setText("Game v" + AppInfo.getInstance().getVersionName());
        }

        tv = activity.findViewById(UIUtil.getViewId(getContext(), "TvSoVersion"));
        if (tv != null) {
            tv.setText("App v3.8");
        }
    }

    /**
     * Copies three entries of OEMServerList's map info into the value texts of the contact rows.
     */
    private void updateServiceInfo() {
        TextView tv = activity.findViewById(UIUtil.getViewId(getContext(), "QQContent"));
        if (tv != null) {
            tv.setText(OEMServerList.getInstance().getMapInfo("qq"));
        }

        tv = activity.findViewById(UIUtil.getViewId(getContext(), "WXContent"));
        if (tv != null) {
            tv.setText(OEMServerList.getInstance().getMapInfo("wx"));
        }

        tv = activity.findViewById(UIUtil.getViewId(getContext(), "WebContent"));
        if (tv != null) {
            tv.setText(OEMServerList.getInstance().getMapInfo("mainurl"));
        }
    }

    /**
     * Reads the column count for group style 5. A missing value or one that is not a number leaves
     * gvColumns as it was, and the parse error is only logged. Only a count of 2 switches pageSize
     * to 8 and re-places the grid area. Any other value changes only the column count the grids
     * are given.
     */
    private void updateGridViewColumn() {
        try {
            String sData = OEMServerList.getInstance().getGroupStyleData("5", "server_list_column");
            if (sData != null) {
                gvColumns = Integer.parseInt(sData);
            }
        } catch (Exception ex) {
            Tools.printExceptionInfo(ex);
        }

        if (gvColumns == 2) {
            pageSize = 8;
            initGvView();
        }
    }

    @Override
    public void updateUI() {
        // Resets to the group list and fills the static texts.
        showPage(SERVER_GROUP_LIST_PAGE);

        updateVersions();
        updateServiceInfo();
        // The column count is read before refreshServerGroupList because the pager rebuilt there
        // uses the resulting pageSize and column count.
        updateGridViewColumn();

        refreshServerGroupList();

        if (!Config.getInstance().getUserProtocol().isEmpty()) {
            // The agreement dialog opens on its own only when an agreement is configured and
            // SharedPreference has no recorded acceptance. getContext must be an Activity for this
            // cast.
            if (!SharedPreference.getInstance().getAccptUserProtocol((Activity)getContext())) {

                UserProtocolDialog dialog = new UserProtocolDialog(getContext());
                dialog.setDialogWindowAttr();
                dialog.show();
            }
        }

        setStartGameVisible(false);
        updateTips("", TOP_TIP_RIGHT_SELECT_EDITION);
    }

    /**
     * Sets the left and right tip texts and, for the three list pages only, the matching title
     * image. On the content page the image is left unchanged.
     */
    private void updateTips(String leftText, String rightText) {

        TextView tvTipLeft = activity.findViewById(UIUtil.getViewId(getContext(), "TvServerGroup"));
        if (tvTipLeft != null) {
            tvTipLeft.setText(leftText);
        }

        TextView tvTipRight = activity.findViewById(UIUtil.getViewId(getContext(), "TvServer"));
        if (tvTipRight != null) {
            tvTipRight.setText(rightText);
        }

        ImageView ivTips = activity.findViewById(UIUtil.getViewId(getContext(), "IvTitle"));
        if (ivTips != null) {
            if (curPage == SERVER_GROUP_LIST_PAGE) {
                ivTips.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_206"));
            } else if (curPage == SERVER_LIST_PAGE) {
                ivTips.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_207"));
            } else if (curPage == LOGIN_SERVER_LIST_PAGE) {
                ivTips.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_208"));
            }
        }
    }

    /**
     * Records the outgoing page in lastPage, sets curPage and shows the panels for it. The three
     * list pages show the centre and right columns; the content page hides them and shows the info
     * panel. Any other value, such as the initial -1, changes only the page fields and the top
     * buttons.
     */
    private void showPage(int nPage) {
        // Worked order: going from the group list (0) to the server list (1) leaves lastPage 0 and
        // curPage 1. Showing the server list once more leaves lastPage 1.
        if (curPage != lastPage) {
            lastPage = curPage;
        }

        curPage = nPage;

        RelativeLayout rlMainCenter = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainCenter"));
        RelativeLayout rlEditionInfo = activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionInfo"));

        RelativeLayout rlRight = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainRight"));

        if (curPage == SERVER_GROUP_LIST_PAGE) {
            rlMainCenter.setVisibility(View.VISIBLE);
            rlRight.setVisibility(View.VISIBLE);

            rlEditionInfo.setVisibility(View.INVISIBLE);

            updateEditionBtnsVisible(false);
            setStartGameVisible(false);
        } else if (curPage == SERVER_LIST_PAGE) {
            rlMainCenter.setVisibility(View.VISIBLE);
            rlRight.setVisibility(View.VISIBLE);

            rlEditionInfo.setVisibility(View.INVISIBLE);

            // Edition buttons appear only on the server list and the content page. Start controls
            // appear only on the server and recent-login lists.
            updateEditionBtnsVisible(true);
            setStartGameVisible(true);
        } else if (curPage == LOGIN_SERVER_LIST_PAGE) {
            rlMainCenter.setVisibility(View.VISIBLE);
            rlRight.setVisibility(View.VISIBLE);

            rlEditionInfo.setVisibility(View.INVISIBLE);

            updateEditionBtnsVisible(false);
            setStartGameVisible(true);
        } else if (curPage == SERVER_GROUP_CONTENT_PAGE){
            rlMainCenter.setVisibility(View.INVISIBLE);
            rlRight.setVisibility(View.INVISIBLE);

            rlEditionInfo.setVisibility(View.VISIBLE);

            updateEditionBtnsVisible(true);

            setStartGameVisible(false);
        }

        // The top buttons are redrawn last, once curPage holds the new page.
        changeServerGroupAndLoginBtnStatus();
    }

    /**
     * Hidden buttons are made INVISIBLE rather than GONE, so the layout keeps their space.
     */
    private void updateEditionBtnsVisible(boolean isVisible) {
        for (int i = 1; i <= 5; i++) {
            Button btn = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            if (btn != null) {
                if (isVisible) {
                    btn.setVisibility(View.VISIBLE);
                } else {
                    btn.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Switches the content panel between the contact block (true) and the text block (false) and
     * gives the contact button the matching drawable. Contact mode also sets the contact title
     * image and unselects every edition button.
     */
    private void updateServicesCenter(boolean isContact) {

        RelativeLayout rlEditionContent = activity.findViewById(UIUtil.getViewId(getContext(), "RLEditionCenter"));
        RelativeLayout rlContact = activity.findViewById(UIUtil.getViewId(getContext(), "RLContact"));

        if (isContact) {
            rlContact.setVisibility(View.VISIBLE);
            rlEditionContent.setVisibility(View.INVISIBLE);

            ImageView ivEditionTitle = activity.findViewById(UIUtil.getViewId(getContext(), "IvEditionTitle"));

            if (ivEditionTitle != null) {
                ivEditionTitle.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_205"));
            }

            Button contactBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnContact"));

            if (contactBtn != null) {
                contactBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_121"));
            }

            resetEditionBtns();

        } else {
            rlContact.setVisibility(View.INVISIBLE);
            rlEditionContent.setVisibility(View.VISIBLE);

            Button contactBtn = activity.findViewById(UIUtil.getViewId(getContext(), "BtnContact"));

            if (contactBtn != null) {
                contactBtn.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_120"));
            }
        }
    }

    /**
     * Clears the pressed state and restores the normal drawable of every edition button.
     */
    private void resetEditionBtns() {

        Button btn;

        for (int i = 1; i <= 5; i++) {
            btn = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            if (btn != null) {
                btn.setPressed(false);
                btn.setBackgroundResource(UIUtil.getDrawableId(getContext(), EDITION_BTN_IMAGES[i - 1]));
            }
        }
    }

    /**
     * Marks button nBtnIndex as selected and the others as normal, shows the matching title image
     * and renders serverGroupContent as HTML. nBtnIndex must be 1 to 5 because it indexes the
     * five-entry arrays; the listeners pass only their own button number.
     */
    private void changeEditionBtnStatus(int nBtnIndex) {
        Button btn;

        for (int i = 1; i <= 5; i++) {

            btn = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));

            if (btn != null) {

                if (nBtnIndex == i) {
                    btn.setPressed(true);
                    btn.setBackgroundResource(UIUtil.getDrawableId(getContext(), EDITION_BTN_SELECT_IMAGES[nBtnIndex - 1]));
                } else {
                    btn.setPressed(false);
                    btn.setBackgroundResource(UIUtil.getDrawableId(getContext(), EDITION_BTN_IMAGES[i - 1]));
                }
            }
        }

        ImageView iv = activity.findViewById(UIUtil.getViewId(getContext(), "IvEditionTitle"));
        if (iv != null) {
            iv.setBackgroundResource(UIUtil.getDrawableId(getContext(), EDITION_IMAGES[nBtnIndex - 1]));
        }

        TextView tv = activity.findViewById(UIUtil.getViewId(getContext(), "TvContent"));
        if (tv != null) {

            if (serverGroupContent == null) {
                tv.setText("");
            } else {
                tv.setText(Html.fromHtml(serverGroupContent));
            }
        }
    }

    /**
     * Draws the group, server and recent-login buttons for curPage. On each list page that list's
     * button is pressed and highlighted, and the group and server buttons take turns being
     * visible. The back button shows only on the server list, and the content page disables the
     * three buttons without hiding them.
     */
    private void changeServerGroupAndLoginBtnStatus() {
        Button btnAll = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServerGroup"));
        Button btnNew = activity.findViewById(UIUtil.getViewId(getContext(), "BtnServer"));
        Button btnLogin = activity.findViewById(UIUtil.getViewId(getContext(), "BtnLoginList"));
        Button btnBack = activity.findViewById(UIUtil.getViewId(getContext(), "BtnBack"));

        switch (curPage) {
            case SERVER_GROUP_LIST_PAGE:
                if (btnAll != null) {
                    btnAll.setEnabled(true);
                    btnAll.setVisibility(View.VISIBLE);
                    btnAll.setPressed(true);
                    btnAll.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_128"));
                }
                if (btnNew != null) {
                    btnNew.setEnabled(true);
                    btnNew.setVisibility(View.INVISIBLE);
                    btnNew.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_136"));
                }
                if (btnLogin != null) {
                    btnLogin.setEnabled(true);
                    btnLogin.setVisibility(View.VISIBLE);
                    btnLogin.setPressed(false);
                    btnLogin.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_132"));
                }

                btnBack.setVisibility(View.INVISIBLE);
                break;
            case SERVER_LIST_PAGE:
                if (btnAll != null) {
                    btnAll.setEnabled(true);
                    btnAll.setVisibility(View.INVISIBLE);
                    btnAll.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_128"));
                }
                if (btnNew != null) {
                    btnNew.setEnabled(true);
                    btnNew.setVisibility(View.VISIBLE);
                    btnNew.setPressed(true);
                    btnNew.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_137"));
                }
                if (btnLogin != null) {
                    btnLogin.setEnabled(true);
                    btnLogin.setVisibility(View.VISIBLE);
                    btnLogin.setPressed(false);
                    btnLogin.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_132"));
                }

                btnBack.setVisibility(View.VISIBLE);
                break;
            case LOGIN_SERVER_LIST_PAGE:

                // On this page only buttons already visible are restyled, so it keeps whichever of
                // the group or server button the previous page showed.
                if (btnAll != null && btnAll.getVisibility() == View.VISIBLE) {
                    btnAll.setEnabled(true);
                    btnAll.setVisibility(View.VISIBLE);
                    btnAll.setPressed(false);

                    btnAll.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_128"));
                }
                if (btnNew != null && btnNew.getVisibility() == View.VISIBLE) {
                    btnNew.setEnabled(true);
                    btnNew.setVisibility(View.VISIBLE);
                    btnNew.setPressed(true);

                    btnNew.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_136"));
                }
                if (btnLogin != null) {
                    btnLogin.setEnabled(true);
                    btnLogin.setVisibility(View.VISIBLE);
                    btnLogin.setPressed(true);

                    btnLogin.setBackgroundResource(UIUtil.getDrawableId(getContext(), "st_image_133"));
                }
                break;
            case SERVER_GROUP_CONTENT_PAGE:
                if (btnAll != null) {
                    btnAll.setEnabled(false);
                }
                if (btnNew != null) {
                    btnNew.setEnabled(false);
                }
                if (btnLogin != null) {
                    btnLogin.setEnabled(false);
                }

                btnBack.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Shows or hides the start button together with two looping animations. Each show reassigns
     * the drawable and starts the new AnimationDrawable unless it is already running; hiding only
     * makes the views invisible.
     */
    private void setStartGameVisible(boolean isVisible) {

        Button btnStart = activity.findViewById(UIUtil.getViewId(getContext(), "BtnStartGame"));
        if (btnStart != null) {

            if (isVisible) {
                btnStart.setVisibility(View.VISIBLE);
            } else {
                btnStart.setVisibility(View.INVISIBLE);
            }
        }

        ImageView animView = activity.findViewById(UIUtil.getViewId(getContext(), "IvAnimStartGame"));
        if (animView != null) {

            if (isVisible) {
                animView.setVisibility(View.VISIBLE);
                animView.setBackgroundResource(R.drawable.st_animation_start_game);
                // The background is read after setBackgroundResource, because that call creates
                // the drawable whose frames are started here.
                startGameAnim = (AnimationDrawable) animView.getBackground();

                if (startGameAnim != null && !startGameAnim.isRunning()) {
                    startGameAnim.setOneShot(false); // 循环播放
                    startGameAnim.start();
                }

            } else {
                animView.setVisibility(View.INVISIBLE);
            }
        }

        // 龙眼
        animView = activity.findViewById(UIUtil.getViewId(getContext(), "IvDragonEyeAnim"));
        if (animView != null) {

            if(isVisible) {
                animView.setVisibility(View.VISIBLE);
                animView.setBackgroundResource(R.drawable.st_animation_dragon_eye);
                dragonEyeAnim = (AnimationDrawable)animView.getBackground();

                if (dragonEyeAnim != null && !dragonEyeAnim.isRunning()) {
                    dragonEyeAnim.setOneShot(false); // 循环播放
                    dragonEyeAnim.start();
                }

            } else {
                animView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setBottomVisible(boolean isVisible) {
        RelativeLayout rlBottom = activity.findViewById(UIUtil.getViewId(getContext(), "RLMainBottom"));

        if (rlBottom != null) {

            if (isVisible) {
                rlBottom.setVisibility(View.VISIBLE);
            } else {
                rlBottom.setVisibility(View.INVISIBLE);
            }
        }
    }


    // 游戏列表
    public void selectServerGroup(final int nGroupIndex) {

        // Takes a group index from the grid and ignores negative values. Any previous server
        // choice and game ID are cleared first, so start stays blocked until a server in the new
        // group is picked.
        if (nGroupIndex < 0) {
            return;
        }

        // 选择某一组之后 重置下 之前选择的区服
        GlobalStatus.sServerID = 0;
        GlobalStatus.sGameID = "";

        /* 保存游戏分组 */
        this.selectServerGroupIndex = nGroupIndex;
        this.selectedServerGroup = null;

        // 游戏分组
        ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();

        // An index past the end of the group list, or a null entry, leaves selectedServerGroup
        // null and sGroupAppID unchanged. The server list is still shown and built for that index.
        if (serverGroups != null && serverGroups.size() > this.selectServerGroupIndex) {

            ServerGroup serverGroup = serverGroups.get(this.selectServerGroupIndex);

            if (serverGroup != null) {

                this.selectedServerGroup = serverGroup;
                GlobalStatus.sGroupAppID = serverGroup.getAppID(); // 分组App id
            }
        }

        // The server list page is shown before refreshServerList, so the grid taps that follow go
        // to selectServer.
        showPage(SERVER_LIST_PAGE);
        setStartGameVisible(true);

        if (selectedServerGroup != null) {
            updateTips(selectedServerGroup.getName(), "请选择要进入的区");
        }

        refreshServerList();
    }
    public void refreshServerGroupList() {

        // Collects the names of the non-null groups in list order for the grid.
        List<String> serverGroupList = new ArrayList<>();

        ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();

        // 游戏分组
        if (serverGroups != null) {

            for (int i = 0; i < serverGroups.size(); i++) {

                ServerGroup serverGroup = serverGroups.get(i);

                if (serverGroup != null) {
                    serverGroupList.add(serverGroup.getName());
                }
            }
        }

        // curViewPage is reset before initViewPager so updateIndicators highlights the first dot
        // and taps map from page 0.
        curViewPage = 0;
        initViewPager(serverGroupList);
    }

    // 区列表
    public void selectServer(int nServerIndex) {

        // Clears the current server first. An index past the end of the list keeps the ID at 0 but
        // still runs the two manager calls below, while a null entry returns before them.
        GlobalStatus.sServerID = 0;
        GlobalStatus.sServerName = "";

        // 获取指定游戏分组的区列表
        List<Server> serverList = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);

        // The index here is the list index built by the grid listener: the position within the
        // page plus the items of earlier pages.
        if (serverList != null && serverList.size() > nServerIndex) {

            Server server = serverList.get(nServerIndex);

            if (server == null) {
                return;
            }

            // 全局变量设置当前游戏区id和名称
            GlobalStatus.sServerID = server.getAreaId();
            GlobalStatus.sServerName = server.getName();
            GlobalStatus.sResourceType = server.getResType();
        }

        // 数据目录初始化(区id改变)
        DataManager.getInstance().initResourcePath();

        // 下载列表改变(区id改变)
        DownloadManager.getInstance().changeServerID();

        if (serverListAdapter != null) {
            serverListAdapter.setSelectItem(nServerIndex);
            serverListAdapter.notifyDataSetChanged();
        }

        // The tip shows the server name only once both a group and a named server are set;
        // otherwise the previous tips stay.
        if (selectedServerGroup != null && !GlobalStatus.sServerName.isEmpty()) {
            updateTips(selectedServerGroup.getName(), GlobalStatus.sServerName);
        }
    }
    public void refreshServerList() {

        // Rebuilds the grid from the names of the servers in the group at selectServerGroupIndex,
        // back on page 0. It is also called right after the five-touch gesture flips the
        // test-server flag.
        Tools.log("refreshServerList = " + selectServerGroupIndex);

        // 游戏区列表
        List<String> serverList = new ArrayList<>();

        // 获取指定游戏分组的区列表
        List<Server> servers = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);

        if (servers != null) {

            for (int i = 0; i < servers.size(); i++) {

                Server server = servers.get(i);

                if (server != null) {

                    serverList.add(server.getName());
                }
            }
        }

        curViewPage = 0;
        initViewPager(serverList);
    }


    // 登录区列表
    public void refreshRecentLoginServerList() {

        // Keeps recentServers and the displayed names in the same order, so a grid index picks the
        // matching entry in selectRecentLoginServer. Entries whose ID is found under neither
        // setting of the test-server flag are left out of both.
        List<String> recentLoginServerList = new ArrayList<>();
        recentServers.clear();
        ArrayList<Map<String, String>> recentLoginServers = RecentLoginServerList.getInstance().getArrayList();

        if (recentLoginServers != null) {

            for (int i = 0; i < recentLoginServers.size(); i++) {

                // Each stored entry must hold a numeric ServerID; its ServerName is the text the
                // grid shows.
                int nServerID = Integer.parseInt(recentLoginServers.get(i).get("ServerID"));
                Server server = OEMServerList.getInstance().getServerById(nServerID);

                if (server != null) {
                    recentServers.add(recentLoginServers.get(i));
                    recentLoginServerList.add(recentLoginServers.get(i).get("ServerName"));
                } else {
                    // 切换测试区显示后再查一次
                    boolean showTestServer = OEMServerList.getInstance().getShowTestServer();
                    // When the lookup fails, the flag is flipped for one more lookup and then set
                    // back. An entry is kept if its server exists under either setting, and the
                    // user's flag ends unchanged.
                    OEMServerList.getInstance().setShowTestServer(!showTestServer);
                    server = OEMServerList.getInstance().getServerById(nServerID);

                    if (server != null) {
                        recentServers.add(recentLoginServers.get(i));
                        recentLoginServerList.add(recentLoginServers.get(i).get("ServerName"));
                    }

                    // 还原
                    OEMServerList.getInstance().setShowTestServer(showTestServer);
                }
            }
        }

        curViewPage = 0;
        initViewPager(recentLoginServerList);
    }
    public void selectRecentLoginServer(int nServerIndex) {

        // Reads the server ID, name and resource type from the stored entry at the grid index. An
        // index past the end of the list leaves the ID at 0 and the resource type empty, with the
        // tips unchanged.
        if (recentServers == null) {
            return;
        }

        GlobalStatus.sServerID = 0;
        GlobalStatus.sResourceType = "";

        if (nServerIndex < recentServers.size()) {
            try {
                // A ServerID that does not parse sets the ID to 1 and the name to empty. The tip
                // then falls back to the choose-server prompt.
                GlobalStatus.sServerID = Integer.parseInt(recentServers.get(nServerIndex).get("ServerID"));
                GlobalStatus.sServerName = recentServers.get(nServerIndex).get("ServerName");
            } catch (Exception ex) {
                Tools.printExceptionInfo(ex);
                GlobalStatus.sServerID = 1;
                GlobalStatus.sServerName = "";
            }

            // All three GlobalStatus fields are set before the manager calls that follow.
            GlobalStatus.sResourceType = recentServers.get(nServerIndex).get("Res");

            // 数据目录初始化(区id改变)
            DataManager.getInstance().initResourcePath();

            // 下载列表改变(区id改变)
            DownloadManager.getInstance().changeServerID();

            if (loginListAdapter != null) {
                loginListAdapter.setSelectItem(nServerIndex);
                loginListAdapter.notifyDataSetChanged();
            }

            if (GlobalStatus.sServerName.isEmpty()) {
                updateTips("", TOP_TIP_RIGHT_SELECT_SERVER);
            } else {
                updateTips("", GlobalStatus.sServerName);
            }
        }
    }

    // 开始按钮
    public void clickStartGameBtn() {

        // Start proceeds only when the agreement box, if present, is checked and the server ID is
        // not 0. An ID that OEMServerList no longer finds goes to getAfterMergeServerID; a found
        // one goes straight to startDownloadResource.
        CheckBox cbUserProtocol = activity.findViewById(R.id.CbUserProtocol);

        if (cbUserProtocol != null && !cbUserProtocol.isChecked()) {
            activity.showToast("请勾选同意下方的服务协议, 才可进入游戏哦");
            return;
        }

        if (GlobalStatus.sServerID == 0) {
            activity.showToast("请先选择一个游戏版本");
        } else {

            Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);

            if (server == null) {
                getAfterMergeServerID(); // 查看区服是不是已经合并
            } else {
                startDownloadResource();
            }
        }//end if
    }
}

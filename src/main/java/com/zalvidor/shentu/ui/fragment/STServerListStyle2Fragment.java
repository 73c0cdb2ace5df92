/*
 * Drives a server-picker screen with three parts: a list of server groups, a grid of the chosen
 * group's servers, and a grid of up to three recently used servers. Each pick writes the server's
 * id, name, resource type and group app id into GlobalStatus, then notifies DataManager and
 * DownloadManager. onStart calls initView, which finds the views and attaches adapters and click
 * handlers. It then calls updateUI, which fills the version texts, sets the grid columns, loads
 * the lists through initInfo and decides whether the user protocol, the notice or the selection
 * panel comes first. The adapters built in initView must exist before selectServerGroup runs, and
 * selectServerGroupIndex ties the group list to the server grid.
 */
package com.zalvidor.shentu.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selreria.base.util.UIUtil;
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
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.adapter.ServerGroupList2Adapter;
import com.zalvidor.shentu.ui.adapter.ServerList2Adapter;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment for the grid style of server selection; it reads every list from OEMServerList and
 * RecentLoginServerList and keeps the current choice in GlobalStatus.
 */
public class STServerListStyle2Fragment extends STBaseFragment {

    private RelativeLayout layoutNotice;
    private RelativeLayout layoutSelectServer;

    // UI
    private Button btnStartGame;
    private ServerList2Adapter serverListAdapter;
    private ServerList2Adapter loginListAdapter;
    private ServerGroupList2Adapter serverGroupListAdapter;
    /**
     * Index into OEMServerList's groups whose servers fill the bottom grid. Starts at 0, is set by
     * selectServerGroup, and is read by refreshServerList and selectServer.
     */
    private int selectServerGroupIndex;
    /**
     * Column count shared by both grids. It is also the divisor for the server scroll bar's row
     * count, so 7 servers in 3 columns give ceil(7/3) = 3 rows.
     */
    private int columns=3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout and every view id are resolved by name through UIUtil at run time, not
        // through generated resource constants.
        final View view = inflater.inflate(UIUtil.getLayoutId(getContext(), "st_fragment_single_server_list2"), container, false);
        // The touch hook is registered on the host activity, so the host must be a MainActivity or
        // the cast throws.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).registerSTTouchListener(new STTouchListener() {
                @Override
                public void onTouchEvent(MotionEvent ev) {
                    long currentTimestamp = System.currentTimeMillis();
                    // Counts taps that each land within 1500 ms of the previous one. touchTime ==
                    // 0 marks the start of a new run, so the first tap always counts. A gap of
                    // 1500 ms or more starts a fresh run from 1 at that tap's time.
                    if (currentTimestamp - touchTime < 1500 || touchTime == 0) {
                        touchCount++;
                        touchTime = currentTimestamp;
                    } else {
                        touchCount = 1;
                        touchTime = currentTimestamp;
                    }
                    // Taps at 0, 400, 900, 1300 and 1700 ms reach a count of 5 and flip the
                    // test-server flag. Both counters return to 0 so the next run starts fresh.
                    if (touchCount >= 5) {
                        touchCount = 0;
                        touchTime = 0;
                        boolean showTestServer = OEMServerList.getInstance().getShowTestServer();
                        OEMServerList.getInstance().setShowTestServer(!showTestServer);
                        // The group list is rebuilt first so it reflects the flipped flag, and
                        // then the selection goes back to the first group and its first server.
                        refreshServerGroupList();
                        selectServerGroup(0);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so adapters and listeners are rebuilt each time the fragment
        // becomes visible. updateUI then fills those new adapters.
        initView();
        updateUI();
    }

    @Override
    public void initView() {
        // Views are looked up on the activity rather than on the inflated view. A name missing
        // from the layout yields null, which the checks below tolerate.
        layoutSelectServer = (RelativeLayout) activity.findViewById(UIUtil.getViewId(
                getContext(), "RLSelectServer"));

        layoutNotice = (RelativeLayout) activity.findViewById(UIUtil.getViewId(
                getContext(), "LayoutNotice"));

        Button btnNotice = (Button) activity.findViewById(UIUtil.getViewId(
                getContext(), "BtnNotice"));
        if (btnNotice != null) {
            btnNotice.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showNotice();
                }
            });
        }
        Button btnCloseNotice = (Button) activity.findViewById(UIUtil.getViewId(
                getContext(), "BtnCloseNotice"));
        if (btnCloseNotice != null) {
            btnCloseNotice.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The stored hash lets updateUI and closeUserProtocol skip the notice on later
                    // visits until its text changes.
                    hideNotice();
                    //存储一个当前公告信息的MD5值
                    if (!OEMServerList.getInstance().getMapInfo("notice").isEmpty()) {
                        String noticeMD5 = MD5Util.getStrMD5(OEMServerList.getInstance().getMapInfo("notice"));
                        SharedPreference.getInstance().setNoticeMD5((Activity) getContext(), noticeMD5);
                    }
                    layoutSelectServer.setVisibility(View.VISIBLE);
                }
            });
        }

        Button btnContactUs = (Button) activity.findViewById(UIUtil.getViewId(
                getContext(), "BtnContactUs"));
        if (btnContactUs != null) {
            btnContactUs.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ServiceCenterDialog dialog = new ServiceCenterDialog(getContext());
                    dialog.setDialogWindowAttr();
                    dialog.show();
                }
            });

            // INVISIBLE rather than GONE, so the button still takes up its space in the layout.
            if (!Config.getInstance().showContactUsBtn()) {
                btnContactUs.setVisibility(View.INVISIBLE);
            }
        }

        btnStartGame = (Button) activity.findViewById(UIUtil.getViewId(
                getContext(), "BtnStartGame"));
        if (btnStartGame != null) {
            btnStartGame.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    clickStartGameBtn();
                }
            });
        }

        ListView lvServerGroup = (ListView) activity.findViewById(UIUtil.getViewId(
                getContext(), "LvServerGroup"));
        if (lvServerGroup != null) {
            serverGroupListAdapter = new ServerGroupList2Adapter(activity);
            lvServerGroup.setAdapter(serverGroupListAdapter);
            // A fresh adapter starts empty here; refreshServerGroupList fills it later from
            // updateUI.
            serverGroupListAdapter.clear();

            lvServerGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectServerGroup(position);
                }
            });
        }

        GridView gvBottom = (GridView) activity.findViewById(UIUtil.getViewId(getContext(), "GvBottom"));
        if (gvBottom != null) {
            serverListAdapter = new ServerList2Adapter(activity);
            gvBottom.setAdapter(serverListAdapter);
            serverListAdapter.clear();

            gvBottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectServer(position);
                }
            });
            // A transparent selector removes the grid's default highlight, leaving selection to
            // setSelectItem on the adapter.
            gvBottom.setSelector(new ColorDrawable(0));
        }

        GridView gvTop = (GridView) activity.findViewById(UIUtil.getViewId(getContext(), "GvTop"));
        if (gvTop != null) {
            loginListAdapter = new ServerList2Adapter(activity);
            gvTop.setAdapter(loginListAdapter);
            loginListAdapter.clear();

            gvTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectRecentLoginServer(position);
                }
            });
            gvTop.setSelector(new ColorDrawable(0));
        }

        setCopyRight();
    }

    public void showServerList() {
        if (layoutSelectServer != null) {
            layoutSelectServer.setVisibility(View.VISIBLE);
        }
    }

    public void showNotice() {
        if (layoutNotice != null) {
            layoutNotice.setVisibility(View.VISIBLE);
        }
    }

    public void hideNotice() {
        if (layoutNotice != null) {
            layoutNotice.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void updateUI() {
        TextView tvAppVersion = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "TvAppVersion"));
        if (tvAppVersion != null) {
            tvAppVersion.setText("Game v" + AppInfo.getInstance().getVersionName());
        }

        TextView tvSoVersion = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "TvSoVersion"));
        if (tvSoVersion != null) {
            // The second version label is a fixed string, not a value read at run time.
            tvSoVersion.setText("App v" + "3.8");
        }

        TextView tvNotice = (TextView) activity.findViewById(UIUtil.getViewId(getContext(), "TextNotice"));
        if (tvNotice != null) {
            tvNotice.setText(OEMServerList.getInstance().getMapInfo("notice"));
        }
        setGridViewColomn();

        initInfo();
        // showServerList makes the panel visible, and the next lines hide it again at once. The
        // panel's final state is set only by the branches below.
        showServerList();
        if (layoutSelectServer == null)
            return;
        layoutSelectServer.setVisibility(View.INVISIBLE);
        // If a protocol text exists and has not been accepted, the dialog is shown and the panel
        // stays hidden; closeUserProtocol later repeats the notice check. Otherwise the panel
        // shows when the notice is empty or its MD5 matches the stored one. A changed notice is
        // shown on its own layer instead.
        if (!Config.getInstance().getUserProtocol().isEmpty() &&
                !SharedPreference.getInstance().getAccptUserProtocol((Activity) getContext())) {
            //展示用户协议
            UserProtocolDialog dialog = new UserProtocolDialog(getContext());
            dialog.setTitle("用户服务协议");
            dialog.setContent(Config.getInstance().getUserProtocol());
            dialog.setDialogWindowAttr();
            dialog.show();
        } else {
            if (OEMServerList.getInstance().getMapInfo("notice").isEmpty()) {
                layoutSelectServer.setVisibility(View.VISIBLE);
            } else {
                //跟上次一次对比深入阅读下公告
                String currentMD5 = MD5Util.getStrMD5(OEMServerList.getInstance().getMapInfo("notice"));
                String lastMD5 = SharedPreference.getInstance().getNoticeMD5((Activity) getContext());
                if (null != currentMD5 && currentMD5.equals(lastMD5)) {
                    //显示正常页面
                    layoutSelectServer.setVisibility(View.VISIBLE);
                } else {
                    layoutSelectServer.setVisibility(View.INVISIBLE);
                    showNotice();
                }
            }
        }

    }

    /**
     * Reads the column count for group style "2". A missing value keeps the current count, and a
     * non-numeric one throws inside the try and also keeps it. Both grids always get the same
     * count.
     */
    private void setGridViewColomn(){
        try{
            String value = OEMServerList.getInstance().getGroupStyleData("2","server_list_column");
            if(value!=null){
                columns = Integer.parseInt(value);
            }
        }catch (Exception e){
            Tools.printExceptionInfo(e);
        }

        GridView gvBottom = (GridView) activity.findViewById(UIUtil.getViewId(getContext(), "GvBottom"));
        gvBottom.setNumColumns(columns);

        GridView gvTop = (GridView) activity.findViewById(UIUtil.getViewId(getContext(), "GvTop"));
        gvTop.setNumColumns(columns);
    }

    @Override
    public void closeUserProtocol() {
        if (layoutSelectServer != null) {
            if (OEMServerList.getInstance().getMapInfo("notice").isEmpty()) {
                layoutSelectServer.setVisibility(View.VISIBLE);
            } else {
                //跟上次一次对比深入阅读下公告
                String currentMD5 = MD5Util.getStrMD5(OEMServerList.getInstance().getMapInfo("notice"));
                String lastMD5 = SharedPreference.getInstance().getNoticeMD5((Activity) getContext());
                if (null != currentMD5 && currentMD5.equals(lastMD5)) {
                    //显示正常页面
                    layoutSelectServer.setVisibility(View.VISIBLE);
                } else {
                    layoutSelectServer.setVisibility(View.INVISIBLE);
                    showNotice();
                }
            }
        }
    }
    /**
     * Reloads groups, servers and recent servers in that order. refreshRecentLoginList must fill
     * recentServers before selectRecentLoginServer(0) reads it. If RecentLoginServerList reports a
     * recent server but none of its ids exists in the current list, no row is shown and sServerID
     * stays 0.
     */
    public void initInfo() {
        GlobalStatus.sServerID = 0; // you should reset server id, in case it's selected

        refreshServerGroupList();
        refreshServerList();
        refreshRecentLoginList();

        // Clears any highlight on the recent grid before a fresh preselection.
        if (loginListAdapter != null) {
            loginListAdapter.setSelectItem(-1);
            loginListAdapter.notifyDataSetChanged();
        }

        if (RecentLoginServerList.getInstance().hasRecentServer()) {
            selectRecentLoginServer(0);
        } else {
            selectServerGroup(0);
        }

    }

    /**
     * Rebuilds the group titles from OEMServerList, skipping null groups, and highlights row 0.
     * Returns early before initView has created the adapter.
     */
    public void refreshServerGroupList() {

        if (serverGroupListAdapter == null) {
            return;
        }

        serverGroupListAdapter.clear();

        ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
        for (int i = 0; i < serverGroups.size(); i++) {
            ServerGroup serverGroup = serverGroups.get(i);
            if (serverGroup != null) {
                serverGroupListAdapter.addTitle(serverGroup.getName());
            }
        }

        serverGroupListAdapter.setSelectItem(0);
        serverGroupListAdapter.notifyDataSetChanged();

        ImageView ivServerGroupListScrollBar = (ImageView) activity.findViewById(UIUtil.getViewId(getContext(), "IvServerGroupListScrollBar"));
        if (serverGroups.size() > 0) {
            // The scroll bar is sized from the group count. An empty list hides the bar instead.
            super.showScrollBarImage(ivServerGroupListScrollBar, 34, serverGroups.size());
        } else {
            ivServerGroupListScrollBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches the bottom grid to the group at position. It clears the old servers and selection,
     * records the index and the group's app id, reloads that group's servers and then selects the
     * first one.
     */
    public void selectServerGroup(int position) {

        // The guard refuses a position past the last group, but it is skipped entirely when the
        // group adapter is null. The next line still dereferences the adapter, so callers must call
        // this only after initView has built the adapters.
        if (serverGroupListAdapter != null && serverGroupListAdapter.getCount() <= position) {
            return;
        }

        serverGroupListAdapter.setSelectItem(position);
        serverGroupListAdapter.notifyDataSetInvalidated();

        serverListAdapter.clear();
        serverListAdapter.notifyDataSetChanged();

        GlobalStatus.sServerID = 0;  // reset server id
        // The game id is cleared along with the server id, so nothing from the previous group
        // carries over.
        GlobalStatus.sGameID = "";

        selectServerGroupIndex = position;

        ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
        if (serverGroups != null && serverGroups.size() > position) {
            ServerGroup serverGroup = serverGroups.get(position);
            if (serverGroup != null) {
                GlobalStatus.sGroupAppID = serverGroup.getAppID();
            }
        }

        refreshServerList();

        // refreshServerList already selects server 0 when the group has servers. This call still
        // runs for an empty group, leaving sServerID at 0 while the managers are notified.
        selectServer(0);
    }

    public void refreshServerList() {

        if (serverListAdapter == null) {
            return;
        }

        serverListAdapter.clear();

        // Reads the servers of the group at selectServerGroupIndex, so selectServerGroup must set
        // the index before calling this.
        List<Server> serverList = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
        if (serverList != null) {
            for (int i = 0; i < serverList.size(); i++) {
                Server server = serverList.get(i);
                if (server != null) {
                    serverListAdapter.addTitle(server.getName(), server.getIsNew(), server.getStatus(), server.getIsRecommand());
                }
            }

            serverListAdapter.notifyDataSetChanged();

            if(serverList.size()>0){
                selectServer(0);
            }

            ImageView ivServerListScrollBar = (ImageView) activity.findViewById(UIUtil.getViewId(getContext(), "IvServerListScrollBar"));
            if (serverList.size() <= 0) {
                ivServerListScrollBar.setVisibility(View.INVISIBLE);
            } else {
                // Rows, not servers, size the bar: 10 servers in 4 columns give ceil(10/4) = 3
                // rows.
                super.showScrollBarImage(ivServerListScrollBar, 34, (int) Math.ceil((double)serverList.size()/columns));
            }

        }
    }

    /**
     * Picks the server at position in the current group. If the list is null or too short,
     * sServerID stays 0 while sServerName and sResourceType keep their previous values, and the
     * managers are still notified.
     */
    public void selectServer(int position) {

        GlobalStatus.sServerID = 0; // you should reset server id, in case it's selected

        List<Server> serverList = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
        if (serverList != null && serverList.size() > position) {

            Server server = serverList.get(position);
            if (server == null) {
                return;
            }

            GlobalStatus.sServerID = server.getAreaId();
            GlobalStatus.sServerName = server.getName();
            GlobalStatus.sResourceType = server.getResType();
        }

        // A group index of -1 is normalized to 0 before the group row is highlighted.
        if (selectServerGroupIndex == -1) {
            selectServerGroupIndex = 0;
        }

        if (serverGroupListAdapter != null) {
            serverGroupListAdapter.setSelectItem(selectServerGroupIndex);
            serverGroupListAdapter.notifyDataSetInvalidated();
        }
        // These run after GlobalStatus has been written for this choice, including the case where
        // sServerID was left at 0.
        DataManager.getInstance().initResourcePath();
        DownloadManager.getInstance().changeServerID();

        if (serverListAdapter != null) {
            serverListAdapter.setSelectItem(position);
            serverListAdapter.notifyDataSetChanged();
        }

        // Clears the recent grid's highlight so only one grid shows a selection at a time.
        if (loginListAdapter != null) {
            loginListAdapter.setSelectItem(-1);
            loginListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * recentServers holds the raw map of each row shown in the top grid, so grid positions match
     * its indices. A null source list returns before clearing, which leaves the previous rows in
     * place.
     */
    public void refreshRecentLoginList() {
        if (loginListAdapter == null) {
            return;
        }

        ArrayList<Map<String, String>> recentServerList = RecentLoginServerList.getInstance().getArrayList();
        if (recentServerList == null) {
            return;
        }

        loginListAdapter.clear();
        recentServers.clear();

        // Each recent entry's "ServerID" must be numeric, or parseInt throws and the whole refresh
        // aborts. Entries whose server is no longer in the list are skipped, and the first three
        // valid ones are shown.
        for (int i = 0; i < recentServerList.size(); i++) {
            int serverID = Integer.parseInt(recentServerList.get(i).get("ServerID"));
            Server server = OEMServerList.getInstance().getServerById(serverID);
            if (server == null) {
                continue;
            }

            // The loop still visits every entry, but after three valid ones the rest are neither
            // kept nor shown.
            if (recentServers.size() < 3) {
                recentServers.add(recentServerList.get(i));
                loginListAdapter.addTitle(recentServerList.get(i).get("ServerName"), server.getIsNew(), server.getStatus(), server.getIsRecommand());
            }
        }

        loginListAdapter.notifyDataSetChanged();
    }

    /**
     * Picks a shown recent server. A position beyond the shown rows leaves sServerID at 0 and
     * sResourceType empty, and the managers are not notified.
     */
    public void selectRecentLoginServer(int position) {

        if (recentServers == null) {
            return;
        }

        GlobalStatus.sServerID = 0;
        GlobalStatus.sResourceType = "";
        // Recent-server positions index the shown rows. A server missing from the list keeps the
        // stored id but leaves sResourceType empty.
        if (recentServers.size() > position) {
            // The id comes from the stored map rather than from a Server object, so it is set even
            // when that server has since left the list.
            GlobalStatus.sServerID = Integer.parseInt(recentServers.get(position).get("ServerID"));
            GlobalStatus.sServerName = recentServers.get(position).get("ServerName");

            Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
            if (server != null) {
                GlobalStatus.sResourceType = server.getResType();

                int groupID = server.getGroupId();
                ServerGroup serverGroup = OEMServerList.getInstance().getServerGroupById(groupID);
                if (serverGroup != null) {
                    GlobalStatus.sGroupAppID = serverGroup.getAppID();
                }
            }

            // These are notified after the id and resource type are written, as in selectServer.
            DataManager.getInstance().initResourcePath();
            DownloadManager.getInstance().changeServerID();

            if (loginListAdapter != null) {
                loginListAdapter.setSelectItem(position);
                loginListAdapter.notifyDataSetChanged();
            }

            // set select item -1, therefore there won't be any server selected
            if (serverListAdapter != null) {
                serverListAdapter.setSelectItem(-1);
                serverListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Delegates to the base class. The selection methods above set GlobalStatus before this button
     * can be pressed.
     */
    public void clickStartGameBtn() {
        super.startGame();
    }
}

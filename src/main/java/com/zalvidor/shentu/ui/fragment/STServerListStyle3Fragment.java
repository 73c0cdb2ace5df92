/*
 * Builds a server-selection screen with four parts: a list of server groups (versions), a grid of
 * that group's servers or of recently used servers, four edition-note buttons that swap the grid
 * for an HTML text panel, and a start button. Each pick is written into static GlobalStatus fields
 * (server ID, name, resource type, group app ID), and the resource path and download manager are
 * then told of the change. onStart calls initView to bind adapters and listeners, then updateUI to
 * fill the lists and open either recent-login mode or group 0. A selectServerGroupIndex of -1,
 * together with isShowRecent, marks recent-login mode, and most methods branch on it. Five quick
 * taps on the activity toggle test servers and reselect group 0.
 */
package com.zalvidor.shentu.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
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

import com.selreria.base.util.ScreenUtil;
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
import com.zalvidor.shentu.ui.adapter.ServerGroupList3Adapter;
import com.zalvidor.shentu.ui.adapter.ServerListAdapter3;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.ui.widget.MarqueeTextView;
import com.zalvidor.shentu.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class STServerListStyle3Fragment extends STBaseFragment {
    private ServerGroupList3Adapter serverGroupListAdapter;
    private ServerListAdapter3 serverListAdapter;
    /**
     * Decides which source selectServer reads. When true it reads the recentServers maps; when
     * false it reads the selected group's server list. It must be set before any refresh that
     * calls selectServer(0).
     */
    private boolean isShowRecent = false;   // true: 显示最近登录列表
    private Button btnRecentLogin;
    /**
     * -1 means recent-login mode: tips are hidden, edition notes are refused and saveTipsMD5 does
     * nothing. A value of 0 or more indexes OEMServerList's groups for the server grid, the tips
     * and the edition content.
     */
    private int selectServerGroupIndex = 0; //当前选择的服务器组索引（表示版本）

    public STServerListStyle3Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is resolved by name at runtime, so a missing resource surfaces here rather
        // than at build time.
        View rootView = inflater.inflate(UIUtil.getLayoutId(getContext(), "st_fragment_single_server_list3"),
                container, false);

        // The listener is only registered while attached to an activity, and the cast requires
        // that activity to be a MainActivity.
        if (getActivity() != null) {
            ((MainActivity)getActivity()).registerSTTouchListener(new STTouchListener() {
                @Override
                public void onTouchEvent(MotionEvent ev) {
                    // Tap counting: a tap 1500 ms or more after the previous one restarts the
                    // count at 1, and quicker taps add one. While touchTime is 0, after a reset, a
                    // tap always adds one. Example: taps at 0, 300, 600, 900 and 1200 ms reach 5
                    // and toggle. A 2000 ms pause after the third tap drops the count back to 1.
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - touchTime >= 1500 && touchTime != 0) {
                        touchCount = 1;
                        touchTime = nowTime;
                    } else {
                        touchCount++;
                        touchTime = nowTime;
                    }

                    if (touchCount >= 5) {
                        // Both counters reset, so another toggle needs five fresh quick taps.
                        touchCount = 0;
                        touchTime = 0;
                        //切换开发服
                        boolean currentState = OEMServerList.getInstance().getShowTestServer();

                        // The group list is rebuilt after the flip because the test-server flag
                        // can change which groups OEMServerList returns. Group 0 is then selected
                        // so the grid matches the new list.
                        OEMServerList.getInstance().setShowTestServer(!currentState);

                        refreshServerGroupList();
                        //显示第一个选项
                        selectServerGroup(0);
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // initView runs on every onStart, so adapters and listeners are rebuilt each time the
        // fragment starts. updateUI must follow it because it fills those new adapters.
        initView();
        updateUI();
    }

    @Override
    public void initView() {
        // Views are looked up through the activity rather than rootView, so they must already be
        // in the activity's hierarchy by onStart.
        RelativeLayout rlMain = activity.findViewById(UIUtil.getViewId(getContext(), "RLMain"));
        com.zalvidor.shentu.util.UIUtil.setRelativeLayoutBackgroud(getContext(),
                rlMain,
                UIUtil.getDrawableId(getContext(),"st_image_099"));

        RelativeLayout rl;
        rl = activity.findViewById(UIUtil.getViewId(getContext(), "RL"));
        // Both panels are sized from screen width only; see setViewPercent.
        setViewPercent(rl, 0.18, 0.82);

        rl = activity.findViewById(UIUtil.getViewId(getContext(), "RR"));
        setViewPercent(rl, 0.18, 0.82);

        //选择服务器文字右侧
        ImageView ivTitleBg = activity.findViewById(UIUtil.getViewId(getContext(), "IvTitleBg"));
        UIUtil.setImageViewBackground(getContext(), ivTitleBg, UIUtil.getDrawableId(getContext(), "st_image_085"));

        //版本start
        ListView lv = activity.findViewById(UIUtil.getViewId(getContext(), "LvLeftBottom"));
        if (lv != null) {
            // If a list or grid view is absent, its adapter field stays null, and the refresh
            // methods then return early.
            serverGroupListAdapter = new ServerGroupList3Adapter(getContext());
            lv.setAdapter(serverGroupListAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectServerGroup(position);
                }
            });
        }
        //版本end

        //跨区登录
        GridView gvServer = activity.findViewById(UIUtil.getViewId(getContext(), "GvServer"));
        if (gvServer != null) {
            serverListAdapter = new ServerListAdapter3(getContext());
            gvServer.setAdapter(serverListAdapter);
            serverListAdapter.clear();
            gvServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectServer(position);
                }
            });
            // A transparent selector hides the default press highlight. The selected cell is shown
            // through the adapter's setSelectItem instead.
            gvServer.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }

        //开始游戏start
        Button startButton = activity.findViewById(UIUtil.getViewId(getContext(), "BtnStartGame"));
        if (startButton != null) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStartGameBtn();
                }
            });
        }
        //开始游戏end

        //版本说明start
        String content[] = {
                "开合区计划",
                "版本更新记录",
                "玩家封号规则",
                "版本与攻略"
        };
        // Buttons Btn0 to Btn3 pair with the four titles by index. That index picks both the
        // group's edition content and the tip icon imageTip0 to imageTip3.
        for (int i = 0; i < content.length; i++) {
            Button btn;
            String title = content[i];
            btn = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + i));
            if (btn != null) {
                // A final copy of i is needed for capture by the listener; title is captured the
                // same way.
                final int index = i;
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditionContent(title, index);
                    }
                });
            }
        }
        clearEditionBtn();
        // Btn4 is not an edition button, so clearEditionBtn leaves it alone. It opens the service
        // dialog and is made INVISIBLE, which keeps its layout space, when Config turns it off.
        Button btnContactService = activity.findViewById(UIUtil.getViewId(getContext(), "Btn4"));
        if (btnContactService != null) {
            btnContactService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceCenterDialog gmDialog = new ServiceCenterDialog(getContext());
                    gmDialog.setDialogWindowAttr();
                    gmDialog.show();
                }
            });

            //隐藏联系我们按钮
            if (!Config.getInstance().showContactUsBtn()) {
                btnContactService.setVisibility(View.INVISIBLE);
            }
        }
        //版本说明end


        //最近登录start
        btnRecentLogin = activity.findViewById(UIUtil.getViewId(getContext(), "BtnRecentLogin"));
        if(btnRecentLogin != null) {
            btnRecentLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //清除版本内容
                    clearEditionBtn();

                    // Entering recent mode clears the server globals and sets the group index to
                    // -1. That makes showOrHideTips hide every tip and makes showEditionContent
                    // refuse with a toast.
                    GlobalStatus.sServerID = 0;
                    GlobalStatus.sGameID = "";
                    selectServerGroupIndex = -1;

                    //取消服务器组（版本）的选中状态
                    if(serverGroupListAdapter != null) {
                        serverGroupListAdapter.setSelectItem(-1);
                        serverGroupListAdapter.notifyDataSetChanged();
                    }

                    //启用当前按钮
                    UIUtil.setBtnBackground(getContext(),
                            btnRecentLogin,
                            UIUtil.getDrawableId(getContext(),"st_image_102"));

                    // RC holds the server grid and RLC the edition text panel; showing one hides
                    // the other. RLC is only looked up when RC exists.
                    RelativeLayout rlContent = activity.findViewById(UIUtil.getViewId(getContext(), "RC"));
                    if(rlContent != null) {
                        rlContent.setVisibility(View.VISIBLE);

                        rlContent = activity.findViewById(UIUtil.getViewId(getContext(), "RLC"));
                        rlContent.setVisibility(View.INVISIBLE);
                    }

                    // Set before the refresh, because refreshRecentLoginServerList calls
                    // selectServer(0), which reads this flag.
                    isShowRecent = true;
                    refreshRecentLoginServerList();
                }
            });
        }
        //最近登录end

        setCopyRight();
    }

    /**
     * Leaves the view unchanged when it is null or the screen width is still 0. Both sides scale
     * from the width: with a width of 1920, 0.18 gives (int)345.6 = 345 px wide and 0.82 gives
     * (int)1574.4 = 1574 px tall.
     */
    private void setViewPercent(View view, double horizontalPercent, double verticalPercent) {
        if(view == null)
            return;

        // The cast requires the view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();

        if (ScreenUtil.sRealPixelWidth == 0)
            return;

        params.width = (int)(ScreenUtil.sRealPixelWidth * horizontalPercent);
        params.height = (int)(ScreenUtil.sRealPixelWidth * verticalPercent);

        view.setLayoutParams(params);
    }

    @Override
    public void updateUI() {
        // refreshServerGroupList always highlights group 0 and shows the recent button as
        // unselected. The recent branch below overrides both.
        refreshServerGroupList();

        //判断是否有登录记录
        boolean hasRecentServer = RecentLoginServerList.getInstance().hasRecentServer();
        // Any stored recent login opens the screen in recent mode; otherwise group 0 is loaded.
        if(hasRecentServer) {
            //显示最近登录列表
            selectServerGroupIndex = -1;
            if(serverGroupListAdapter != null) {
                serverGroupListAdapter.setSelectItem(selectServerGroupIndex);
                serverGroupListAdapter.notifyDataSetChanged();
            }
            UIUtil.setBtnBackground(getContext(),
                    btnRecentLogin,
                    UIUtil.getDrawableId(getContext(),"st_image_102"));

            RelativeLayout rlContent = activity.findViewById(UIUtil.getViewId(getContext(), "RC"));
            if(rlContent != null) {
                rlContent.setVisibility(View.VISIBLE);

                rlContent = activity.findViewById(UIUtil.getViewId(getContext(), "RLC"));
                rlContent.setVisibility(View.INVISIBLE);
            }

            isShowRecent = true;
            refreshRecentLoginServerList();
        } else {
            // selectServerGroup(0) rebuilds the grid again for group 0 and resets the highlights,
            // so the group shown after this line is always the first.
            refreshServerList();
            //默认选择第一个服
            selectServerGroup(0);
        }

        showOrHideTips();

        TextView tvAppVersion;
        tvAppVersion = activity.findViewById(UIUtil.getViewId(getContext(), "TvAppVersion"));
        if(tvAppVersion != null) {
            tvAppVersion.setText("Game v" + AppInfo.getInstance().getVersionName());
        }

        TextView tvSoVersion;
        tvSoVersion = activity.findViewById(UIUtil.getViewId(getContext(), "TvSoVersion"));
        if(tvSoVersion != null) {
            tvSoVersion.setText("App v" + "3.8");
        }

        super.checkAgreedUserProtocol();
    }

    /**
     * The grid panel is shown before the index is checked, so even a rejected index closes an open
     * edition note. A negative index, or one at or past the group count, returns with no other
     * change; for example, with 3 groups, index 3 stops here.
     */
    public void selectServerGroup(int index) {
        //切换到服务器列表
        RelativeLayout rlContent = activity.findViewById(UIUtil.getViewId(getContext(), "RC"));
        if(rlContent != null) {
            rlContent.setVisibility(View.VISIBLE);

            rlContent = activity.findViewById(UIUtil.getViewId(getContext(), "RLC"));
            rlContent.setVisibility(View.INVISIBLE);
        }

        if (index < 0)
            return;

        // An index past the last group is refused here, before the adapter selection.
        if(serverGroupListAdapter != null && serverGroupListAdapter.getCount() <= index) {
            return;
        }

        serverGroupListAdapter.setSelectItem(index);
        serverGroupListAdapter.notifyDataSetInvalidated();

        // The server globals are cleared first. sGroupAppID is updated only when OEMServerList has
        // a non-null group at this index, so otherwise it keeps its previous value.
        GlobalStatus.sServerID = 0;
        GlobalStatus.sGameID = "";
        selectServerGroupIndex = index;

        ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
        if (serverGroups != null) {
            if (serverGroups.size() > index) {
                ServerGroup serverGroup = serverGroups.get(index);
                if (serverGroup != null)
                    GlobalStatus.sGroupAppID = serverGroup.getAppID();
            }
        }

        // Cleared before refreshServerList, so its selectServer(0) call reads the group's servers.
        isShowRecent = false;
        // refreshServerList already calls selectServer(0) when the list is non-empty. The call
        // below also runs for an empty list, leaving server ID 0 with an empty name.
        refreshServerList();

        //默认显示第一个服
        selectServer(0);

        //重置按钮选中状态
        UIUtil.setBtnBackground(getContext(),
                btnRecentLogin,
                UIUtil.getDrawableId(getContext(),"st_image_101"));

        clearEditionBtn();
        showOrHideTips();

        // The notice shows the selected group's name; the empty-notice branch covers a negative
        // index.
        if(this.selectServerGroupIndex >= 0) {
            ServerGroup serverGroup = OEMServerList.getInstance().getServerGroup(this.selectServerGroupIndex);
            if(serverGroup != null) {
                showNotice(serverGroup.getName());
            }
        } else {
            showNotice("");
        }
    }

    /**
     * Rebuilds the group titles from OEMServerList, skipping null entries. In every mode it resets
     * the highlight to item 0 and the recent button to unselected, so callers that want recent
     * mode must reapply it afterwards, as updateUI does.
     */
    public void refreshServerGroupList() {
        if (serverGroupListAdapter == null)
            return;

        serverGroupListAdapter.clear();

        ArrayList<ServerGroup> serverGroups = OEMServerList.getInstance().getServerGroups();
        for (int i = 0; i < serverGroups.size(); i++) {
            ServerGroup serverGroup = serverGroups.get(i);
            if (serverGroup == null) {
                continue;
            }

            serverGroupListAdapter.addTitle(serverGroup.getName());
        }

        serverGroupListAdapter.setSelectItem(0);
        serverGroupListAdapter.notifyDataSetChanged();

        UIUtil.setBtnBackground(getContext(),
                btnRecentLogin,
                UIUtil.getDrawableId(getContext(),"st_image_101"));


        ImageView scrollBarImage = activity.findViewById(UIUtil.getViewId(getContext(), "IvServerGroupListScrollBar"));
        if(serverGroups.size() > 0) {
            // The scroll bar is sized from the total group count.
            super.showScrollBarImage(scrollBarImage, 40, serverGroups.size());
        } else {
            scrollBarImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Globals are cleared first, so any index with no matching entry leaves server ID 0 and an
     * empty name. The resource path and download manager are still notified in that case.
     */
    public void selectServer(int index) {
        GlobalStatus.sServerID = 0;
        GlobalStatus.sServerName = "";

        if(isShowRecent) {
            if (recentServers == null)
                return;

            if (index < recentServers.size()) {
                // In recent mode the ID comes from the stored "ServerID" string. Resource type and
                // group app ID are only updated when OEMServerList still knows that server.
                GlobalStatus.sServerID = Integer.parseInt(recentServers.get(index).get("ServerID"));
                GlobalStatus.sServerName = recentServers.get(index).get("ServerName");

                //判断资源类型
                Server server = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
                if (server != null) {
                    GlobalStatus.sResourceType = server.getResType();
                    ServerGroup serverGroup = OEMServerList.getInstance().getServerGroupById(server.getGroupId());
                    if (serverGroup != null) {
                        GlobalStatus.sGroupAppID = serverGroup.getAppID();
                    }
                }
            }
        } else {
            List<Server> servers = OEMServerList.getInstance().getServerListByGroupIndex(this.selectServerGroupIndex);
            if (servers != null && servers.size() > index) {
                Server server = servers.get(index);
                if (server == null)
                    return;

                // In group mode the server's area ID, not a separate server ID, becomes sServerID.
                GlobalStatus.sServerID = server.getAreaId();
                GlobalStatus.sServerName = server.getName();
                GlobalStatus.sResourceType = server.getResType();
            }

            // Choosing a server in group mode while the index is still -1 falls back to
            // highlighting group 0.
            if (selectServerGroupIndex == -1) {
                //最近登录切换到普通跨区的某个服
                selectServerGroupIndex = 0;
            }

            if (serverGroupListAdapter != null) {
                serverGroupListAdapter.setSelectItem(selectServerGroupIndex);
                serverGroupListAdapter.notifyDataSetInvalidated();
            }
        }

        // Runs after the globals are set, so the resource path and the download manager see the
        // new server ID and resource type.
        DataManager.getInstance().initResourcePath();
        DownloadManager.getInstance().changeServerID();

        if(serverListAdapter != null) {
            serverListAdapter.setSelectItem(index);
            serverListAdapter.notifyDataSetChanged();
        }
    }

    public void showEditionContent(String title, int index) {
        // Edition notes belong to a group, so recent mode, marked by -1, only shows a toast.
        if(selectServerGroupIndex < 0) {
            activity.showToast("请先选择版本");
            return;
        }

        RelativeLayout rlContent = activity.findViewById(UIUtil.getViewId(getContext(), "RC"));
        if(rlContent != null) {
            rlContent.setVisibility(View.INVISIBLE);

            rlContent = activity.findViewById(UIUtil.getViewId(getContext(), "RLC"));
            rlContent.setVisibility(View.VISIBLE);
        }

        // The content is HTML; index picks one of the group's four edition entries.
        String contentValue = OEMServerList.getInstance().getServerGroup(this.selectServerGroupIndex).getEditionContent(index);

        TextView textContent = activity.findViewById(UIUtil.getViewId(getContext(), "textContent"));
        if(textContent != null) {
            textContent.setText(Html.fromHtml(contentValue));
        }

        TextView textTitle = activity.findViewById(UIUtil.getViewId(getContext(), "textTitle"));
        if(textTitle != null) {
            textTitle.setText(title);
        }

        // Every edition button is reset to unselected first, then only the pressed one gets the
        // selected image.
        clearEditionBtn();
        Button btn = activity.findViewById(UIUtil.getViewId(getContext(), "Btn" + String.valueOf(index)));
        {
            if (btn != null) {
                UIUtil.setBtnBackground(getContext(), btn, UIUtil.getDrawableId(getContext(), "st_image_095"));
            }
        }

        //保存MD5
        saveTipsMD5(index);
        showOrHideTips();
    }

    /**
     * Rebuilds the grid and recentServers together, so grid position i and recentServers index i
     * refer to the same entry. selectServer depends on that pairing.
     */
    public void refreshRecentLoginServerList() {
        if (serverListAdapter == null)
            return;

        serverListAdapter.clear();
        // recentServers is emptied before the null check, so a null list leaves both the grid and
        // recentServers empty.
        recentServers.clear();

        ArrayList<Map<String, String>> serverInfo = RecentLoginServerList.getInstance().getArrayList();
        if (serverInfo == null) {
            return;
        }

        for (int i = 0; i < serverInfo.size(); i++) {
            Map<String, String> serverItem = serverInfo.get(i);
            // Entries whose server no longer exists are skipped in the grid but are still counted
            // below.
            int serverID = Integer.parseInt(serverItem.get("ServerID"));
            Server server = OEMServerList.getInstance().getServerById(serverID);
            if (server == null) {
                continue;
            }
            recentServers.add(serverItem);
            serverListAdapter.addTitle(serverItem.get("ServerName"),
                    server.getIsNew(),
                    server.getStatus(),
                    server.getIsRecommand());
        }

        serverListAdapter.notifyDataSetChanged();

        // Selects the first entry and sets the notice text to "最近登录".
        if(serverInfo.size() > 0) {
            selectServer(0);
            showNotice("最近登录");
        }

        ImageView scrollBarImage = activity.findViewById(UIUtil.getViewId(getContext(), "IvServerListScrollBar"));
        if(serverInfo.size() <= 0) {
            scrollBarImage.setVisibility(View.INVISIBLE);
        } else {
            // The scroll bar gets half the count rounded up; for example, 5 entries give ceil(2.5)
            // = 3.
            super.showScrollBarImage(scrollBarImage, 40, (int)Math.ceil(serverInfo.size() / 2.0));
        }
    }

    /**
     * In recent mode all four tips are hidden. Otherwise tip i is shown only when the group has
     * non-empty content i and a non-empty server hash, and that hash differs from the one stored
     * locally. The storage key is groupId-i; for example, group 12, tip 2 gives "12-2".
     */
    public void showOrHideTips() {
        ImageView imageView;
        if(this.selectServerGroupIndex == -1) {
            //最近登录
            for(int i = 0; i < 4; i++) {
                String idName = "imageTip" + String.valueOf(i);
                imageView = activity.findViewById(UIUtil.getViewId(getContext(), idName));
                if(imageView != null) {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }

            return;
        }

        ServerGroup serverGroup = OEMServerList.getInstance().getServerGroup(this.selectServerGroupIndex);
        if(serverGroup == null) {
            return;
        }

        String groupID = String.valueOf(serverGroup.getId());
        for(int i = 0; i < 4; i++) {
            String idName = "imageTip" + String.valueOf(i);
            imageView = activity.findViewById(UIUtil.getViewId(getContext(), idName));
            if(imageView != null) {
                String content = serverGroup.getEditionContent(i);
                if(content.isEmpty()) {
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    String editionKey = groupID + "-" + String.valueOf(i);
                    // getContext() is cast to Activity for SharedPreference, so the fragment must
                    // be hosted by an Activity.
                    String localMD5 = SharedPreference.getInstance().getEditionMd5((Activity)getContext(), editionKey);
                    String serverMD5 = serverGroup.getEditionMd5(i);
                    if(serverMD5 == null || serverMD5.isEmpty()) { //服务器没下发MD5
                        imageView.setVisibility(View.INVISIBLE);
                    } else {
                        if (localMD5.equals(serverMD5)) {
                            imageView.setVisibility(View.INVISIBLE);
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the group's current server hash under the same groupId-index key that showOrHideTips
     * reads. It does nothing in recent mode or when the group is missing.
     */
    public void saveTipsMD5(int index) {
        if(this.selectServerGroupIndex >= 0) {
            ServerGroup serverGroup = OEMServerList.getInstance().getServerGroup(this.selectServerGroupIndex);
            if(serverGroup == null) {
                return;
            }

            String md5 = serverGroup.getEditionMd5(index);
            String currentKey = serverGroup.getId() + "-" + index;
            SharedPreference.getInstance().setEditionMD5((Activity)getContext(), currentKey, md5);
        }
    }

    /**
     * Fills the grid from the group at selectServerGroupIndex. A null list is logged and leaves
     * the grid cleared and the scroll bar unchanged.
     */
    public void refreshServerList() {
        if (serverListAdapter == null)
            return;

        serverListAdapter.clear();

        List<Server> servers = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
        if (servers == null) {
            Tools.log("servers = null");
            return;
        }

        for (int i = 0; i < servers.size(); i++) {
            Server server = servers.get(i);
            if (server == null) {
                continue;
            }

            serverListAdapter.addTitle(server.getName(),
                    server.getIsNew(),
                    server.getStatus(),
                    server.getIsRecommand());
        }

        serverListAdapter.notifyDataSetChanged();

        if(servers.size() > 0) {
            selectServer(0);
        }

        ImageView scrollBarImage = activity.findViewById(UIUtil.getViewId(getContext(), "IvServerListScrollBar"));
        if(servers.size() <= 0) {
            scrollBarImage.setVisibility(View.INVISIBLE);
        } else {
            // Same scroll-bar rule as the recent list: 7 servers give ceil(3.5) = 4.
            super.showScrollBarImage(scrollBarImage, 40, (int) Math.ceil(servers.size() / 2.0));
        }
    }

    public void clickStartGameBtn() {
        super.startGame();
    }

    /**
     * Only Btn0 to Btn3 are reset to the unselected image; Btn4, the contact button, is not
     * touched.
     */
    private void clearEditionBtn() {
        for(int i = 0; i < 4; i++) {
            String idName = "Btn" + String.valueOf(i);
            Button btn = activity.findViewById(UIUtil.getViewId(getContext(), idName));
            if(btn != null) {
                UIUtil.setBtnBackground(getContext(),
                        btn,
                        UIUtil.getDrawableId(getContext(), "st_image_094"));
            }
        }
    }

    /**
     * Enables scrolling and renders the text as HTML; null or empty content clears the notice.
     */
    private void showNotice(String content) {
        MarqueeTextView tvNotice = activity.findViewById(UIUtil.getViewId(getContext(), "TvNotice"));
        if (tvNotice != null) {
            tvNotice.setMarqueeEnable(true);
            if(content != null && !content.isEmpty()) {
                tvNotice.setText(Html.fromHtml(content));
            } else {
                tvNotice.setText("");
            }
        }
    }
}

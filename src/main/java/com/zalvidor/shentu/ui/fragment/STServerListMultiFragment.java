/*
 * Shows a two-pane server picker: groups from OEMServerList fill the left list, and the servers of
 * the chosen group fill the right list. Picking a group stores its index in selectGroupIndex and
 * rebuilds the right list, which auto-selects its first server. Selecting a server writes its area
 * id and resource type into GlobalStatus and tells DataManager and DownloadManager. The start
 * button reads those globals to begin the resource download, and five quick taps on the first
 * group toggle the test-server flag.
 */
package com.zalvidor.shentu.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selreria.base.util.ScreenUtil;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.eventbus.ChangeFragmentEvent;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.ui.adapter.ServerGroupListAdapter;
import com.zalvidor.shentu.ui.adapter.ServerListAdapter;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/** 多游戏版服务器列表 */
public class STServerListMultiFragment extends STBaseFragment {
    /**
     * Left-pane adapter. It is rebuilt on every initView, so listeners and refreshes always target
     * the current instance.
     */
    private ServerGroupListAdapter serverGroupListAdapter;
    private ServerListAdapter serverListAdapter;
    /**
     * Group index shared by selectServer and refreshServerList to look up servers. Each group
     * refresh resets it to 0.
     */
    private int selectGroupIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false. The rest of this class finds views through
        // activity.findViewById, not through this returned view.
        return inflater.inflate(R.layout.st_fragment_multi_server_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so adapters and click listeners are recreated before updateUI fills
        // them.
        initView();
        updateUI();
    }

    @Override
    public void initView() {
        //返回
        Button btnBack = (Button) activity.findViewById(R.id.BtnBack);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving clears the tap counter and turns the test-server flag off, so a
                    // later return starts from the normal list.
                    touchCount = 0;
                    touchTime = 0;
                    OEMServerList.getInstance().setShowTestServer(false);
                    EventBus.getDefault().post(new ChangeFragmentEvent(Constants.LayoutType.AGNET_LIST));
                }
            });
        }
        //进入游戏
        Button btnStartGame = (Button) activity.findViewById(R.id.BtnStartGame);
        if (btnStartGame != null) {
            btnStartGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    touchCount = 0;
                    touchTime = 0;
                    clickStartGameBtn();
                }
            });
        }
        //设置列表样式
        RelativeLayout layoutLeft = (RelativeLayout) activity.findViewById(R.id.InnerLeftRelative);
        // Left pane takes 40% of the real screen width and the right pane 60%; see setVisibleSize
        // for the arithmetic.
        setVisibleSize(layoutLeft, 0.4, "left");
        RelativeLayout layoutRight = (RelativeLayout) activity.findViewById(R.id.InnerCenterRelative);
        setVisibleSize(layoutRight, 0.6, "right");
        //左边的列表
        ListView lvLeft = (ListView) activity.findViewById(R.id.ListViewLeft);
        if (lvLeft != null) {
            serverGroupListAdapter = new ServerGroupListAdapter(activity);
            lvLeft.setAdapter(serverGroupListAdapter);
            // Starts empty; entries are only added by refreshServerGroupList.
            serverGroupListAdapter.clear();
            lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row 0 doubles as a hidden toggle: taps on it count only while each follows
                    // the previous one within 1000 ms.
                    if (position == 0) {
                        long curTime = System.currentTimeMillis();
                        // touchTime == 0 means no tap is in progress, so the first tap always
                        // counts. With taps at 0, 400, 800, 1200 and 1600 ms, touchCount reaches
                        // 5.
                        if ((curTime - touchTime) < 1000 || touchTime == 0) {
                            ++touchCount;
                            touchTime = curTime;
                            selectGroup(position);
                        } else {
                            // A tap more than a second after the last one only resets the counter.
                            // That tap does not select the group.
                            touchTime = 0;
                            touchCount = 0;
                        }
                        
                        // On the fifth tap the flag is flipped, and the group list is rebuilt so
                        // the change in groups shows. The rebuild also resets the selection to row
                        // 0.
                        if (touchCount == 5) {
                            touchTime = touchCount = 0;
                            boolean show = OEMServerList.getInstance().getShowTestServer();
                            OEMServerList.getInstance().setShowTestServer(!show);
                            //重新刷新列表
                            refreshServerGroupList();
                        } 
                    } else {
                        // Any other row breaks the tap sequence.
                        touchTime = touchCount = 0;
                        selectGroup(position);
                    }
                }
            });
        }
        //右边的列表
        ListView lvCenter = (ListView) activity.findViewById(R.id.ListViewCenter);
        if (lvCenter != null) {
            serverListAdapter = new ServerListAdapter(activity);
            lvCenter.setAdapter(serverListAdapter);
            lvCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A server tap also ends any tap sequence on row 0.
                    selectServer(position);
                    touchTime = 0;
                    touchCount = 0;
                }
            });
        }
        
        // 用户协议
        TextView userprotocol = (TextView) activity.findViewById(R.id.LabelUserProtocol3);
        if (userprotocol != null) {
            // Red, green and blue values in the HTML give the two parts of the label different
            // colours.
            userprotocol.setText(Html.fromHtml("<font color='#e6e5e3'>我已经详细阅读并同意</font>" + 
                    "<font color='#fecb3c'>游戏用户服务协议</font>"));
            
            userprotocol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProtocolDialog dialog = new UserProtocolDialog(getContext());
                    dialog.setDialogWindowAttr();
                    dialog.show();
                }
            });
        }
        // 默认选中
        CheckBox chk = (CheckBox) activity.findViewById(R.id.CheckBoxUserProtocol3);
        if (chk != null) {
            // Agreement is pre-checked on every initView; clickStartGameBtn refuses to continue if
            // it is unchecked.
            chk.setChecked(true);
        }
        // 客服中心
        Button btnContact = (Button)activity.findViewById(R.id.BtnContact);
        if (btnContact != null) {
            btnContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceCenterDialog dialog = new ServiceCenterDialog(getContext());
                    dialog.setDialogWindowAttr();
                    dialog.show();
                }
            });
        }
    }
    
    @Override
    public void updateUI() {
        refreshServerGroupList();
    }

    /** 设置显示比例 */
    private void setVisibleSize(View view, double scale, String type) {
        if (view == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Without a known screen width the layout keeps its own width.
        if (ScreenUtil.sRealPixelWidth == 0) {
            return;
        }
        // Width is real pixel width times scale. For example, 1920 * 0.4 = 768 for the left pane
        // and 1920 * 0.6 = 1152 for the right, truncated to int.
        layoutParams.width = (int)(ScreenUtil.sRealPixelWidth * scale);
        view.setLayoutParams(layoutParams);
    }
    
    /** 选择组 */
    public void selectGroup(final int selectIndex) {
        if (activity != null) {
            // runOnUiThread runs the task at once when already on the UI thread. Calls from list
            // click handlers therefore complete before they return.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The index is stored before refreshServerList runs so the right list reads
                    // servers from the new group.
                    selectGroupIndex = selectIndex;
                    refreshServerList();
                    if (serverGroupListAdapter != null) {
                        serverGroupListAdapter.setSelectItem(selectIndex);
                        serverGroupListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
    
    /** 选择组下面的服务器 */
    public void selectServer(final int selectIndex) {
        if (activity != null && serverListAdapter != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<Server> servers = OEMServerList.getInstance().getServerListByGroupIndex(selectGroupIndex);
                    // An index past the end of the group's servers, or a null entry, leaves the
                    // globals and highlight unchanged.
                    if (servers != null && servers.size() > selectIndex) {
                        Server server = servers.get(selectIndex);
                        if (server == null) {
                            return;
                        }
                        // Global server id and resource type are written before the two manager
                        // calls run.
                        GlobalStatus.sServerID = server.getAreaId();
                        GlobalStatus.sResourceType = server.getResType();
                        DataManager.getInstance().initResourcePath();
                        DownloadManager.getInstance().changeServerID();

                        // Highlight moves only after the server was accepted, so it matches
                        // GlobalStatus.sServerID.
                        serverListAdapter.setSelectItem(selectIndex);
                        serverListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
    
    /** 刷新组列表 */
    public void refreshServerGroupList() {
        if (activity != null && serverGroupListAdapter != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    serverGroupListAdapter.clear();
                    
                    // Null groups are skipped, so they add no row.
                    ArrayList<ServerGroup> groups = OEMServerList.getInstance().getServerGroups();
                    for (int i = 0; i < groups.size(); ++i) {
                        ServerGroup group = groups.get(i);
                        if (group == null) {
                            continue;
                        }
                        
                        serverGroupListAdapter.addTitle(group.getName());
                    }
                    
                    // 默认第一个写死
                    serverGroupListAdapter.setSelectItem(0);
                    serverGroupListAdapter.notifyDataSetChanged();
                    selectGroupIndex = 0;
                    // Rebuilds the right pane for group 0, which in turn selects its first server.
                    refreshServerList();
                    // Until the agreement is stored as accepted, every group-list rebuild opens
                    // the protocol dialog again.
                    if (!SharedPreference.getInstance().getAccptUserProtocol((Activity)getContext())) {
                        UserProtocolDialog dialog = new UserProtocolDialog(getContext());
                        dialog.setDialogWindowAttr();
                        dialog.show();
                    }
                }
            });
        }
    }
    
    /** 刷新服务器列表 */
    public void refreshServerList() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked inside the task, because the adapter may be replaced by initView
                    // before the task runs.
                    if (serverListAdapter == null) {
                        return;
                    }
                    
                    serverListAdapter.clear();
                    // Clears visibly first, so the old group's servers disappear even when the new
                    // lookup returns null.
                    serverListAdapter.notifyDataSetChanged();
                    
                    List<Server> servers = OEMServerList.getInstance().getServerListByGroupIndex(selectGroupIndex);
                    if (servers != null) {
                        for (int i = 0; i < servers.size(); ++i) {
                            Server server = servers.get(i);
                            if (server == null) {
                                continue;
                            }
                            // Null servers add no row.
                            serverListAdapter.addTitle(server.getName());
                        }
                        
                        serverListAdapter.notifyDataSetChanged();
                        
                        if (servers.size() > 0) {
                            // Auto-selects the first server, which updates GlobalStatus for the
                            // chosen group. An empty group leaves the previous server id in place.
                            selectServer(0);
                        }
                    } else {
                        Tools.log("servers = null");
                    }
                }
            });
        }
    }
    
    /** 点击开始游戏 */
    public void clickStartGameBtn() {        
        //同意服务协议
        CheckBox chk = (CheckBox) activity.findViewById(R.id.CheckBoxUserProtocol3);
        // An unchecked agreement stops here before any global is touched.
        if (chk != null && chk.isChecked() == false) {
            activity.showToast("请勾选同意下方的服务协议, 才可进入游戏哦");
            return;
        }
        
        // Set before the server check, so it stays true even when the next check returns early.
        GlobalStatus.sEnterGame = true;
        // Both a nonzero server id, set by selectServer, and a non-empty game id are required.
        if (GlobalStatus.sServerID == 0 || GlobalStatus.sGameID.isEmpty()) {
            if (activity != null) {
                activity.showToast("请先选择一个游戏版本");
            }
            return;
        }
        
        // Download starts at the update-info step. The layout change is then posted, and the
        // download dialog is shown with both progress values at 0.
        DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.UPDATEINFO);
        if (activity != null) {
            EventBus.getDefault().post(new ChangeFragmentEvent(Constants.LayoutType.NO));
            activity.showDownloadResourceDialog();
            activity.updateDownloadResourceDialog("正在下载版本文件", "进度:", 0,
                    "更新阶段: 更新官方资料", "进度:", 0);
        }
    }
}

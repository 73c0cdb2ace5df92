/*
 * Shows a three-column server picker: a center list of group titles, a right list of the agents in
 * the chosen group, and a left expandable list whose group 0 holds recently logged-in agents and
 * group 1 the favorites. On every start, initView binds fresh adapters, init fills in their
 * titles, and updateUI then selects group 0 on the first start or the remembered group on later
 * starts. agentGroupIndex is the state all handlers share: it picks which AgentList group the
 * right list shows, and it is passed along when an agent is chosen or starred. Choosing an agent
 * from either side writes its OEM URL and ID into global state and moves the download step to
 * OEMSERVERLIST.
 */
package com.zalvidor.shentu.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selreria.base.util.ScreenUtil;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.ui.adapter.AgentListAdapter;
import com.zalvidor.shentu.ui.adapter.LoginListAdapter;
import com.zalvidor.shentu.ui.adapter.RecentLoginListAdapter;

import java.util.ArrayList;
import java.util.List;

public class STAgentListStyleFragment extends STBaseFragment {
    private AgentListAdapter agentListAdapter;  //2级列表数据
    private LoginListAdapter agentGroupAdapter; //1级列表数据
    private ExpandableListView expandableListView;
    private RecentLoginListAdapter recentListAdapter; //0级列表数据
    /**
     * Index of the selected center-list group; it must be set before refreshAgentList runs,
     * because that method reads it to fill the right list.
     */
    private int agentGroupIndex = 0;
    /**
     * Stays true after the first updateUI for the life of this fragment instance, so later starts
     * reselect the remembered group instead of going back to group 0.
     */
    private boolean alreadyUpdateUI = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.st_fragment_agent_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Order matters: init fills the adapters that initView has just created, and updateUI then
        // fills the rows. Because onStart runs on the UI thread, runOnUiThread runs each runnable
        // at once, so the steps finish in this order.
        initView();
        init();
        updateUI();
    }

    @Override
    public void initView() {
        // Column widths are fractions of the real screen width; for example, 1920 px gives 384,
        // 288 and 1152 px for the left, center and right columns.
        RelativeLayout relativeLeft = (RelativeLayout) activity.findViewById(R.id.InnerLeftRelative);
        setVisibleSize(relativeLeft, 0.2, "left");
        RelativeLayout relativeCenter = (RelativeLayout) activity.findViewById(R.id.InnerCenterRelative);
        setVisibleSize(relativeCenter, 0.15, "center");
        RelativeLayout relativeRight = (RelativeLayout) activity.findViewById(R.id.InnerRightRelative);
        setVisibleSize(relativeRight, 0.6, "right");

        ListView listServer = (ListView) activity.findViewById(R.id.ListViewRight);
        // Each list is wired only if its view exists in the layout; a missing view leaves its
        // adapter null.
        if (listServer != null) {
            agentListAdapter = new AgentListAdapter(activity);
            listServer.setAdapter(agentListAdapter);
            listServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Row position i indexes the current AgentList group directly, because
                    // refreshAgentList adds rows in that list's order.
                    selectAgent(i);
                }
            });
        }

        if (agentListAdapter != null) {
            agentListAdapter.setOnItemBtnClickListener(new AgentListAdapter.onItemBtnListener() {
                @Override
                public void onBtnClick(int selectIndex) {
                    // A star tap updates the stored favorites and flips only that row's star
                    // instead of rebuilding the right list, then rebuilds favorites group 1 and
                    // re-expands the left list.
                    DataManager.getInstance().updateFavoriteAgentList(agentGroupIndex, selectIndex);
                    agentListAdapter.changeFavoriteStatus(selectIndex);
                    agentListAdapter.notifyDataSetChanged();

                    refreshFavoriteList();
                    notifyRecentListDataChanged();
                }
            });
        }

        expandableListView = (ExpandableListView) activity.findViewById(R.id.ExpandableListViewServer);
        if (expandableListView != null) {
            recentListAdapter = new RecentLoginListAdapter(activity);
            expandableListView.setAdapter(recentListAdapter);
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                    // i is the group (0 recent, 1 favorites) and i1 the child; returning true
                    // marks the click as handled.
                    selectAgent(i, i1);
                    return true;
                }
            });
        }

        ListView listRegion = (ListView) activity.findViewById(R.id.ListViewCenter);
        if (listRegion != null) {
            agentGroupAdapter = new LoginListAdapter(activity);
            listRegion.setAdapter(agentGroupAdapter);
            listRegion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    selectAgentGroup(i);
                }
            });
        }

    }

    private void setVisibleSize(View view, double proportion, String direction) {
        if(view == null) {
            return;
        }

        RelativeLayout.LayoutParams param= (RelativeLayout.LayoutParams) view.getLayoutParams();
        // With no known screen width, the view keeps the width set by its layout.
        if (ScreenUtil.sRealPixelWidth == 0) {
            return;
        }

        double screenWidth = ScreenUtil.sRealPixelWidth;
        // The cast truncates, so 1080 * 0.15 = 162.0 gives 162 px.
        param.width = (int)(screenWidth * proportion);
        view.setLayoutParams(param);
    }

    public void init() {
        if (activity != null) {
            if (agentGroupAdapter != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // These titles are the center list's groups; selectAgentGroup stores a
                        // tapped title's position as agentGroupIndex, which refreshAgentList uses
                        // to fetch that AgentList group.
                        agentGroupAdapter.addTitle("火爆开区");
                        agentGroupAdapter.addTitle("即将开区");
                        agentGroupAdapter.addTitle("刚刚开区");
                        agentGroupAdapter.addTitle("今日即将开区");
                        agentGroupAdapter.addTitle("今日已开区");
                        agentGroupAdapter.addTitle("未来开区");
                        agentGroupAdapter.addTitle("历史开区");
                        agentGroupAdapter.notifyDataSetChanged();
                    }
                });
            }

            // Group order must stay recent first, then favorites, because refreshAgentList and
            // refreshFavoriteList fill children by group index and selectAgent maps those indexes
            // back to the same lists.
            if (recentListAdapter != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //0:最近登录 1:我的收藏
                        recentListAdapter.addGroupItem("最近登录");
                        recentListAdapter.addGroupItem("我的收藏");
                        recentListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void updateUI() {
        if (!alreadyUpdateUI) {
            // Only the first call sets the version labels; it then starts at group 0 through
            // refreshAgentGroupList.
            TextView labelAppVersion = (TextView) activity.findViewById(R.id.LabelAppVersion);
            labelAppVersion.setText("Game v" + AppInfo.getInstance().getVersionName());

            TextView labelSoVersion = (TextView) activity.findViewById(R.id.LabelSoVersion);
            labelSoVersion.setText("App v3.8");

            refreshAgentGroupList();
        } else {
            // The adapters initView made anew are filled again for the tab that was selected.
            selectAgentGroup(agentGroupIndex);
        }

        alreadyUpdateUI = true;
    }

    private void selectAgentGroup(final int index) {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agentGroupAdapter.setSelectItem(index);
                    agentGroupAdapter.notifyDataSetChanged();
                    // agentGroupIndex is stored before refreshAgentList, which reads it to choose
                    // the AgentList group for the right list.
                    agentGroupIndex = index;
                    refreshAgentList();

                    ListView listServer = (ListView) activity.findViewById(R.id.ListViewRight);
                    // Scrolls the right list back to its first row so that a newly chosen group
                    // does not open at the old scroll offset.
                    listServer.setSelection(0);
                    agentListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void selectAgent(final int groupPosition, final int childPosition) {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Agent agent = null;
                    // Group 0 reads the recent list and group 1 the favorites, the same lists
                    // whose names refreshAgentList and refreshFavoriteList put in those groups, so
                    // child positions line up; any other group leaves agent null and does nothing.
                    if (groupPosition == 0) {
                        agent = RecentLoginAgentList.getInstance().getArrayList().get(childPosition);
                    } else if(groupPosition == 1) {
                        agent = FavoriteAgentList.getInstance().getArrayList().get(childPosition);
                    }
                    if (agent == null) {
                        return;
                    }

                    // selectAgent(int) makes the same global writes; curGroupIndex takes the
                    // center tab selected now, even when the agent came from the recent or
                    // favorite list.
                    AppInfo.getInstance().setOemUrl(agent.getOemUrl());
                    GlobalStatus.sGameID = agent.getID();
                    AgentList.getInstance().curGroupIndex = agentGroupIndex;

                    DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.OEMSERVERLIST);

                    // Only the left list's highlight moves; the right list's selection stays as it
                    // was.
                    recentListAdapter.setSelectItem(groupPosition, childPosition);
                    recentListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void selectAgent(final int selectIndex) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Agent> agentArrayList = AgentList.getInstance().getArrayList(agentGroupIndex);
                    // If AgentList has no list for the current group, the tap changes nothing.
                    if (agentArrayList == null) {
                        return;
                    }

                    Agent curAgent = agentArrayList.get(selectIndex);
                    if (curAgent == null) {
                        return;
                    }

                    // Here curGroupIndex matches the group whose list actually held the agent.
                    AppInfo.getInstance().setOemUrl(curAgent.getOemUrl());
                    GlobalStatus.sGameID = curAgent.getID();
                    AgentList.getInstance().curGroupIndex = agentGroupIndex;
                    DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.OEMSERVERLIST);

                    agentListAdapter.setSelectItem(selectIndex);
                    agentListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void notifyRecentListDataChanged() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Expanding every group keeps the recent and favorite children visible after
                    // they change.
                    for (int i = 0; i < recentListAdapter.getGroupCount(); i++) {
                        expandableListView.expandGroup(i);
                    }
                    recentListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void refreshAgentGroupList() {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Resets the selection to the first group, and refreshAgentList then shows
                    // that group's agents.
                    agentGroupAdapter.setSelectItem(0);
                    agentGroupAdapter.notifyDataSetChanged();
                    agentGroupIndex = 0;
                    refreshAgentList();
                }
            });
        }
    }

    public void refreshAgentList() {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int i;

                    // Group 0 gets the names of the recent agents in list order; an empty list
                    // gives an empty group.
                    List<String> recentAgentList = new ArrayList<>();
                    ArrayList<Agent> arrayList = RecentLoginAgentList.getInstance().getArrayList();
                    for(i = 0; i < arrayList.size(); i ++) {
                        recentAgentList.add(arrayList.get(i).getName());
                    }
                    recentListAdapter.addChildItem(0, recentAgentList);
                    recentListAdapter.notifyDataSetChanged();

                    refreshFavoriteList();
                    notifyRecentListDataChanged();

                    // The right list is cleared before the null check, so a group missing from
                    // AgentList shows no rows rather than the previous group's rows.
                    agentListAdapter.clear();
                    agentListAdapter.notifyDataSetChanged();

                    ArrayList<Agent> curAgentArrayList = AgentList.getInstance().getArrayList(agentGroupIndex);
                    if (curAgentArrayList == null) {
                        return;
                    }

                    for (i = 0; i < curAgentArrayList.size(); i++) {
                        String agentName = curAgentArrayList.get(i).getName();
                        String startTime = curAgentArrayList.get(i).getStartTime();
                        String desc = curAgentArrayList.get(i).getDesc();

                        boolean isFavorite = false;
                        // Favorite status is matched by agent ID, scanning all favorites for each
                        // row; 30 agents and 5 favorites take up to 150 comparisons.
                        for (int j = 0; j < FavoriteAgentList.getInstance().getArrayList().size(); j++) {
                            Agent curAgent = FavoriteAgentList.getInstance().getArrayList().get(j);
                            if (curAgent.getID().equals(curAgentArrayList.get(i).getID())) {
                                isFavorite = true;
                                break;
                            }
                        }
                        boolean isNew = curAgentArrayList.get(i).getIsNew();
                        boolean isHot = curAgentArrayList.get(i).getIsHot();
                        agentListAdapter.addItem(agentName, startTime, desc, isFavorite, isNew, isHot);
                    }
                    agentListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void refreshFavoriteList() {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<String> favoriteNames = new ArrayList<>();
                    ArrayList<Agent> favoriteAgentList = FavoriteAgentList.getInstance().getArrayList();
                    for (int i = 0; i < favoriteAgentList.size(); i++) {
                        favoriteNames.add(favoriteAgentList.get(i).getName());
                    }
                    // Only favorites group 1 is rebuilt here, so a star toggle does not touch the
                    // recent-login group.
                    recentListAdapter.addChildItem(1, favoriteNames);
                    recentListAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}

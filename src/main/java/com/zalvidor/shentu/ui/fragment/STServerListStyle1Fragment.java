/*
 * Shows three linked lists for picking a game server: recently used servers on the left, server
 * groups in the centre, and the servers of the chosen group on the right. A pick in any list
 * writes the chosen server into the static GlobalStatus fields, then calls
 * DataManager.initResourcePath and DownloadManager.changeServerID. The highlight is cleared in the
 * other lists so one choice shows at a time. onStart calls initView, which finds views and builds
 * adapters, and then updateUI, which fills the lists and picks a default. selectServerGroupIndex
 * is the shared state that tells refreshServerList and selectServer which group's servers to read.
 */
package com.zalvidor.shentu.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerGroup;
import com.zalvidor.shentu.ui.adapter.LoginListAdapter;
import com.zalvidor.shentu.ui.adapter.ServerGroupListAdapter;
import com.zalvidor.shentu.ui.adapter.ServerListAdapter;
import com.zalvidor.shentu.ui.dialog.ServiceCenterDialog;
import com.zalvidor.shentu.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class STServerListStyle1Fragment extends STBaseFragment {
	private ServerListAdapter serverListAdapter;
	private ServerGroupListAdapter serverGroupListAdapter;
	private LoginListAdapter loginListAdapter;	
	private Button btnStartGame;
	private TextView textTipSelectAgent;
	/**
	 * Group row whose servers the right list shows; selectServerGroup sets it, and
	 * refreshServerList and selectServer read it.
	 */
	private int selectServerGroupIndex = 0;

	/**
	 * Count quick taps on group row 0 for the test-server toggle; a lastClickTime of 0 means no
	 * tap sequence is in progress.
	 */
	private int clickCount = 0;
	private long lastClickTime = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The layout id is resolved from its resource name through UIUtil rather than from a
		// generated constant.
		int localFragmentId = UIUtil.getLayoutId(getContext(), "st_fragment_single_server_list");
		View view = inflater.inflate(localFragmentId, container, false);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// initView runs on every start, so adapters and listeners are rebuilt each time; updateUI
		// then refills them and resets the selection.
		initView();
		updateUI();
	}

	@Override
	public void initView() {
		// Views are looked up through the hosting activity rather than through the view returned
		// by onCreateView.
		btnStartGame = (Button)this.activity.findViewById(UIUtil.getViewId(getContext(), "BtnStartGame"));
		if (btnStartGame != null) {

			btnStartGame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickStartGameBtn();
				}
			});
		}
		
		textTipSelectAgent = (TextView)this.activity.findViewById(UIUtil.getViewId(getContext(), "TvTipSelectAgent"));

		RelativeLayout RLInnerLeft = (RelativeLayout)this.activity.findViewById(UIUtil.getViewId(getContext(), "RLInnerLeft"));
		// Panel widths are fractions of the real screen width; on a 1920 px screen the left panel
		// gets (int)(1920*0.28)=537 px and the right gets (int)(1920*0.36)=691 px.
		setVisibleSize(RLInnerLeft, 0.28, "left");	
		
		RelativeLayout RlInnerRight = (RelativeLayout)this.activity.findViewById(UIUtil.getViewId(getContext(), "RlInnerRight"));
		setVisibleSize(RlInnerRight, 0.36, "right");
		
		ListView lvLeft = (ListView)this.activity.findViewById(UIUtil.getViewId(getContext(), "LvLeft"));
		if(lvLeft != null){
			loginListAdapter = new LoginListAdapter(getContext());
			lvLeft.setAdapter(loginListAdapter);	
			loginListAdapter.clear();
			
			lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					selectRecentLoginServer(position);
				}
			});
		}
		
		ListView lvCenter = (ListView)this.activity.findViewById(UIUtil.getViewId(getContext(), "LvCenter"));
		if(lvCenter != null){
			serverGroupListAdapter = new ServerGroupListAdapter(getContext());
			lvCenter.setAdapter(serverGroupListAdapter);
			
			lvCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Taps on row 0 within 1 s of each other count up; the first tap counts
					// because lastClickTime is 0. A gap of 1 s or more resets the counter and does
					// not select the group, so that tap is swallowed. Tapping any other row also
					// resets the counter.
					switch (position) {
						case 0:
							long current = System.currentTimeMillis();
							if (current - lastClickTime < 1000 || lastClickTime == 0) {
								clickCount += 1;
								lastClickTime = current;
								selectServerGroup(position);
							} else {
								lastClickTime = 0;
								clickCount = 0;
							}

							// On the fourth quick tap, row 0 has already been selected above. The
							// flag is then flipped, the group list is rebuilt from the changed
							// data, and row 0 is selected again.
							if (clickCount == 4) {
								lastClickTime = 0;
								clickCount = 0;
								boolean showTestServer = OEMServerList.getInstance().getShowTestServer();
								OEMServerList.getInstance().setShowTestServer(!showTestServer);
								refreshServerGroupList();
								selectServerGroup(0);
							}
							break;
						default:
							lastClickTime = 0;
							clickCount = 0;
							selectServerGroup(position);
							break;
					}
				}
			});
		}
		
		ListView lvRight = (ListView)this.activity.findViewById(UIUtil.getViewId(getContext(), "LvRight"));
		if(lvRight != null){
			serverListAdapter = new ServerListAdapter(getContext());
			lvRight.setAdapter(serverListAdapter);
			
			lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					selectServer(position);
				}
			});
		}

		Button btnContact = (Button)this.activity.findViewById(UIUtil.getViewId(getContext(), "BtnContact"));
		if (btnContact != null) {
			UIUtil.setButtonTextSize(btnContact, 24);
			btnContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ServiceCenterDialog serviceCenterDialog = new ServiceCenterDialog(getContext());
					serviceCenterDialog.setDialogWindowAttr();
					serviceCenterDialog.show();
				}
			});

			// INVISIBLE rather than GONE, so the hidden button still takes up its space in the
			// layout.
			if (!Config.getInstance().showContactUsBtn()) {
				btnContact.setVisibility(View.INVISIBLE);
			}
		}

		setCopyRight();
	}

	/**
	 * Sets the view's width to scale times ScreenUtil.sRealPixelWidth. It does nothing when the
	 * view is absent or the width is still 0. The cast requires the view's parent to be a
	 * RelativeLayout.
	 */
	private void setVisibleSize(View view , double scale, String viewPosition){
		if( view == null ) {
			return ;
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
		if( ScreenUtil.sRealPixelWidth == 0 ) {
			return ;
		}

		layoutParams.width = (int)(ScreenUtil.sRealPixelWidth * scale);

		view.setLayoutParams(layoutParams);

	}
	
	@Override
	public void updateUI(){
		TextView textVersionCode = (TextView)this.activity.findViewById(UIUtil.getViewId(getContext(), "TvVersionCode"));
		if(textVersionCode != null)
		{
            String strExternalVersionName = AppInfo.getInstance().getVersionName();
			String strVersionName = "Game v" + strExternalVersionName;
			textVersionCode.setText(strVersionName);
		}

		TextView textSoVersion = (TextView)this.activity.findViewById(UIUtil.getViewId(getContext(), "TvSoVersion"));
		if(textSoVersion != null)
		{
			String strVersionName = "App v3.8";
			textSoVersion.setText(strVersionName);
		}
		
		// Clears the current server before rebuilding, so no earlier choice survives if no default
		// can be selected below.
		GlobalStatus.sServerID = 0;

		clearServerListView();
		if(serverGroupListAdapter != null)
			serverGroupListAdapter.clear();
		
		// Groups are filled first, then the servers of selectServerGroupIndex, then the recent
		// list. A default follows: the first recent server if there is one, otherwise group 0.
		refreshServerGroupList();
		refreshServerList();
		refreshRecentLoginList();
		
		if(loginListAdapter != null)
		{
			loginListAdapter.setSelectItem(-1);
			loginListAdapter.notifyDataSetChanged();
		}

		if(RecentLoginServerList.getInstance().hasRecentServer()){
			selectRecentLoginServer(0);
		} else {
			selectServerGroup(0);
		}

		super.checkAgreedUserProtocol();
	}
	
	//刷新最近登陆的服务器列表
	public void refreshRecentLoginList() {
		// Each recent entry is a map read by the keys "ServerName", "ServerID" and "Res".
		ArrayList<Map<String, String>> serverList = RecentLoginServerList.getInstance().getArrayList();
		if(serverList == null)
		{
			return;
		}
		
		if(loginListAdapter == null) {
			return;
		}

		loginListAdapter.clear();
		loginListAdapter.notifyDataSetChanged();
		
		for(int i = 0; i < serverList.size(); i++)
		{
			String strServerName = serverList.get(i).get("ServerName");
			loginListAdapter.addTitle(strServerName);
		}
		
		loginListAdapter.notifyDataSetChanged();
		
		ImageView  scrollBarImage = (ImageView)this.activity.findViewById(UIUtil.getViewId(getContext(), "IvLoginListScrollBar"));
		// An empty list hides the scroll bar image; otherwise its display is left to the base
		// class with the entry count.
		if(serverList.size() <= 0) {
			scrollBarImage.setVisibility(View.INVISIBLE);
		} else {
			super.showScrollBarImage(scrollBarImage, 39, serverList.size());
		}
	}

	//选择一个最近登录的服务器
	public void selectRecentLoginServer(int pos) {
		ArrayList<Map<String, String>> serverList = RecentLoginServerList.getInstance().getArrayList();
		if(serverList == null)
		{
			return;
		}
		
		// The id and resource type are reset first. If pos is past the end of the list, they stay
		// at 0 and "", and no highlight changes.
		GlobalStatus.sServerID = 0;
		GlobalStatus.sResourceType = "";

		if(pos < serverList.size()) {
			try{
				GlobalStatus.sServerID = Integer.parseInt(serverList.get(pos).get("ServerID"));
				GlobalStatus.sServerName = serverList.get(pos).get("ServerName");
			}catch(Exception e){
				Tools.printExceptionInfo(e);

				GlobalStatus.sServerID = 1;
				GlobalStatus.sServerName = "";
			}

			GlobalStatus.sResourceType = serverList.get(pos).get("Res");
			// Called only after the id and resource type are stored, in this order, so both
			// managers see the new server.
			DataManager.getInstance().initResourcePath();
			DownloadManager.getInstance().changeServerID();

			// Highlights only the recent row and clears the group and server highlights, so one
			// list shows the selection.
			if(loginListAdapter != null) {
				loginListAdapter.setSelectItem(pos);
				loginListAdapter.notifyDataSetChanged();
			}

			if(serverListAdapter != null) {
				serverListAdapter.setSelectItem(-1);
				serverListAdapter.notifyDataSetChanged();
			}

			if(serverGroupListAdapter != null) {
				serverGroupListAdapter.setSelectItem(-1);
				serverGroupListAdapter.notifyDataSetChanged();
			}

			btnStartGame.setVisibility(View.VISIBLE);
		}
	}
	
	public void selectServerGroup(int pos) {
		if(serverGroupListAdapter == null){
			return;
		}else{
			// Returns only when pos is greater than the count. With 3 groups, pos 3 passes here,
			// but the size check below then leaves sGroupAppID unchanged and the server list shows
			// group 3, if any.
			if(serverGroupListAdapter.getCount() < pos){
				return;
			}
		}
		
		if(textTipSelectAgent != null){
			textTipSelectAgent.setVisibility(View.INVISIBLE);
		}

		if(btnStartGame != null){
			btnStartGame.setVisibility(View.VISIBLE);
		}
		
		serverGroupListAdapter.setSelectItem(pos);
		serverGroupListAdapter.notifyDataSetInvalidated();
		
		// This hides the start button just shown above and shows the tip again. The selectServer
		// calls below reverse that, so the button ends up visible even when the group has no
		// servers.
		clearServerListView();
		
		GlobalStatus.sServerID = 0;
		GlobalStatus.sGameID = "";

		selectServerGroupIndex = pos;

		ArrayList<ServerGroup> serverGroupList = OEMServerList.getInstance().getServerGroups();
		if(serverGroupList == null){
			// do nothing
		} else if(serverGroupList.size() <= pos){
			// do nothing
		} else {
			ServerGroup serverGroup = serverGroupList.get(pos);
			if(serverGroup != null){
				GlobalStatus.sGroupAppID = serverGroup.getAppID();
			}
		}

		// refreshServerList already selects server 0 when the group is non-empty, so the later
		// call repeats it. For an empty group, that later call is what shows the start button,
		// with sServerID left at 0.
		refreshServerList();
		selectServer(0);
	}
	
	//刷新大区列表
	public void refreshServerGroupList() {
		if(serverGroupListAdapter == null){
			return;
		}
		
		serverGroupListAdapter.clear();
				
		ArrayList<ServerGroup> serverGroupList = OEMServerList.getInstance().getServerGroups();
		
		for(int i = 0; i < serverGroupList.size(); i++) {
			ServerGroup serverGroup = serverGroupList.get(i);
			if(serverGroup != null) {
				String strServerName = serverGroup.getName();
				serverGroupListAdapter.addTitle(strServerName);
			}
		}
		
		// A rebuilt group list always highlights row 0, whatever group was chosen before.
		serverGroupListAdapter.setSelectItem(0);
		serverGroupListAdapter.notifyDataSetChanged();

		ImageView  scrollBarImage = (ImageView)this.activity.findViewById(UIUtil.getViewId(getContext(), "IvServerGroupListScrollBar"));
		if(serverGroupList.size() > 0) {
			super.showScrollBarImage(scrollBarImage, 39, serverGroupList.size());
		} else {
			scrollBarImage.setVisibility(View.INVISIBLE);
		}
	}
	
	public void selectServer(int pos) {
		if(textTipSelectAgent != null){
			textTipSelectAgent.setVisibility(View.INVISIBLE);
		}

		if(btnStartGame != null){
			btnStartGame.setVisibility(View.VISIBLE);
		}
		
		// If the list is null or pos is out of range, the id stays 0 and the name stays "", but
		// the resource path and download manager are still reinitialised. A null entry returns
		// early with no highlight change.
		GlobalStatus.sServerID = 0;
		GlobalStatus.sServerName = "";

		List<Server> serverList = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
		if(serverList == null) {
			//do nothing
		} else if(serverList.size() <= pos) {
			//do nothing
		} else {
			Server server = serverList.get(pos);
			if(server == null){
				return;
			}

			GlobalStatus.sServerID = server.getAreaId();
			GlobalStatus.sServerName = server.getName();
			GlobalStatus.sResourceType = server.getResType();
		}

		// A group index of -1 is mapped to row 0 before it is used for the highlight.
		if(selectServerGroupIndex == -1) {
			selectServerGroupIndex = 0;
		}
		
		if(serverGroupListAdapter != null) {
			serverGroupListAdapter.setSelectItem(selectServerGroupIndex);
			serverGroupListAdapter.notifyDataSetInvalidated();
		}
		
		DataManager.getInstance().initResourcePath();
		DownloadManager.getInstance().changeServerID();
		
		if(serverListAdapter != null) {
			serverListAdapter.setSelectItem(pos);
			serverListAdapter.notifyDataSetChanged();
		}

		// Choosing from the group lists clears the recent-list highlight, mirroring
		// selectRecentLoginServer.
		if(loginListAdapter != null) {
			loginListAdapter.setSelectItem(-1);
			loginListAdapter.notifyDataSetChanged();
		}
	}
	
	//刷新服务器列表
	public void refreshServerList() {
		if(serverListAdapter == null){
			return;
		}
			
		// The adapter is emptied first so an empty or null group leaves no stale rows. A non-empty
		// group then makes its first server current.
		serverListAdapter.clear();
		serverListAdapter.notifyDataSetChanged();
		
		List<Server> serverList = OEMServerList.getInstance().getServerListByGroupIndex(selectServerGroupIndex);
		if(serverList != null) {
			for(int i = 0; i < serverList.size(); i++) {
				String strServerName = serverList.get(i).getName();
				serverListAdapter.addTitle(strServerName);
			}
				
			serverListAdapter.notifyDataSetChanged();
			
			if(serverList.size() > 0) {
				selectServer(0);
			} 

			ImageView  scrollBarImage = (ImageView)this.activity.findViewById(UIUtil.getViewId(getContext(), "IvServerListScrollBar"));
			if(serverList.size() <= 0) {
				scrollBarImage.setVisibility(View.INVISIBLE);
			} else {
				super.showScrollBarImage(scrollBarImage, 39, serverList.size());
			}
		}
		else {
			ImageView  scrollBarImage = (ImageView)this.activity.findViewById(UIUtil.getViewId(getContext(), "IvServerListScrollBar"));
			scrollBarImage.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Returns the right side to its no-selection state: tip shown, start button hidden, server
	 * rows removed. Callers show the button again once a server is chosen.
	 */
	public void clearServerListView() {
		if(textTipSelectAgent != null){
			textTipSelectAgent.setVisibility(View.VISIBLE);
		}
		
		// 清空控件内容
		if(btnStartGame != null){
			btnStartGame.setVisibility(View.INVISIBLE);
		}
		
		if(serverListAdapter != null){
			serverListAdapter.clear();
			serverListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Launching is left to the base fragment, which reads the server stored in GlobalStatus by the
	 * selections above.
	 */
	public void clickStartGameBtn(){
		super.startGame();
	}
}

/*
 * Base class for the login screen fragments: it keeps the host MainActivity from onAttach and
 * holds the shared path into the game. startGame checks that the user protocol is accepted and a
 * server is chosen, then looks the server up in OEMServerList. A server not found there is
 * resolved through a remote merge lookup, which either switches GlobalStatus.sServerID to the
 * merge target or removes the recent server and asks the user to pick again. startDownloadResource
 * ends both paths by marking game entry, resolving the resource ID, moving the download step to
 * UPDATEINFO and showing the download dialog; initView, updateUI and setCopyRight are empty hooks
 * for subclasses.
 */
package com.zalvidor.shentu.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.selreria.base.util.ScreenUtil;
import com.selreria.base.util.UIUtil;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.eventbus.ChangeFragmentEvent;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.model.STError;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.util.OkHttpUtil;
import com.zalvidor.shentu.util.Tools;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Map;

public class STBaseFragment extends Fragment {
    /**
     * Host activity used for views, dialogs and posting to the UI thread; it is null before
     * onAttach, so most methods check it first.
     */
    protected MainActivity activity;

    protected long touchTime;
    protected int touchCount;
    // The recent servers in the order they are shown; a tap on the recent list indexes this.
    protected ArrayList<Map<String, String>> recentServers = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host is not a MainActivity.
        activity = (MainActivity)context;
    }

    protected void checkAgreedUserProtocol() {
        String content = Config.getInstance().getUserProtocol();
        // No dialog appears when there is no protocol text or the user has already accepted it.
        if(content.isEmpty() || SharedPreference.getInstance().getAccptUserProtocol(activity)) {
            return;
        }

        UserProtocolDialog userProtocolDialog = new UserProtocolDialog(activity);
        userProtocolDialog.setTitle("用户服务协议");
        userProtocolDialog.setContent(Config.getInstance().getUserProtocol());
        userProtocolDialog.setDialogWindowAttr();
        userProtocolDialog.show();
    }

    protected void getAfterMergeServerID() {
        String url = "http://api.gameserver.example/" +
                "gameserverapi.do?mod=gameserverapi&act=getmergetoserverid" +
                "&GameServerID=" + GlobalStatus.sServerID;

        OkHttpUtil.getInstance().get(url, new OkHttpUtil.OnOkHttpListener() {
            @Override
            public void onSuccess(long sessionId, String result) {
                try {
                    // A missing key or a non-numeric merge ID throws, and the catch sends that
                    // case to the same failure path as a state other than "1".
                    JSONObject jsonObj = (JSONObject)new JSONTokener(result).nextValue();
                    String state = jsonObj.getString("state");
                    if(state.equals("1")) {
                        String mergeToServerID = jsonObj.getString("mergetoserverid");
                        if(mergeToServerID != null) {
                            // The new ID is stored and the download manager is told of it before
                            // startDownloadResource looks up the server by that ID.
                            GlobalStatus.sServerID = Integer.parseInt(mergeToServerID);
                            DownloadManager.getInstance().changeServerID();
                            startDownloadResource();
                        }
                    }
                    else {
                        Tools.log("get merged server id failure");
                        getMergedServerIDFailure();
                    }
                } catch (Exception e) {
                    Tools.printExceptionInfo(e);
                    getMergedServerIDFailure();
                }
            }

            @Override
            public void onFailed(String url, String errorInfo) {
                // A network failure only shows the no-network alert and, unlike a bad reply, keeps
                // the recent server.
                if(activity != null) {
                    activity.showAlertDialog(Constants.AlertDialogType.NULL, new STError().getTip(Constants.ErrorCode.NO_NET));
                }
            }

            @Override
            public void onProcess(long sessionId, long progress) { }
        });
    }

    protected void getMergedServerIDFailure() {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The stored recent server is deleted before the user is asked to pick a
                    // server from the list.
                    DataManager.getInstance().deleteRecentServer();
                    if(activity != null) {
                        activity.showAlertDialog(Constants.AlertDialogType.NULL,
                                "该区已经被合并至其他区, 请在右侧服务器列表重新选区");
                    }
                }
            });
        }
    }

    protected void startDownloadResource() {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GlobalStatus.sEnterGame = true;
                    Server curServer = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
                    if (curServer != null) {
                        String userResourceId = curServer.getUserResourceId();
                        // A server resource ID that is empty or "0" falls back to the list-wide
                        // userresourceid value; if the server is not found, sUserResourceId keeps
                        // its earlier value.
                        if (userResourceId.isEmpty() || userResourceId.equals("0")) {
                            userResourceId = OEMServerList.getInstance().getMapInfo("userresourceid");
                        }
                        GlobalStatus.sUserResourceId = userResourceId;
                    }

                    DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.UPDATEINFO);
                    if(activity != null) {
                        // Posts a fragment change with LayoutType.NO, then opens the download
                        // dialog with both progress values at 0.
                        EventBus.getDefault().post(new ChangeFragmentEvent(Constants.LayoutType.NO));
                        activity.showDownloadResourceDialog();

                        activity.updateDownloadResourceDialog("正在下载版本文件", "进度:", 0,
                                "更新阶段: 更新官方资料", "进度:", 0);
                    }
                }
            });
        }
    }

    public void initView() { }

    public void updateUI() { }

    public void setCopyRight() {

    }

    protected void showScrollBarImage(ImageView img, int defaultItemSize, int verScrollPos) {
        int defaultSize = ScreenUtil.dp2px(this.getContext(), defaultItemSize);
        // maxShowItems is how many rows of defaultItemSize dp fit in the image's measured height,
        // rounded up: 500 px over 48 dp at 2x density (96 px) gives 6. Before layout the height is
        // 0, so any position hides the image.
        int maxShowItems = (int)Math.ceil(img.getMeasuredHeight() / (double)defaultSize);

        // hide the image once the scroll position reaches the visible item count
        if(verScrollPos >= maxShowItems) {
            img.setVisibility(View.INVISIBLE);
        }
        else {
            img.setVisibility(View.VISIBLE);
        }
    }

    public void closeUserProtocol() {
        // The checkbox is found by resource name; if this layout has none, nothing happens.
        int checkID = UIUtil.getViewId(this.getContext(), "CbUserProtocol");
        CheckBox cbUserProtocol = (CheckBox)activity.findViewById(checkID);
        if(cbUserProtocol != null) {
            cbUserProtocol.setChecked(true);
        }
    }

    protected void startGame() {
        // The checks run in order: protocol accepted, then a server chosen (0 means none), then
        // whether OEMServerList still knows the server; an unknown ID goes to the merge lookup.
        if(!SharedPreference.getInstance().getAccptUserProtocol(activity)) {
            activity.showToast("请勾选同意下方的服务协议, 才可进入游戏哦");
            return;
        }

        if(GlobalStatus.sServerID == 0) {
            activity.showToast("请先选择一个游戏版本");
            return;
        }

        Server curServer = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
        if(curServer == null) {
            getAfterMergeServerID();
        }
        else {
            startDownloadResource();
        }
    }
}

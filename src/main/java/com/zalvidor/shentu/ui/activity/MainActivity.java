/*
 * Hosts the launcher screen and gates app start on runtime permissions before starting update
 * checking and a background ping. onCreate calls checkPermissions, which asks for one missing
 * permission at a time. Each grant re-enters checkPermissions, and a denial shows a dialog that
 * either asks again or opens a settings screen; onResume and onRestart continue the flow after the
 * user returns. Once everything is granted (or on pre-6.0 devices), finishRequestPermission wires
 * the singleton managers to this activity, loads saved lists, starts a 3-second ping timer and
 * shows the loading dialog. The dialog helpers all post to the UI thread and reuse cached dialog
 * instances, while installApp runs a separate storage-permission path for installing a downloaded
 * APK.
 */
package com.zalvidor.shentu.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.selreria.base.util.ScreenUtil;
import com.selreria.base.util.UIUtil;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.eventbus.ChangeFragmentEvent;
import com.zalvidor.shentu.manager.DialogManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;
import com.zalvidor.shentu.ui.dialog.DownloadApkDialog;
import com.zalvidor.shentu.ui.dialog.DownloadDialog;
import com.zalvidor.shentu.ui.dialog.LoadingDialog;
import com.zalvidor.shentu.ui.fragment.STBaseFragment;
import com.zalvidor.shentu.ui.fragment.STFragmentFactory;
import com.zalvidor.shentu.ui.fragment.STTouchListener;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.NetUtil;
import com.zalvidor.shentu.util.PingUtil;
import com.zalvidor.shentu.util.ToastUtil;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主UI布局
 */
public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Always set to this in onCreate; the dialog runnables check it for null and for
     * isDestroyed/isFinishing before showing anything.
     */
    private MainActivity context;
    /**
     * Time in milliseconds of the first back press of a pending double-press; 0 means no press is
     * pending.
     */
    private long clickBackTime = 0;
    /**
     * Created in finishRequestPermission and cancelled in onDestroy; it is a daemon timer, so it
     * does not keep the process alive.
     */
    private Timer timer = null;
    private CustomAlertDialog customAlertDialog;//自定义对话框
    private LoadingDialog loadingDialog;//loading对话框
    private DownloadDialog downloadResourceDialog;//下载资源对话框
    private DownloadApkDialog downloadAppDialog;//下载APP对话框
    private Constants.LayoutType layoutType;
    /**
     * Holds the last toast so showToast can cancel it before showing a new one.
     */
    private ToastUtil toastUtil = null;
    /**
     * The fragment most recently created from a ChangeFragmentEvent; a LayoutType.NO event hides
     * this same instance.
     */
    private STBaseFragment fragment;
    /**
     * Value 1 is read in onResume and value 2 in onRestart; each handler resets it to 0 before
     * acting, so returning from the settings screen resumes the flow only once.
     */
    private int permissionState = 0;//0:无请求权限 1:跳转权限设置页面,2:请求额外权限
    /**
     * The permissions checked on each startup pass; storage and audio are not in this set, and
     * storage is requested only by the install path.
     */
    private final String[] allPermissions = {
            Manifest.permission.READ_PHONE_STATE,//获取设备信息(IMEI)
            Manifest.permission.ACCESS_FINE_LOCATION,//访问确切位置
            Manifest.permission.ACCESS_COARSE_LOCATION//访问大致位置
    };
    /**
     * Lookup of permission to display name for the denial dialog; row order differs from
     * allPermissions, and the match is by string, not by position.
     */
    private final String[][] permissionTips = {
            {Manifest.permission.READ_PHONE_STATE, "访问设备识别码和状态权限"},
            {Manifest.permission.ACCESS_COARSE_LOCATION, "访问大致位置权限"},
            {Manifest.permission.ACCESS_FINE_LOCATION, "访问确切位置权限"},
            {Manifest.permission.WRITE_EXTERNAL_STORAGE, "访问存储空间权限"},
            {Manifest.permission.RECORD_AUDIO, "访问录音权限"}
    };
    /**
     * Rebuilt from scratch by each checkPermissions() pass; only its first entry is requested at a
     * time.
     */
    private ArrayList<String> notGrantedPermissions = new ArrayList<>();
    /**
     * Listeners that receive ACTION_DOWN events from onTouchEvent; duplicates are not filtered, so
     * a listener added twice is called twice.
     */
    private ArrayList<STTouchListener> stTouchListeners = new ArrayList<>();
    /**
     * Set by installApp and cleared at the start of onInstallApp; while true, permission callbacks
     * and settings returns go to the install path instead of the startup permission pass.
     */
    private boolean isInstallApp;
    /**
     * appFile is the source file and appFileName the target name; both are set by installApp and
     * read by onInstallApp.
     */
    private String appFileName;
    private File appFile;

    /**
     * Order matters: the layout and screen metrics are set up first, and EventBus is registered
     * before checkPermissions so fragment-change events posted during startup are received.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(UIUtil.getLayoutId(context, "st_activity_main"));

        //初始化分辨率、屏幕尺寸等
        ScreenUtil.init(context);
        // Registers with the application's activity list so enterToGameActivity and exitApp can
        // finish it later.
        MainApplication.getInstance().addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Writable-path root for resources, set before any download step can run.
        GlobalStatus.sOfficialPath = MainApplication.getInstance().getWritablePath() + "/Resource3D";
        EventBus.getDefault().register(this);
        checkPermissions();
    }

    /**
     * Lets fragments and other components receive touch-down events that reach the activity;
     * callers pair this with unRegisterSTTouchListener.
     */
    public void registerSTTouchListener(STTouchListener stTouchListener) {
        stTouchListeners.add(stTouchListener);
    }

    public void unRegisterSTTouchListener(STTouchListener stTouchListener) {
        stTouchListeners.remove(stTouchListener);
    }

    /**
     * Runs on the main thread because it performs fragment transactions. A LayoutType.NO event
     * hides the current fragment and does nothing if none exists; any other type builds a new
     * fragment from the factory and replaces the container content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeFragmentEvent(ChangeFragmentEvent changeFragmentEvent) {
        boolean hideFlag = false;

        if (changeFragmentEvent.getLayoutType() == Constants.LayoutType.NO) {
            if (fragment != null) hideFlag = true;
        } else {
            // The previous fragment reference is overwritten here, so a later NO event hides only
            // the newest one.
            fragment = STFragmentFactory.getInstance().create(changeFragmentEvent.getLayoutType());
        }
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (hideFlag) {
                fragmentTransaction.hide(fragment);
            } else {
                fragmentTransaction.replace(R.id.FmServerList, fragment);
            }
            // Allowing state loss keeps a commit that arrives after onSaveInstanceState from
            // throwing; the cost is that such a change may be lost if the activity is recreated.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Startup permission pass, re-entered after every grant. It returns to finishRequestPermission
     * directly below API 23, requests the first missing permission if any remain, and otherwise
     * moves on to the overlay step.
     */
    private void checkPermissions() {
        notGrantedPermissions.clear();
        // Runtime permissions exist only from API 23, so older devices skip straight to the finish
        // step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //6.0以前的版权不需要获取动态权限
            finishRequestPermission();
            return;
        }
        // Example: if only phone state is granted, both location permissions are collected and
        // fine location is requested first, because it comes first in allPermissions.
        for (String permission : allPermissions) {
            // 检查哪些权限没有获取到
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permission);
            }
        }

        if (notGrantedPermissions.size() > 0) {
            startRequestPermission();
        } else {
            requestFloatingWindowPermission();
        }
    }

    /**
     * Optional overlay step controlled by Config. If overlay drawing is not allowed, it opens the
     * system overlay settings and stores state 2 so onRestart can re-run this check when the user
     * comes back. When the permission is already present, the step is disabled, or the API is
     * below 23, startup finishes right away.
     */
    private void requestFloatingWindowPermission() {
        if (!Config.getInstance().isRequestFloatingWindowPermission()) {
            finishRequestPermission();
            return;
        }

        // 悬浮窗口权限(安卓6.0之后需要获取)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean result = Settings.canDrawOverlays(this);
            if (!result) {
                // 没有悬浮窗口权限
                Tools.log("requestOverlayPermission");
                // The flag is set before leaving the screen; onRestart consumes it when the
                // activity returns to the foreground.
                permissionState = 2;
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // Request code 10 is passed, but the flow continues through onRestart rather than
                // a result callback.
                startActivityForResult(intent, 10);
            } else {
                finishRequestPermission();
            }
        } else {
            finishRequestPermission();
        }
    }

    /**
     * Requests exactly one permission per call, so the result callback handles a single entry and
     * re-checks for the next.
     */
    private void startRequestPermission() {
        // 请求权限
        if (notGrantedPermissions.size() > 0) {
            String permission = notGrantedPermissions.get(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 1 is shared with the install-path request; the two are told apart
                // by isInstallApp, not by the code.
                requestPermissions(new String[]{permission}, 1);
            }
        } else {
            finishRequestPermission();
        }
    }

    /**
     * Runs once permissions are settled. It points the dialog and download managers at this
     * activity, loads the stored lists, starts pinging, and begins the client-version download
     * step behind a loading dialog.
     */
    private void finishRequestPermission() {
        AppInfo.getInstance().setClientVersion(this);
        // The managers must hold this activity before the download step starts, because they call
        // back into the dialog methods here.
        DialogManager.getInstance().setActivity(this);
        DownloadManager.getInstance().setActivity(this);

        // Multi mode loads both the recent and favorite lists; otherwise only the recent server
        // list is loaded.
        if (Config.getInstance().isMulti()) {
            RecentLoginAgentList.getInstance().parseXml();
            FavoriteAgentList.getInstance().parseXml();
        } else {
            RecentLoginServerList.getInstance().parseXml();
        }

        // Pings at 0 ms, then every 3000 ms (0, 3000, 6000, ...) on the timer's background thread
        // until onDestroy cancels it.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                PingUtil.ping();
            }
        };
        // A new timer is created on each call, and only the latest one is kept in the field that
        // onDestroy cancels.
        timer = new Timer(true);
        timer.schedule(timerTask, 0, 3000);

        // Setting the step before showing the dialog means the download manager starts with the
        // client-version check.
        DownloadManager.getInstance().setDownloadStep(Constants.DownloadStep.CLIENT_VERSION);
        showLoadingDialog("正在检测最新客户端");
        resetDialogWindowAttr();
    }

    /**
     * Continues the overlay step after the user returns from the overlay settings screen, that is,
     * when permissionState is 2.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Tools.log("onRestart");

        if (permissionState == 2) {
            permissionState = 0;
            Tools.log("onRestart requestFloatingWindowPermission");
            Handler handler = new Handler();
            // The 800 ms delay gives the system time after the return before canDrawOverlays is
            // queried again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestFloatingWindowPermission();
                }
            }, 800);
        }
    }

    /**
     * Refreshes screen metrics and the dialog manager's activity, then resumes whichever
     * permission flow sent the user to the app settings page (permissionState 1).
     */
    @Override
    protected void onResume() {
        super.onResume();

        //初始化分辨率、屏幕尺寸
        ScreenUtil.init(context);
        DialogManager.getInstance().setActivity(this);

        if (permissionState == 1) {
            permissionState = 0;
            // While an install is pending, only storage is re-checked; otherwise the full startup
            // pass runs again.
            if (isInstallApp) {
                checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                checkPermissions();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Forwards to the current fragment and does nothing before any fragment has been created.
     */
    public void closeUserProtocol() {
        if (fragment != null) {
            fragment.closeUserProtocol();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ScreenUtil.init(context);

        resetDialogWindowAttr();
    }

    public Context getContext() {
        return context;
    }

    //是否是wifi连接
    public boolean isWifi() {
        // Returns true only when NetUtil reports network type 1 for this context.
        return NetUtil.getNetType(context) == 1;
    }

    /**
     * Does nothing unless GlobalStatus.sEnterGame is set. It clears the temp folder, opens
     * AppActivity with CLEAR_TOP, and finishes this activity through the application's activity
     * list.
     */
    public void enterToGameActivity() {
        if (GlobalStatus.sEnterGame) {
            FileUtil.deleteFile(MainApplication.getInstance().getWritablePath() + "/temp");
            //进入GameActivity
            Intent intent = new Intent(this, AppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            MainApplication.getInstance().finishActivity(this);
        }
    }

    /**
     * Cancels any toast still on screen so rapid calls replace the message instead of queuing; the
     * call returns early if context is null.
     */
    public void showToast(final String msg) {
        if (context == null) return;
        if (toastUtil != null) {
            toastUtil.cancel();
            toastUtil = null;
        }
        toastUtil = new ToastUtil(context);
        toastUtil.setMessage(msg);
        toastUtil.show();
    }

    /**
     * Reuses one cached loading dialog; if a dismiss has nulled it, a new one is built. The
     * explain text is set after show().
     */
    public void showLoadingDialog(final String explain) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }

                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context);
                }

                // A dialog shown on a finishing or destroyed activity can throw a window error, so
                // showing is skipped in that state.
                if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                    loadingDialog.show();
                    loadingDialog.setDialogWindowAttr();
                    loadingDialog.setExplain(explain);
                }
            }
        });
    }

    /**
     * Hides every other dialog before showing the resource download dialog, so only one of the
     * managed dialogs is visible.
     */
    public void showDownloadResourceDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // hideAllDialog runs at once here because runOnUiThread executes synchronously
                // when already on the UI thread, so hiding finishes before the new dialog shows.
                hideAllDialog();

                if (context == null) {
                    return;
                }

                if (downloadResourceDialog == null) {
                    downloadResourceDialog = new DownloadDialog(context);
                }

                if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                    downloadResourceDialog.show();
                    downloadResourceDialog.setDialogWindowAttr();
                }
            }
        });
    }

    /**
     * Pushes two labelled progress rows to the resource dialog. Updates are dropped when the
     * dialog was never created or is not showing, so callers must call showDownloadResourceDialog
     * first.
     */
    public void updateDownloadResourceDialog(final String title1, final String title2, final int percent1, final String title3, final String title4, final int percent2) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadResourceDialog == null) {
                    return;
                }

                if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                    if (downloadResourceDialog.isShowing()) {
                        downloadResourceDialog.update(title1, title2, percent1, title3, title4, percent2);
                    }
                }
            }
        });
    }

    /**
     * Same hide-then-show pattern as the resource dialog, with the title set after show().
     */
    public void showDownloadAppDialog(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideAllDialog();

                if (context == null) {
                    return;
                }

                if (downloadAppDialog == null) {
                    downloadAppDialog = new DownloadApkDialog(context);
                }

                if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                    downloadAppDialog.show();
                    downloadAppDialog.setDialogWindowAttr();
                    downloadAppDialog.setTitle(title);
                }
            }
        });
    }

    /**
     * Passes progress straight to the app download dialog with no range check; this has no effect
     * until showDownloadAppDialog has created it.
     */
    public void updateDownloadAppDialog(final int process) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadAppDialog == null) {
                    return;
                }

                if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                    downloadAppDialog.setProcess(process);
                }
            }
        });
    }

    /***
     * 显示自定义对话框
     * @param alertDialogType 对话框类型,决定按钮文字
     * @param msg 对话框内容
     */
    public void showAlertDialog(final Constants.AlertDialogType alertDialogType, final String msg) {
        // Hides every other managed dialog first, then shows the cached alert dialog. The button
        // labels depend on the type: RETRY_DOWNLOAD, EXIT and NULL each set their own OK/cancel
        // pair, and other types keep the dialog's existing labels.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideAllDialog();

                if (context == null) {
                    return;
                }

                if (customAlertDialog == null) {
                    customAlertDialog = new CustomAlertDialog(context);
                }

                if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                    customAlertDialog.show();
                    customAlertDialog.setDialogWindowAttr();
                    customAlertDialog.setAlertType(alertDialogType);
                    customAlertDialog.setContent(msg);

                    if (alertDialogType == Constants.AlertDialogType.RETRY_DOWNLOAD) {
                        customAlertDialog.setOkAndCancelBtnText("重  试", "退  出");
                    } else if (alertDialogType == Constants.AlertDialogType.EXIT) {
                        customAlertDialog.setOkAndCancelBtnText("确  认", "退  出");
                    } else if (alertDialogType == Constants.AlertDialogType.NULL) {
                        customAlertDialog.setOkAndCancelBtnText("确  认", "取  消");
                    } else if (alertDialogType == Constants.AlertDialogType.OK_EXIT) {
                        // For OK_EXIT the pair is passed in reverse, so the OK slot shows the
                        // cancel text and the cancel slot shows the confirm text.
                        customAlertDialog.setOkAndCancelBtnText("取  消", "确  认");
                    }
                }
            }
        });
    }

    /***
     * 隐藏对话框(不销毁)
     * @param dialogType
     * 1:ALERT_DIALOG
     * 2:LODING_DIALOG
     * 3:DOWNLOAD_DIALOG
     * 4:DOWNLOAD_APP_DIALOG
     */
    public void hideDialog(final int dialogType) {
        // Hiding keeps the instance cached for the next show. Unknown codes and DIALOG_REPAIR do
        // nothing, and nothing happens once the activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                    switch (dialogType) {
                        case Constants.DIALOG_ALERT:
                            if (customAlertDialog != null) {
                                customAlertDialog.hide();
                            }
                            break;
                        case Constants.DIALOG_LOADING:
                            if (loadingDialog != null) {
                                loadingDialog.hide();
                            }
                            break;
                        case Constants.DIALOG_DOWNLOAD_RES:
                            if (downloadResourceDialog != null) {
                                downloadResourceDialog.hide();
                            }
                            break;
                        case Constants.DIALOG_DOWNLOAD_APP:
                            if (downloadAppDialog != null) {
                                downloadAppDialog.hide();
                            }
                            break;
                        case Constants.DIALOG_REPAIR:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Used by every show* method so only one managed dialog stays visible at a time.
     */
    public void hideAllDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialog(Constants.DIALOG_ALERT);
                hideDialog(Constants.DIALOG_LOADING);
                hideDialog(Constants.DIALOG_DOWNLOAD_RES);
                hideDialog(Constants.DIALOG_DOWNLOAD_APP);
                hideDialog(Constants.DIALOG_REPAIR);
            }
        });
    }

    /**
     * Unlike hideDialog, this nulls the field after dismissing, so the next show* call builds a
     * fresh dialog.
     */
    public void dismissMyDialog(final int dialogType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                    switch (dialogType) {
                        case Constants.DIALOG_ALERT:
                            if (customAlertDialog != null) {
                                customAlertDialog.dismiss();
                                customAlertDialog = null;
                            }
                            break;
                        case Constants.DIALOG_LOADING:
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            break;
                        case Constants.DIALOG_DOWNLOAD_RES:
                            if (downloadResourceDialog != null) {
                                downloadResourceDialog.dismiss();
                                downloadResourceDialog = null;
                            }
                            break;
                        case Constants.DIALOG_DOWNLOAD_APP:
                            if (downloadAppDialog != null) {
                                downloadAppDialog.dismiss();
                                downloadAppDialog = null;
                            }
                            break;
                        case Constants.DIALOG_REPAIR:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Each call dismisses and releases all four cached dialogs; DIALOG_REPAIR is a no-op.
     */
    public void dismissAllDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissMyDialog(Constants.DIALOG_ALERT);
                dismissMyDialog(Constants.DIALOG_LOADING);
                dismissMyDialog(Constants.DIALOG_DOWNLOAD_RES);
                dismissMyDialog(Constants.DIALOG_DOWNLOAD_APP);
                dismissMyDialog(Constants.DIALOG_REPAIR);
            }
        });
    }

    /**
     * Re-applies window attributes only to the first showing dialog, in the order app download,
     * alert, resource download, loading. It is called after rotation and after the loading dialog
     * is first shown.
     */
    public void resetDialogWindowAttr() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                    if (downloadAppDialog != null && downloadAppDialog.isShowing()) {
                        downloadAppDialog.setDialogWindowAttr();
                    } else if (customAlertDialog != null && customAlertDialog.isShowing()) {
                        customAlertDialog.setDialogWindowAttr();
                    } else if (downloadResourceDialog != null && downloadResourceDialog.isShowing()) {
                        downloadResourceDialog.setDialogWindowAttr();
                    } else if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.setDialogWindowAttr();
                    }
                }
            }
        });
    }

    /**
     * @param requestCode:  请求码
     * @param permissions:  权限数组
     * @param grantResults: 接受数组
     *                      requestPermissions的回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles both the startup pass and the install path, since both use request code 1. A
        // grant continues the matching flow, and a denial shows the permission dialog.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty or mismatched arrays are ignored, which leaves the flow waiting.
        if (permissions.length == grantResults.length && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                // 权限获取失败，给出提示
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    //权限获取失败检索哪个权限出错
                    int index = 0;
                    // If the denied permission is not in permissionTips, index stays 0 and the
                    // first row's name is shown.
                    for (int j = 0; j < permissionTips.length; ++j) {
                        if (permissions[i].equals(permissionTips[j][0])) {
                            index = j;
                            break;
                        }
                    }

                    // A false rationale after a denial means the system will not show the prompt
                    // again, so state 1 sends the user to settings; otherwise state 0 asks again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        //权限询问不再提醒
                        showPermissionDialog(permissionTips[index][1], 1);
                    } else {
                        //权限询问提示
                        showPermissionDialog(permissionTips[index][1], 0);
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // With isInstallApp set, a grant goes straight to the install instead of
                    // re-running the startup pass.
                    if (isInstallApp) {
                        onInstallApp();
                    } else {
                        //权限获取成功
                        checkPermissions();
                    }
                }
            }
        }
    }

    /**
     * The dialog has a single button. State 0 re-requests through the matching flow; any other
     * state marks permissionState 1 and opens the settings page, so onResume retries when the user
     * comes back.
     */
    private void showPermissionDialog(String permissionName, final int state) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限申请");
        builder.setMessage("为了能正常进行游戏, 请开启" + permissionName);
        // The dialog offers no cancel path; its only button always continues the flow.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (state == 0) {
                    // 权限询问提示
                    if (isInstallApp) {
                        checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        checkPermissions();
                    }
                } else {
                    // 权限询问不再提醒
                    permissionState = 1;
                    // permissionState is set to 1 just before this call so the return trip is
                    // caught in onResume.
                    gotoPermissionSettings();
                }
            }
        });
        builder.show();
    }

    /**
     * Opens a permissions screen for this app. It first tries two vendor security apps by launch
     * intent, then three vendor permission-editor intents in turn, each inside a catch so a
     * missing activity falls through to the next. The last fallback is the standard
     * application-details settings page.
     */
    private void gotoPermissionSettings() {
        //转到权限设置页面
        try {
            // A null launch intent means the package is not installed, so the next candidate is
            // tried.
            Intent appIntent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
            if (appIntent != null) {
                //vivo
                context.startActivity(appIntent);
                return;
            }

            appIntent = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
            if (appIntent != null) {
                //oppo
                context.startActivity(appIntent);
                return;
            }

            // Explicit component intents throw if the target activity does not exist, which is
            // what drives the nested catch chain below.
            appIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            appIntent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
            appIntent.putExtra("extra_pkgname", context.getPackageName());
            try {
                //小米
                context.startActivity(appIntent);
            } catch (Exception e1) {
                appIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                appIntent.addCategory(Intent.CATEGORY_DEFAULT);
                appIntent.putExtra("packageName", context.getPackageName());
                try {
                    //魅族
                    context.startActivity(appIntent);
                } catch (Exception e2) {
                    //华为
                    appIntent = new Intent();
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appIntent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
                    try {
                        context.startActivity(appIntent);
                    } catch (Exception e3) {
                        //其他
                        appIntent = new Intent();
                        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // From API 9, the standard app-details action with a package URI is used;
                        // the older branch targets the legacy settings class.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            appIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            appIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            appIntent.setAction(Intent.ACTION_VIEW);
                            appIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            appIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                        }
                        context.startActivity(appIntent);
                    }
                }
            }
        } catch (Exception e) {
            // A failure in the first launch attempts or in the final fallback is only printed, so
            // the user stays on this screen with no further prompt.
            e.printStackTrace();
        }
    }

    /**
     * Copies the downloaded file into a download folder on external storage and opens the system
     * installer on the copy. Every failure is only logged. isInstallApp is cleared first so later
     * permission callbacks go back to the startup flow.
     */
    public void onInstallApp() {
        isInstallApp = false;
        // The target folder is under external storage, which is why the storage permission is
        // checked on API 24+ before this runs.
        String savePath = Environment.getExternalStorageDirectory() + "/shentu/Download/";
        if (FileUtil.createDir(savePath) == null) {
            Tools.log("app dir create failure");
        } else {
            // Example: savePath plus an appFileName of game.apk gives
            // <external>/shentu/Download/game.apk.
            String filePathName = savePath + appFileName;
            boolean result = FileUtil.saveFile(appFile, filePathName);
            if (result) {
                File file = new File(filePathName);
                if (file.exists()) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Tools.log("install app use FileProvider");
                            // The authority is the package name plus ".provider"; it must match
                            // the provider declared in the manifest, or getUriForFile throws and
                            // the exception is only logged.
                            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            Tools.log("install app not use FileProvider");
                            uri = Uri.fromFile(file);
                        }
                        // The APK MIME type makes the system route the intent to the package
                        // installer.
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        startActivity(intent);
                    } catch (Exception e) {
                        Tools.printExceptionInfo(e);
                    }
                } else {
                    Tools.log("app file not exist");
                }
            } else {
                Tools.log("app file save failure");
            }
        }
    }

    /**
     * Install-path permission check: it installs at once if the permission is granted, otherwise
     * it requests it with code 1, and the result comes back through onRequestPermissionsResult
     * with isInstallApp still set.
     */
    public void checkPermissions(String permission) {
        // 检查权限是否已获取
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            onInstallApp();
        } else { //权限没有通过
            // requestPermissions is an API 23 method, and installApp reaches this only on API 24+.
            requestPermissions(new String[]{permission}, 1);
        }
    }

    /**
     * Entry point for installing a downloaded APK. It stores the file and name for onInstallApp
     * and sets isInstallApp so permission callbacks are routed to the install.
     */
    public void installApp(File apkFile, String apkFileName) {
        appFile = apkFile;
        appFileName = apkFileName;
        isInstallApp = true;
        // 7.0以前直接安装,不请求存储权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below API 24 the install runs immediately with no storage-permission request.
            onInstallApp();
        } else {
            checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Undoes the two long-lived registrations made during startup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference to the destroyed activity and deliver
        // events to it.
        EventBus.getDefault().unregister(this);
        // The timer is null if startup never reached finishRequestPermission.
        if (timer != null) timer.cancel();
    }

    /**
     * Exits the app only on a second press within 2000 ms; a single press never closes the screen.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Example: a first press at t=10000 stores 10000; a press at 11500 (diff 1500) exits. A
        // press at 12500 (diff 2500) clears the time here and is stored as a new first press.
        if (currentTime - clickBackTime > 2000) clickBackTime = 0;
        if (clickBackTime == 0) {
            clickBackTime = currentTime;
        } else {
            // Reached only when the gap is exactly 2000 ms, because larger gaps were cleared
            // above; in that case the pending press is dropped.
            if (currentTime - clickBackTime < 2000) {
                MainApplication.getInstance().exitApp();
            } else {
                clickBackTime = 0;
            }
        }
    }

    /**
     * Activity.onTouchEvent receives only touches no view consumed; each ACTION_DOWN is fanned out
     * to every registered listener, and the return value is still the superclass result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (STTouchListener stTouchListener : stTouchListeners) {
                stTouchListener.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Main game activity on top of the Unity player. onCreate keeps the screen on and tags crash
 * reports with the channel. It registers the battery and WeChat broadcast receivers, which
 * onDestroy unregisters. It initialises PlatformSDK before the risk monitor. The navigation bar is
 * kept hidden through a shared Handler, a UI-visibility listener, and the focus and resume hooks.
 * Payment results from the ReceivePayResult callback and from onActivityResult are only logged. A
 * single-permission request flow keeps the caller's PermissionInterface in fields until
 * onRequestPermissionsResult settles it, and can re-ask through a dialog.
 */
package com.zalvidor.shentu.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.misarel.everisk.core.RiskStubAPI;
import com.selreria.shentu3d.CustomUnityPlayerActivity;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.tencent.bugly.crashreport.CrashReport;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.WechatDelegate;
import com.zalvidor.shentu.broadcastReceiver.BatteryReceiver;
import com.zalvidor.shentu.db.ServerList;
import com.zalvidor.shentu.sdk.misarel.MisarelDelegate;
import com.zalvidor.shentu.stinterface.PermissionInterface;
import com.zalvidor.shentu.util.Tools;

public class AppActivity extends CustomUnityPlayerActivity implements ReceivePayResult, ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    private static AppActivity activity;
    /**
     * Static, so a new onCreate replaces the Handler used by every listener that posts
     * mHideRunnable.
     */
    private static Handler sHandler;
    private boolean showPermissionDialog=false;
    private String permissionString;//权限名称
    private String permissionTip;
    private PermissionInterface permissionInterface;
    private BatteryReceiver batteryReceiver;
    private WechatDelegate wechat;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Tools.log("AppActivity create");

        //禁止锁屏
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

        // The crash-report channel comes from the ServerList value under "m_AgentID".
        CrashReport.setAppChannel(this,ServerList.getInstance().getMapValue("m_AgentID"));
        MainApplication.getInstance().setLoadSo(true);

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // Paired with the unregisterReceiver call in onDestroy; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        this.registerReceiver(batteryReceiver, filter);

        activity = this;
        sHandler = new Handler();
        // Posting defers the first hide until the message queue runs it, after onCreate has
        // returned.
        sHandler.post(mHideRunnable);
        UIChangeListener();

        // PlatformSDK is initialised before the risk monitor. MisarelCallBack reports go to
        // PlatformSDK.
        PlatformSDK.init(this);

        MainApplication.getInstance().addActivity(this);

        // 获取加固堆栈信息
        RiskStubAPI.getFuncStackInfo();
        // 初始化梆梆云监测
		MisarelDelegate.getInstance().init(this);

        // WechatDelegate receives all three actions through one receiver, unregistered in
        // onDestroy.
        IntentFilter filterWechat = new IntentFilter();
        filterWechat.addAction("com.zalvidor.shentu.wechat.auth");
        filterWechat.addAction("com.zalvidor.shentu.wechat.share");
        filterWechat.addAction("com.zalvidor.shentu.wechat.pay");
        
        wechat = new WechatDelegate();
        this.registerReceiver(wechat, filterWechat);
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(wechat);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bars shown while the activity was paused are hidden again on return.
        hideNavigationBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideNavigationBar();
        }
    };

    public void UIChangeListener() {
        // Any change in system UI visibility, such as the user swiping the bars in, reposts the
        // hide, so the bars do not stay visible.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                sHandler.post(mHideRunnable);
            }
        });
    }

    public void hideNavigationBar() {
        int visibility;
        // From KITKAT (API 19) the immersive-sticky layout is used; older devices also get
        // LOW_PROFILE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            visibility = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skips super, so this activity does no default key-down handling; returning false marks
        // the event as not handled.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //activity返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tools.log("onActivityResult requestCode = " + requestCode);
        Tools.log("onActivityResult resultCode = " + resultCode);
        // A null Intent returns early, so super.onActivityResult is not called in that case.
        if( data == null ){
            return;
        }

        String msg = "";
        Bundle bundle = data.getExtras();
        String result = bundle != null ? bundle.getString("resultCode") : null;
        // Matching ignores case, so "SUCCESS" counts as paid; a missing extra, an empty value or
        // any other text is logged as not paid.
        if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
            msg = "wechat pay success";
			Tools.log(msg);
        } else {
            msg = "wechat not pay";
			Tools.log(msg);
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    //支付渠道返回结果

    /**
     * 支付控件返回支付结果
     *
     * @param responseParams 支付结果参数
     */
    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        // The result is only turned into a log line: "00" success, "02" cancelled, "01" failure
        // with error code and message, "03" unknown with message, anything else logged raw.
        String respCode = responseParams.respCode;//交易响应应答码
        String errorCode = responseParams.errorCode;//错误码，交易失败时有值，说明失败原因
        String respMsg = responseParams.respMsg;


        StringBuilder stringBuilder = new StringBuilder();
        if (respCode.equals("00")) {//成功
            stringBuilder.append("交易状态:成功");
        } else if (respCode.equals("02")) {//取消
            stringBuilder.append("交易状态:取消");

        } else if (respCode.equals("01")) {//失败
            stringBuilder.append("交易状态:失败");
            stringBuilder.append("\n");
            stringBuilder.append("错误码:");
            stringBuilder.append(errorCode);
            stringBuilder.append("原因:"+respMsg);
        } else if (respCode.equals("03")) {
            stringBuilder.append("交易状态:未知");
            stringBuilder.append("\n");
            stringBuilder.append("原因:"+respMsg);
        } else {
            stringBuilder.append("respCode=").append(respCode).append("\n");
            stringBuilder.append("respMsg=").append(respMsg);
        }

        Tools.log(stringBuilder.toString());
    }

    /**
     * 检查权限
     */
    private boolean checkPermission(String permission){
        // Before M (API 23) permissions are granted at install time, so every check passes.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }else{
            if(checkSelfPermission(permission)!= PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    /**
     * 请求权限
     */
    public void requestPermission(String permission, PermissionInterface permissionInterface, boolean showDialog,String permissionTip){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            permissionInterface.requestPermissionResult(true);
            return;
        }
        if(checkPermission(permission)){
            permissionInterface.requestPermissionResult(true);
            return;
        }
        // Only one request can be pending: a second call overwrites these fields before the first
        // result arrives.
        this.permissionInterface = permissionInterface;
        this.showPermissionDialog = showDialog;
        this.permissionString = permission;
        this.permissionTip = permissionTip;
        // Request code 1 is not checked when the result comes back.
        requestPermissions(new String[]{permission}, 1);
    }

    /**
     * 请求权限
     */
    public void requestPermission(String permission){
        // Used by the dialog to ask again; it leaves the stored callback and fields as they are,
        // so the original PermissionInterface still gets the outcome.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return;
        }
        if(checkPermission(permission)){
            return;
        }
        requestPermissions(new String[]{permission}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        // Results are handled only while a callback is pending, and for any request code.
        if(permissionInterface!=null){
            // A request that was interrupted delivers empty arrays; that case and a length
            // mismatch report false but leave the callback stored.
            if(permission.length==grantResults.length&&grantResults.length>0){
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission[i])) {
                            // Denied for good: asking again would be denied at once, so the caller
                            // is told false.
                            permissionInterface.requestPermissionResult(false);
                            permissionInterface = null;
                        } else {
                            // Denied but still askable: the dialog's button calls
                            // requestPermission again, and the callback stays pending until the
                            // next result.
                            showPermissionDialog("请开启权限",0);
                        }
                    } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // Granting clears the stored request so a later call starts fresh.
                        showPermissionDialog = false;
                        permissionString = "";
                        permissionTip = "";
                        permissionInterface.requestPermissionResult(true);
                        permissionInterface = null;
                    }
                }
            }else{
                permissionInterface.requestPermissionResult(false);
            }

        }
    }

    /**
     * The content and type arguments do not change the text; every dialog shows the stored
     * permissionTip. Dismissing it without pressing the button does not ask again, so the callback
     * stays pending.
     */
    private void showPermissionDialog(String content,int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限申请");
        switch (type){

            default:
                builder.setMessage(this.permissionTip);
                break;
        }
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission(permissionString);
            }
        });
        builder.show();
    }

    public AppActivity getContext(){
        return this;
    }
}

/*
 * Contact dialog that shows the qq, wx and mainurl values from OEMServerList, with a close button
 * and one action button for each value. The qq button opens a chat through an mqqwpa link. The
 * other two pass their value to PlatformSDK.setPasteboardText. Each action first checks its value;
 * when the value is missing or invalid, a toast is shown through MainActivity instead. Toasts and
 * links go through MainApplication's current activity, not the dialog's own context.
 */
package com.zalvidor.shentu.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.util.Tools;

public class ServiceCenterDialog extends BaseDialog implements View.OnClickListener {

    public ServiceCenterDialog(Context context) {
        super(context, R.style.DialogNoTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike most dialogs here, inflation uses getContext(), the theme-wrapped context, rather
        // than mContext.
        setContentView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.st_dialog_service_center, null));

        TextView tvQQ = (TextView) findViewById(R.id.TextQQ);
        // The values are read once when the view is created, so later changes in OEMServerList do
        // not reach a dialog that is already built.
        tvQQ.setText(OEMServerList.getInstance().getMapInfo("qq"));
        TextView tvWechat = (TextView) findViewById(R.id.TextWechat);
        tvWechat.setText(OEMServerList.getInstance().getMapInfo("wx"));
        TextView tvWebsite = (TextView) findViewById(R.id.TextWebsite);
        tvWebsite.setText(OEMServerList.getInstance().getMapInfo("mainurl"));

        Button btnCancel = (Button) findViewById(R.id.BtnCloseContactUs);
        btnCancel.setOnClickListener(this);
        Button btnAddQQ = (Button) findViewById(R.id.BtnAddQQ);
        btnAddQQ.setOnClickListener(this);
        Button btnCopyWebsite = (Button) findViewById(R.id.BtnCopyWebsite);
        btnCopyWebsite.setOnClickListener(this);
        Button btnCopyWx = (Button) findViewById(R.id.BtnCopyWx);
        btnCopyWx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.BtnCloseContactUs) {
            // Closing goes through BaseDialog.dismiss, so nothing happens if the owning activity
            // is finishing.
            this.dismiss();
        }
        // 添加QQ
        else if (vId == R.id.BtnAddQQ) {
            String qq = OEMServerList.getInstance().getMapInfo("qq");
            // Rejects null, empty or non-numeric values before the number is appended to the link.
            if (qq == null || qq.isEmpty()|| !Tools.isNumeric(qq)) {
                Activity activity = MainApplication.getInstance().getCurrentActivity();
                // Toasts are shown only when the current activity is a MainActivity; otherwise the
                // failure is silent.
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity)activity).showToast("QQ格式不对");
                }
                return;
            }
            try {
                Activity activity = MainApplication.getInstance().getCurrentActivity();
                if (activity != null) {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin="
                            + OEMServerList.getInstance().getMapInfo("qq");
                    // startActivity throws ActivityNotFoundException when nothing handles the
                    // scheme, and the catch below turns that into a toast.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } catch (Exception e) {
                e.printStackTrace();

                Activity activity = MainApplication.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity)activity).showToast("您还未安装QQ哦");
                }
            }
        }
        // 复制网址
        else if (vId == R.id.BtnCopyWebsite) {
            // Only null or empty values are rejected; the address itself is not checked.
            String url = OEMServerList.getInstance().getMapInfo("mainurl");
            if (url == null || url.isEmpty()) {
                Activity activity = MainApplication.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity)activity).showToast("网站地址为空");
                }
                return;
            }

            PlatformSDK.setPasteboardText(MainApplication.getInstance().getCurrentActivity(), url);
        }
        // 复制微信公众号
        else if (vId == R.id.BtnCopyWx) {
            String strWxNO = OEMServerList.getInstance().getMapInfo("wx");
            if (strWxNO == null || strWxNO.isEmpty()) {
                Activity activity = MainApplication.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity)activity).showToast("没有微信公众号");
                }
                return;
            }

            PlatformSDK.setPasteboardText(MainApplication.getInstance().getCurrentActivity(), strWxNO);
        }
    }

    public void setDialogWindowAttr() {
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}

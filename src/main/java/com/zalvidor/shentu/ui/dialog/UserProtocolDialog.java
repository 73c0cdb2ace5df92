/*
 * Dialog that shows the user agreement as HTML text from Config, with accept and close buttons.
 * Unlike the other dialogs here, its views are inflated and bound in the constructor, so
 * setContent and setTitle work before show. Accepting stores the flag in SharedPreference,
 * dismisses the dialog and tells MainActivity to close the protocol. Closing asks MainActivity for
 * an OK_EXIT alert and then dismisses. If the flag is already stored when the dialog is built, the
 * close button is hidden and the accept button relabelled, so the dialog only acknowledges.
 */
package com.zalvidor.shentu.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.ui.activity.MainActivity;

public class UserProtocolDialog extends BaseDialog implements View.OnClickListener {
    private TextView tvTitle = null;
    private TextView tvContent = null;

    public UserProtocolDialog(Context context) {
        super(context, R.style.DialogNoTitle);

        setContentView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.st_dialog_userprotocol, null));

        tvContent = (TextView) findViewById(R.id.TextUserAgreement);
        tvTitle =  (TextView) findViewById(R.id.TvProtocolTitle);
        setContent(Config.getInstance().getUserProtocol());
        Button btnAccept = (Button) findViewById(R.id.BtnAcceptUserProtocol);
        btnAccept.setOnClickListener(this);
        Button btnClose = (Button) findViewById(R.id.BtnCloseProtocol);
        btnClose.setOnClickListener(this);
        Activity activity = MainApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            // The stored flag is checked only when an activity is current; with no activity, both
            // buttons keep their layout defaults.
            if (SharedPreference.getInstance().getAccptUserProtocol(activity)) {
                //已经同意了
                btnClose.setVisibility(View.INVISIBLE);
                btnAccept.setText("确定");
            }
        }
    }

    public void setContent(String content) {
        if (tvContent != null) {
            // The content is parsed as HTML, so tags in the stored protocol text become styling
            // rather than showing as text.
            tvContent.setText(Html.fromHtml(content));
        }
    }

    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(Html.fromHtml(title));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setDialogWindowAttr() {
        getWindow().setBackgroundDrawable(getBitMap(R.drawable.image55));
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.BtnAcceptUserProtocol) {
            Activity activity = MainApplication.getInstance().getCurrentActivity();
            SharedPreference.getInstance().setAcceptUserProtocol(activity, true);
            this.dismiss();

            Activity mainActivity = MainApplication.getInstance().getCurrentActivity();
            if (mainActivity != null && mainActivity instanceof MainActivity) {
                ((MainActivity)mainActivity).closeUserProtocol();
            }
        }

        else if (vId == R.id.BtnCloseProtocol) {
            // This dialog only raises the OK_EXIT alert; what happens on refusal is left to the
            // handler of that alert.
            Activity mainActivity = MainApplication.getInstance().getCurrentActivity();
            if (mainActivity != null && mainActivity instanceof MainActivity) {
                ((MainActivity)mainActivity).showAlertDialog(Constants.AlertDialogType.OK_EXIT, "您确定要拒绝用户协议吗? 拒绝后将直接退出客户端, 无法进入游戏哦");
            }
            this.dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}

/*
 * Two-button confirmation dialog whose buttons report back to DialogManager. The caller sets the
 * message, optional button labels and an AlertDialogType. A click hides the dialog and passes that
 * type to the manager's cancel or OK handler, so the manager can tell which prompt was answered.
 * Views are looked up by resource name through UIUtil and sized from fixed design values.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selreria.base.util.UIUtil;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.manager.DialogManager;

public class CustomAlertDialog extends BaseDialog implements View.OnClickListener {

    private TextView tvContent = null;

    /**
     * Tag handed to DialogManager on either click; it stays NULL until setAlertType is called.
     */
    private Constants.AlertDialogType mAlertType = Constants.AlertDialogType.NULL;

    public CustomAlertDialog(Context context) {
        super(context, UIUtil.getStyleId(context, "DialogCustom"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(UIUtil
                .getLayoutId(getContext(), "st_dialog_custom_alert"), null));

        RelativeLayout rlMain = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RlMain"));
        // The sizes are fixed design values passed to UIUtil; the download dialogs use the same
        // 588 by 364 panel.
        UIUtil.setVisibleSize(rlMain, 588.0, 364.0);

        RelativeLayout rlTop = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RlTop"));
        UIUtil.setVisibleHeight(rlTop, 54.0);

        tvContent = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvContent"));
        UIUtil.setTextSize(tvContent, 24);

        Button btnCancel = (Button) findViewById(UIUtil.getViewId(getContext(), "BtnCancel"));
        btnCancel.setOnClickListener(this);
        UIUtil.setButtonTextSize(btnCancel, 24);

        Button btnOk = (Button) findViewById(UIUtil.getViewId(getContext(), "BtnOk"));
        btnOk.setOnClickListener(this);
        UIUtil.setButtonTextSize(btnOk, 24);
    }

    /**
     * Looks the buttons up again instead of keeping fields, so it must be called after onCreate
     * has set the content view; before that findViewById finds nothing.
     */
    public void setOkAndCancelBtnText(String strOk, String strCancel) {
        Button btnOk = (Button) findViewById(UIUtil.getViewId(getContext(), "BtnOk"));
        btnOk.setText(strOk);
        Button btnCancel = (Button) findViewById(UIUtil.getViewId(getContext(), "BtnCancel"));
        btnCancel.setText(strCancel);
    }

    /**
     * tvContent is found only in onCreate, which runs on the first show, so text set before then
     * is dropped.
     */
    public void setContent(String content) {
        if (tvContent != null) {
            tvContent.setText(content);
        }
    }

    public void setAlertType(Constants.AlertDialogType type) {
        mAlertType = type;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == UIUtil.getViewId(getContext(), "BtnCancel")) {
            // Uses hide rather than dismiss, so the window stays attached and the same instance
            // can be shown again with new content.
            this.hide();
            DialogManager.getInstance().clickAlertDialogCancel(mAlertType);
        }

        else if (vId == UIUtil.getViewId(getContext(), "BtnOk")) {
            this.hide();
            DialogManager.getInstance().clickAlertDialogOK(mAlertType);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setDialogWindowAttr() {
    }
}

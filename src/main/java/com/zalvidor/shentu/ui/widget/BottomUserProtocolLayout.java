/*
 * Inflates the layout named st_protocol_and_private into itself and wires three children it finds
 * by name at runtime. Two text links each open a UserProtocolDialog filled with text from Config,
 * and a check box saves its state through SharedPreference. A child missing from the layout is
 * skipped rather than causing a failure.
 */
package com.zalvidor.shentu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selreria.base.util.UIUtil;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;

public class BottomUserProtocolLayout extends LinearLayout {

    public BottomUserProtocolLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated children directly, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(UIUtil.getLayoutId(context, "st_protocol_and_private"), this);
        TextView tvProtocol = (TextView) findViewById(UIUtil.getViewId(context, "TvUserProtocol"));
        if( tvProtocol != null ) {
            // The value 24 is handed to UIUtil.setTextSize, and its unit is whatever that helper
            // uses.
            UIUtil.setTextSize(tvProtocol, 24);
            tvProtocol.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on each tap, and its text is read from Config at that
                    // moment.
                    UserProtocolDialog dialogView = new UserProtocolDialog(getContext());
                    dialogView.setTitle("用户服务协议");
                    dialogView.setContent(Config.getInstance().getUserProtocol());
                    dialogView.setDialogWindowAttr();
                    dialogView.show();
                }
            });
        }
        TextView tvPrivate = (TextView) findViewById(UIUtil.getViewId(context, "TvPrivate"));
        if( tvPrivate != null ) {
            UIUtil.setTextSize(tvPrivate, 24);
            tvPrivate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These are the same steps as the agreement link, titled as the privacy policy
                    // and filled from getPrivacy().
                    UserProtocolDialog dialogView = new UserProtocolDialog(getContext());
                    dialogView.setTitle("隐私政策");
                    dialogView.setContent(Config.getInstance().getPrivacy());
                    dialogView.setDialogWindowAttr();
                    dialogView.show();
                }
            });
        }
        CheckBox cbProtocol = (CheckBox) findViewById(UIUtil.getViewId(getContext(), "CbUserProtocol"));
        if(cbProtocol != null) {
            cbProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every toggle, on or off, is saved at once. The activity passed is the
                    // application's current activity, not this view's context.
                    SharedPreference.getInstance().setAcceptUserProtocol(MainApplication.getInstance().getCurrentActivity(),
                            isChecked);
                }
            });
        }

    }
}

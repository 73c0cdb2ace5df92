/*
 * Download progress dialog with a single bar. setTitle changes the heading. setProcess shows a
 * percentage, clips the bar image to that fraction and slides a glow image to the edge of the
 * fill. The bar's drawable must be a ClipDrawable, whose level runs from 0 to 10000, so a percent
 * is multiplied by 100. onCreate must have run, on the first show, before progress updates reach
 * the views.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selreria.base.util.UIUtil;

public class DownloadApkDialog extends BaseDialog {

    private TextView tvTitle = null;
    private TextView tvProcess = null;
    private ImageView ivProgressBar = null;
    private ImageView ivGlow = null;

    public DownloadApkDialog(Context context) {
        super(context, UIUtil.getStyleId(context, "DialogCustom"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(UIUtil
                .getLayoutId(getContext(), "st_dialog_download_apk"), null));

        RelativeLayout rlMain = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RlMain"));
        UIUtil.setVisibleSize(rlMain, 588.0, 364.0);

        RelativeLayout rlCenter = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RlCenter"));
        UIUtil.setVisibleWidth(rlCenter, 502.0);

        this.tvTitle = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvTitle1"));
        UIUtil.setTextSize(this.tvTitle, 24);

        TextView tvTitle2 = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvTitle2"));
        UIUtil.setTextSize(tvTitle2, 24);

        this.tvProcess = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvProcess"));
        UIUtil.setTextSize(this.tvProcess, 24);

        this.ivProgressBar = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvProgressBar"));
        UIUtil.setVisibleSize(this.ivProgressBar, 502.0, 20.0);

        this.ivGlow = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvGlow"));
        UIUtil.setVisibleSize(this.ivGlow, 20.0, 52.0);

        ClipDrawable d = (ClipDrawable) this.ivProgressBar.getDrawable();
        // The bar starts empty and grows only through setProcess.
        d.setLevel(0);

        ImageView ivProcessBg = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvProcessBg"));
        UIUtil.setVisibleSize(ivProcessBg, 502.0, 24.0);
    }

    public void setTitle(String title) {
        if (this.tvTitle != null) {
            this.tvTitle.setText(title);
        }
    }

    public void setProcess(int process) {
        if (this.tvProcess != null) {
            // The text shows the raw value even outside 0 to 100; only the clip level is limited
            // to that range.
            this.tvProcess.setText(String.valueOf(process) + "%");

            if (process >= 0 && process <= 100) {
                ClipDrawable d = (ClipDrawable) this.ivProgressBar.getDrawable();
                // For example, 45 gives level 4500, which shows 45% of the bar.
                d.setLevel(process * 100);
            }
        }

        setPos(ivProgressBar, ivGlow, process);
    }

    private void setPos(ImageView ivBar, ImageView ivGlow , int process) {
        if (ivBar == null || ivGlow == null) {
            return;
        }

        // Before the first layout pass the measured widths are zero and no position can be
        // computed, so the glow stays hidden.
        if (ivBar.getMeasuredWidth() == 0 || ivGlow.getMeasuredWidth() == 0) {
            ivGlow.setVisibility(View.INVISIBLE);
            return;
        }

        // The glow shows only for values strictly between 0 and 100.
        if (process > 0 && process < 100) {
            ivGlow.setVisibility(View.VISIBLE);

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) ivGlow.getLayoutParams();
            // Centres the glow on the edge of the fill: with a 502 px bar, a 20 px glow and 50%,
            // the margin is 50*502/100 - 10 = 241. Multiplying before dividing keeps integer
            // precision.
            marginParams.leftMargin = process * ivBar.getMeasuredWidth() / 100 - ivGlow.getMeasuredWidth() / 2;
            ivGlow.setLayoutParams(marginParams);
        }

        else {
            ivGlow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setDialogWindowAttr() {
    }
}

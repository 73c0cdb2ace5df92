/*
 * Download progress dialog with two rows. Each row has two title texts, a percentage text, a
 * clipped bar image and a glow image. update writes all six values at once and, for each row,
 * repeats the steps of the single-bar download dialog: clip level from the percent, then glow
 * position from measured widths. The background bars are set fully visible once in onCreate. All
 * view fields are filled in onCreate, so update must not be called before the first show.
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

public class DownloadDialog extends BaseDialog {

    /**
     * Row one uses titles 1 and 2, progress 1, bar 1 and glow 1; row two uses titles 3 and 4 and
     * the second progress text, bar and glow.
     */
    private TextView tvTitle1, tvTitle2, tvTitle3, tvTitle4;
    private TextView tvProgress1, tvProgress2;
    private ImageView ivProgressBar1, ivProgressBar2;
    private ImageView ivGlow1, ivGlow2;

    public DownloadDialog(Context context) {
        super(context, UIUtil.getStyleId(context, "DialogCustom"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(UIUtil
                .getLayoutId(getContext(), "st_dialog_download"), null));

        RelativeLayout rlMain = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RlMain"));
        UIUtil.setVisibleSize(rlMain, 588.0, 364.0);

        RelativeLayout rlCenter = (RelativeLayout) findViewById(UIUtil.getViewId(getContext(), "RlCenter"));
        UIUtil.setVisibleWidth(rlCenter, 502.0);

        this.tvTitle1 = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvTitle1"));
        UIUtil.setTextSize(this.tvTitle1, 24);
        this.tvTitle2 = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvTitle2"));
        UIUtil.setTextSize(this.tvTitle2, 24);
        this.tvTitle3 = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvTitle3"));
        UIUtil.setTextSize(this.tvTitle3, 24);
        this.tvTitle4 = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvTitle4"));
        UIUtil.setTextSize(this.tvTitle4, 24);

        this.tvProgress1 = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvProcess1"));
        UIUtil.setTextSize(this.tvProgress1, 24);
        this.tvProgress2 = (TextView) findViewById(UIUtil.getViewId(getContext(), "TvProcess2"));
        UIUtil.setTextSize(this.tvProgress2, 24);

        this.ivProgressBar1 = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvProgressBar1"));
        UIUtil.setVisibleSize(this.ivProgressBar1, 502.0, 20.0);
        this.ivProgressBar2 = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvProgressBar2"));
        UIUtil.setVisibleSize(this.ivProgressBar2, 502.0, 20.0);

        this.ivGlow1 = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvGlow1"));
        UIUtil.setVisibleSize(this.ivGlow1, 20.0, 52.0);
        this.ivGlow2 = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvGlow2"));
        UIUtil.setVisibleSize(this.ivGlow2, 20.0, 52.0);

        ImageView ivProcessBg1 = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvProcessBg1"));
        UIUtil.setVisibleSize(ivProcessBg1, 502.0, 20.0);
        ClipDrawable d1 = (ClipDrawable) ivProcessBg1.getDrawable();
        // Level 10000 is the ClipDrawable maximum, so each background track is drawn in full while
        // only the progress bars are clipped.
        d1.setLevel(10000);

        ImageView ivProcessBg2 = (ImageView) findViewById(UIUtil.getViewId(getContext(), "IvProcessBg2"));
        UIUtil.setVisibleSize(ivProcessBg2, 502.0, 20.0);
        ClipDrawable d2 = (ClipDrawable) ivProcessBg2.getDrawable();
        d2.setLevel(10000);
    }

    /**
     * Parameter order is row one's two titles and percent, then row two's two titles and percent.
     */
    public void update(String title1, String title2, int process1, String title3,
                       String title4, int process2) {
        this.tvTitle1.setText(title1);
        this.tvTitle2.setText(title2);
        this.tvTitle3.setText(title3);
        this.tvTitle4.setText(title4);

        // The percent text is shown unchecked, so -1 prints -1%; only the bar level below is
        // range-checked.
        this.tvProgress1.setText(process1 + "%");
        this.tvProgress2.setText(process2 + "%");

        if (process1 >= 0 && process1 <= 100) {
            ClipDrawable d1 = (ClipDrawable) this.ivProgressBar1.getDrawable();
            // Percent to clip level: 73 becomes 7300 of 10000.
            d1.setLevel(process1 * 100);
        }

        if (process2 >= 0 && process2 <= 100) {
            ClipDrawable d2 = (ClipDrawable) this.ivProgressBar2.getDrawable();
            d2.setLevel(process2 * 100);
        }

        // Glow positions use the widths measured at the last layout, so a call made before layout
        // hides both glows.
        setPos(ivProgressBar1, ivGlow1, process1);
        setPos(ivProgressBar2, ivGlow2, process2);
    }

    private void setPos(ImageView ivBar, ImageView ivGlow , int process) {
        if (ivBar == null || ivGlow == null) {
            return;
        }

        // Zero widths mean the views are not yet measured; hiding the glow avoids placing it at a
        // wrong offset.
        if (ivBar.getMeasuredWidth() == 0 || ivGlow.getMeasuredWidth() == 0) {
            ivGlow.setVisibility(View.INVISIBLE);
            return;
        }

        // Only values strictly between 0 and 100 show the glow; 0, 100 and out-of-range values
        // hide it.
        if (process > 0 && process < 100) {
            ivGlow.setVisibility(View.VISIBLE);

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) ivGlow.getLayoutParams();
            // The glow centre sits on the edge of the fill: 25% of a 400 px bar with a 20 px glow
            // gives 25*400/100 - 10 = 90 px.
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

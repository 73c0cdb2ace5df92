/*
 * Binds the base adapter's titles into a layout found by name through UIUtil, using a text size
 * and background height fixed at construction. The row at selectItemIndex takes the chosen
 * background and title colour, and every other row takes the normal pair. An empty colour string
 * falls back to the colours the layout defines.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selreria.base.util.UIUtil;

public class CommonListViewAdapter extends STBaseAdapter {

    private int bgResource;
    private int chooseBgResource;
    private String titleColor;
    private String chooseTitleColor;
    private int titleSize;
    private int bgHeight;
    private ColorStateList layoutTitleColor;

    /**
     * Colour strings must not be null, since getView calls isEmpty on them. Non-empty ones are
     * parsed by Color.parseColor, so for example "#3366CC" works, and an unknown form throws
     * IllegalArgumentException when a row binds.
     */
    public CommonListViewAdapter(Context context, int bgResource, int chooseBgResource, String titleColor, String chooseTitleColor, int titleSize, int bgHeight) {
        this.bgResource = bgResource;
        this.chooseBgResource = chooseBgResource;
        this.titleColor = titleColor;
        this.chooseTitleColor = chooseTitleColor;
        this.titleSize = titleSize;
        this.bgHeight = bgHeight;
        super.init(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ListItemView listItemView = null;
        if (view == null){

            view = LayoutInflater.from(context).inflate(UIUtil.getLayoutId(context,"st_list_view_server_list"), null);
            listItemView = new ListItemView();
            listItemView.tvTitle = (TextView) view.findViewById(UIUtil.getViewId(context,"TextTitle"));
            listItemView.ivBg = (ImageView) view.findViewById(UIUtil.getViewId(context,"IVBg"));

            UIUtil.setTextSize(listItemView.tvTitle, titleSize);
            UIUtil.setVisibleHeight(listItemView.ivBg, bgHeight);
            // Taken right after inflation and before any colour is set, so it is the layout
            // default. Later inflations replace it with the same value.
            layoutTitleColor = listItemView.tvTitle.getTextColors();

            view.setTag(listItemView);
        }else{
            listItemView = (ListItemView) view.getTag();
        }

        String title = list.get(position).getTitle();
        listItemView.tvTitle.setText(title);

        // Each branch sets both background and colour so a recycled view drops the look of its
        // earlier row.
        if (selectItemIndex == position){
            listItemView.ivBg.setBackgroundResource(chooseBgResource);
            if (!chooseTitleColor.isEmpty()){
                listItemView.tvTitle.setTextColor(Color.parseColor(chooseTitleColor));
            }else{
                listItemView.tvTitle.setTextColor(layoutTitleColor);
            }
        }else{
            listItemView.ivBg.setBackgroundResource(bgResource);
            if (!titleColor.isEmpty()){
                listItemView.tvTitle.setTextColor(Color.parseColor(titleColor));
            }else{
                listItemView.tvTitle.setTextColor(layoutTitleColor);
            }
        }
        return view;
    }
}

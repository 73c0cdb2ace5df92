/*
 * Binds titles from the base adapter's list into a layout looked up by name through UIUtil, with
 * text size and background height fixed at construction. The row at selectItemIndex gets the
 * chosen background and colour, and other rows get the normal pair. An empty colour string keeps
 * the text colour the layout itself defines.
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

public class CommonGridViewAdapter extends STBaseAdapter {

    private int bgResource;
    private int chooseBgResource;
    private String titleColor;
    private String chooseTitleColor;
    private int titleSize;
    private int bgHeight;
    private ColorStateList layoutTitleColor;


    /**
     * Both colour strings must be non-null, since getView calls isEmpty on them. A non-empty value
     * goes to Color.parseColor, so it must be a form such as "#FF8800" or "#80FF8800", or parsing
     * throws IllegalArgumentException.
     */
    public CommonGridViewAdapter(Context context, int bgResource, int chooseBgResource, String titleColor, String chooseTitleColor, int titleSize, int bgHeight) {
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
            // Read right after inflation, before any setTextColor, so it holds the layout's own
            // colours. Each later inflation overwrites it with the same layout value.
            layoutTitleColor = listItemView.tvTitle.getTextColors();
            view.setTag(listItemView);
        }else{
            listItemView = (ListItemView) view.getTag();
        }

        String title = list.get(position).getTitle();
        listItemView.tvTitle.setText(title);

        // Both branches set background and colour because a recycled view keeps the look of the
        // row it showed before.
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

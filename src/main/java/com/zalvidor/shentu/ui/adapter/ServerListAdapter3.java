/*
 * Supplies an adapter view with title cells, each drawn over one of two backgrounds depending on
 * whether its position equals the stored selection index. Titles pass through Tools.StringFilter
 * before being stored, cells are recycled through a holder in each view's tag, and layout, view
 * and drawable ids are looked up by string name through UIUtil.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.UIUtil;

import java.util.ArrayList;

public class ServerListAdapter3 extends BaseAdapter {
    private Context context;

    private ArrayList<ListItem> list;

    /**
     * -1 matches no position; clear() restores it, and the constructor starts at 0.
     */
    private int selectItemIndex = -1;

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are reused after clear().
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView itemView;
        if (convertView == null) {
            // The layout id comes from UIUtil by name, and inflation happens only for a new cell.
            convertView = LayoutInflater.from(context).inflate(UIUtil.getLayoutId(context, "st_grid_view_adapter_style3"), null);

            itemView = new ListItemView();
            itemView.TextTitle = (TextView)convertView.findViewById(UIUtil.getViewId(context, "TextTitle"));
            itemView.ImgBg = (ImageView)convertView.findViewById(UIUtil.getViewId(context, "ImageBg"));

            convertView.setTag(itemView);
        } else {
            itemView = (ListItemView)convertView.getTag();
        }

        String strContent = list.get(position).getTitle();
        itemView.TextTitle.setText(strContent);

        // Both branches set the background, since a recycled cell keeps whatever it showed last.
        if (selectItemIndex == position) {
            UIUtil.setImageViewBackground(context,itemView.ImgBg,UIUtil.getDrawableId(context, "st_image_091"));
        }
        else {
            UIUtil.setImageViewBackground(context,itemView.ImgBg,UIUtil.getDrawableId(context, "st_image_092"));
        }

        return convertView;
    }

    public void setSelectItem(int idx) {
        // Only stored here; cells redraw with it when getView runs again, e.g. after
        // notifyDataSetChanged.
        this.selectItemIndex = idx;
    }

    public void addTitle(String title, boolean isNew, int status, boolean isRecommend) {
        // Titles are kept only after Tools.StringFilter has processed them.
        String strTitle = Tools.StringFilter(title);
        ListItem listItem = new ListItem();
        listItem.setTitle(strTitle);
        list.add(listItem);
    }

    public void clear() {
        selectItemIndex = -1;
        list.clear();
    }

    public ServerListAdapter3(Context context) {
        this.context = context;
        this.selectItemIndex = 0;
        list = new ArrayList<ListItem>();
    }

    private class ListItem {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    private class ListItemView {
        TextView TextTitle;
        ImageView ImgBg;
    }
}

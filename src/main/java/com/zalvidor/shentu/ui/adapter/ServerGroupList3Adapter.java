/*
 * Backs a list widget whose rows show one title over one of two backgrounds, picked by whether the
 * row's position equals the stored selection index. Rows are appended with addTitle and views are
 * recycled through a holder in each view's tag; layout, view and drawable ids are looked up by
 * string name through UIUtil.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.util.UIUtil;

import java.util.ArrayList;

public class ServerGroupList3Adapter extends BaseAdapter {
    private Context context;

    private ArrayList<ListItem> list;

    /**
     * Highlighted row position; -1 matches no row, the state clear() leaves.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView itemView;
        // Only new rows inflate and find their children; recycled ones reuse the holder from their
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate( UIUtil.getLayoutId(context, "st_listview_servergroup"), null);

            itemView = new ListItemView();
            itemView.TextTite = (TextView)convertView.findViewById(UIUtil.getViewId(context, "TextTitle"));
            itemView.ImgBg = (ImageView)convertView.findViewById(UIUtil.getViewId(context, "ImageBg"));

            convertView.setTag(itemView);
        } else {
            itemView = (ListItemView)convertView.getTag();
        }

        String strContent = list.get(position).getTitle();
        itemView.TextTite.setText(strContent);

        // Both branches set a background because a recycled row keeps the previous row's
        // highlight.
        if (selectItemIndex == position) {
            UIUtil.setImageViewBackground(context,itemView.ImgBg,UIUtil.getDrawableId(context, "st_image_087"));
        }
        else {
            UIUtil.setImageViewBackground(context,itemView.ImgBg,UIUtil.getDrawableId(context, "st_image_088"));
        }

        return convertView;
    }

    public void setSelectItem(int idx) {
        // Only records the index; the highlight redraws when getView next runs, e.g. after
        // notifyDataSetChanged.
        selectItemIndex = idx;
    }

    public void addTitle(String title) {
        ListItem listItem = new ListItem();
        listItem.setTitle(title);
        list.add(listItem);
    }

    public void clear() {
        selectItemIndex = -1;
        list.clear();
    }

    public ServerGroupList3Adapter(Context context) {
        this.context = context;
        // Starts at 0, so the first added title is highlighted until setSelectItem changes it.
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
        TextView TextTite;
        ImageView ImgBg;
    }
}

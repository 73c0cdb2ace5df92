/*
 * Backs a list widget with title-only rows, highlighting the one row whose position equals the
 * selection index by giving its image a different background resource. Layout, child views and
 * drawables are bound through generated R constants, and row views are recycled via a holder
 * stored in each view's tag.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.R;

import java.util.ArrayList;

public class ServerGroupListAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<ListItem> mList;

    /**
     * -1 matches no position, so after clear() no row is highlighted.
     */
    private int mSelectItemIndex = -1;

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable across clear and re-add.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView itemView;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_center, null);

            itemView = new ListItemView();
            itemView.TextTite = (TextView)convertView.findViewById(R.id.TextTitle);
            itemView.ImgBg = (ImageView)convertView.findViewById(R.id.ImageBg);

            convertView.setTag(itemView);
        } else {
            // The tag set at inflation carries the cached child views, avoiding repeated
            // findViewById.
            itemView = (ListItemView)convertView.getTag();
        }

        String strContent = mList.get(position).getTitle();
        itemView.TextTite.setText(strContent);

        if (mSelectItemIndex == position) {
            // Set on every bind, selected or not, since recycled views keep their last background.
            itemView.ImgBg.setBackgroundResource(R.drawable.launcher_1851400109);
        }
        else {
            itemView.ImgBg.setBackgroundResource(R.drawable.launcher_1851400108);
        }

        return convertView;
    }

    public void setSelectItem(int idx) {
        this.mSelectItemIndex = idx;
    }

    public void addTitle(String title) {
        ListItem listItem = new ListItem();
        listItem.setTitle(title);
        mList.add(listItem);
    }

    public void clear() {
        mSelectItemIndex = -1;
        mList.clear();
    }

    public ServerGroupListAdapter(Context context) {
        mContext = context;
        // Starts the first row highlighted; callers change it with setSelectItem.
        mSelectItemIndex = 0;
        mList = new ArrayList<ListItem>();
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

/*
 * Turns server entries, each a filtered title, a new flag, a recommend flag and an integer status,
 * into recycled list rows. addTitle appends entries; getView inflates or reuses a row, shows or
 * hides the two badges, and picks one of three status images and a selected or unselected
 * background by comparing the row's position with the selection index. Every image passes through
 * getBitMap, which decodes the raw resource into a new BitmapDrawable each time it is called, so
 * binding a recycled row decodes two images and binding a new row decodes five.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.FileUtil;

import java.io.InputStream;
import java.util.ArrayList;

public class ServerList2Adapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<ListItem> mList;

    /**
     * Highlighted row position; -1, set by clear(), matches no row.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView itemView;
        // New rows inflate the layout, cache the five child views in a holder on the tag and give
        // each badge a starting image; recycled rows skip all of that.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_center3, null);

            itemView = new ListItemView();
            itemView.TextTite = (TextView)convertView.findViewById(R.id.TextTitle);
            itemView.ImgBg = (ImageView)convertView.findViewById(R.id.ImageBg);
            itemView.ImgIsNew = (ImageView)convertView.findViewById(R.id.ImageIsNew);
            itemView.ImgIsNew.setBackground(getBitMap(R.drawable.image02));
            itemView.ImgStatus = (ImageView)convertView.findViewById(R.id.ImageStatus);
            itemView.ImgStatus.setBackground(getBitMap(R.drawable.image03));
            itemView.ImgIsRecommend = (ImageView)convertView.findViewById(R.id.ImageIsRecommand);
            itemView.ImgIsRecommend.setBackground(getBitMap(R.drawable.image01));

            convertView.setTag(itemView);
        } else {
            itemView = (ListItemView)convertView.getTag();
        }

        itemView.TextTite.setText(mList.get(position).getTitle());

        // INVISIBLE keeps the badge's space, so titles line up whether or not a row is flagged.
        if (mList.get(position).getIsNew()) {
            itemView.ImgIsNew.setVisibility(View.VISIBLE);
        }
        else {
            itemView.ImgIsNew.setVisibility(View.INVISIBLE);
        }

        // Status 0 and 1 each get their own image; any other value, such as 2 or -1, falls to
        // image04.
        if (mList.get(position).status == 0) {
            itemView.ImgStatus.setBackground(getBitMap(R.drawable.image03));
        } else if (mList.get(position).status == 1) {
            itemView.ImgStatus.setBackground(getBitMap(R.drawable.image05));
        } else {
            itemView.ImgStatus.setBackground(getBitMap(R.drawable.image04));
        }

        if (mList.get(position).getIsRecommend()) {
            itemView.ImgIsRecommend.setVisibility(View.VISIBLE);
        } else {
            itemView.ImgIsRecommend.setVisibility(View.INVISIBLE);
        }

        // The background is set in both branches because a recycled view keeps the image of the
        // row it last showed.
        if (mSelectItemIndex == position) {
            itemView.TextTite.setTextColor(mContext.getResources().getColor(R.color.colorFont2));
            itemView.ImgBg.setBackground(getBitMap(R.drawable.image32));
        }
        else {
            itemView.TextTite.setTextColor(mContext.getResources().getColor(R.color.colorFont2));
            itemView.ImgBg.setBackground(getBitMap(R.drawable.image31));
        }

        return convertView;
    }

    /**
     * Decodes the raw resource at id with RGB_565, 2 bytes per pixel and no alpha, so a 100x40
     * image needs 8000 bytes instead of the 16000 that ARGB_8888 would take.
     */
    public BitmapDrawable getBitMap(int id){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = mContext.getResources().openRawResource(id);
        Bitmap bitmap;
        try {
            bitmap=BitmapFactory.decodeStream(is,null,opt);
        } finally {
            FileUtil.close(is);
        }
        // Passing the context's Resources lets the drawable take on the screen density.
        return new BitmapDrawable(mContext.getResources(),bitmap);
    }

    public void setSelectItem(int idx) {
        this.mSelectItemIndex = idx;
    }

    public void addTitle(String title, boolean isNew, int status, boolean isRecommend) {
        // Only the output of Tools.StringFilter is stored as the row's title.
        String strTitle = Tools.StringFilter(title);
        ListItem listItem = new ListItem();
        listItem.setTitle(strTitle);
        listItem.setIsNew(isNew);
        listItem.setIsRecommend(isRecommend);
        listItem.setStatus(status);
        mList.add(listItem);
    }

    public void clear() {
        mSelectItemIndex = -1;
        mList.clear();
    }

    public ServerList2Adapter(Context context) {
        mContext = context;
        // Starts with the first row highlighted until setSelectItem or clear change it.
        mSelectItemIndex = 0;
        mList = new ArrayList<ListItem>();
    }

    private class ListItem {
        private String title;
        private boolean isNew;
        private boolean isRecommend;
        private int status;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean getIsNew() {
            return isNew;
        }

        public void setIsNew(boolean isNew) {
            this.isNew = isNew;
        }

        public boolean getIsRecommend() {
            return isRecommend;
        }

        public void setIsRecommend(boolean isRecommend) {
            this.isRecommend = isRecommend;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    private class ListItemView {
        TextView TextTite;
        ImageView ImgBg;
        ImageView ImgIsNew;
        ImageView ImgStatus;
        ImageView ImgIsRecommend;
    }
}

/*
 * Lists titles that pass through Tools.StringFilter before they are stored, and marks one selected
 * row with its own text colour and a background bitmap. getView reads titles back through a
 * recycled tag holder and decodes the background again on every bind. Selection is a plain index
 * set by the constructor, setSelectItem and clear. A change shows only when the list redraws.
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

public class ServerGroupList2Adapter extends BaseAdapter
{

	private Context mContext;
	private ArrayList<ListItem> mList;
	/**
	 * The constructor replaces this -1 with 0, so the first added title is highlighted until
	 * setSelectItem is called. clear sets -1 again, which matches no row.
	 */
	private int mSelectItemIndex = -1;

	public ServerGroupList2Adapter(Context context)
	{
		mContext = context;
		mSelectItemIndex = 0;
		mList = new ArrayList<ListItem>();
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ListItemView view = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_center2, null);
			view = new ListItemView();
			view.TextTite = (TextView) convertView.findViewById(R.id.TextTitle);
			view.ImgBg= (ImageView) convertView.findViewById(R.id.ImageBg);
			convertView.setTag(view);
		}
		else
		{
			view = (ListItemView) convertView.getTag();
		}
		String title = mList.get(position).getTitle();
		view.TextTite.setText(title);
		
		// Both branches set colour and background so a recycled row does not keep its earlier
		// look.
		if( mSelectItemIndex == position )
		{
			view.TextTite.setTextColor(mContext.getResources().getColor(R.color.colorFont2));
			// A new bitmap is decoded on every bind of the selected row, and likewise below for
			// every other row; none is kept between binds.
			view.ImgBg.setBackground(getBitMap(R.drawable.image44));
		}
		else
		{
			view.TextTite.setTextColor(mContext.getResources().getColor(R.color.colorFont7));
			view.ImgBg.setBackground(getBitMap(R.drawable.image42));
			
		}
		
		return convertView;
	}

	public void setSelectItem(int index)
	{
		mSelectItemIndex = index;
	}

	public void addTitle(String title)
	{
		// The stored title is the value Tools.StringFilter returns, not the raw argument.
		String newTitle = Tools.StringFilter(title);
		ListItem item = new ListItem();
        item.setTitle(newTitle);
		mList.add(item);
	}
	
	public void clear()
	{
		mSelectItemIndex = -1;
		mList.clear();
	}

	private class ListItemView
	{
		TextView TextTite;
		ImageView ImgBg;
	}
	private class ListItem
	{
		private String title;
		
		public String getTitle()
		{
			return title;
		}
		public void setTitle(String title)
		{
			this.title = title;
		}
	}
	
	/**
	 * RGB_565 halves memory against ARGB_8888 but drops transparency. The purgeable and
	 * input-shareable flags are ignored on newer Android versions.
	 */
	public BitmapDrawable getBitMap(int id)
	 {
		 BitmapFactory.Options opt = new BitmapFactory.Options();
	     opt.inPreferredConfig = Bitmap.Config.RGB_565;
	     opt.inPurgeable = true;
	     opt.inInputShareable = true;
	     //获取资源图片
	     InputStream is = mContext.getResources().openRawResource(id);
	     Bitmap bmp;
	     try {
	         bmp = BitmapFactory.decodeStream(is, null, opt);
	     } finally {
	         // Closing in finally frees the stream even if decoding throws.
	         FileUtil.close(is);
	     }
         return new BitmapDrawable(mContext.getResources(),bmp);
	  }

}

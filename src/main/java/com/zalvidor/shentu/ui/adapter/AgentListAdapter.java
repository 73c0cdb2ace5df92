/*
 * Holds rows of title, time, description and favourite, new and hot flags, and binds each through
 * a recycled holder into a row with a favourite button and an optional animated badge. A click on
 * the favourite button hands the bound position to the listener set through
 * setOnItemBtnClickListener. The adapter does not flip the flag on the click, so the caller
 * toggles it with changeFavoriteStatus and then redraws. The selected index picks one of two row
 * backgrounds, and -1 picks none.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvidor.shentu.R;

import java.util.ArrayList;

public class AgentListAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<ListItem> mList;	//存放item
	private ArrayList<Button> mBtnList;	//存放收藏按钮button
	/**
	 * -1 matches no position, so no row starts highlighted.
	 */
	private int mSelectItemIndex = -1;

	public AgentListAdapter(Context context)
	{
		mContext = context;
		mSelectItemIndex = -1;
		mList = new ArrayList<ListItem>();
		mBtnList = new ArrayList<Button>();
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
	 final ListItemView view;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_agent, null);
			view = new ListItemView();
			view.TextTitle = (TextView) convertView.findViewById(R.id.TextTitle);	//客服区名
			view.TextTime = (TextView) convertView.findViewById(R.id.TextTime);	//客服区开区时间
			view.TextDesc = (TextView) convertView.findViewById(R.id.TextDesc);	//客服权限描述
			view.RelativeParent = (RelativeLayout)convertView.findViewById(R.id.RelativeParent);
			view.BtnFavorite = (Button)convertView.findViewById(R.id.ImageStar);	//收藏按钮
			view.ImageHot = (ImageView)convertView.findViewById(R.id.ImageHot);	//火爆或者是新服图标
			// Hidden at inflation, but the flag checks below set the final visibility on every
			// bind anyway.
			view.ImageHot.setVisibility(View.INVISIBLE);
			
			convertView.setTag(view);
			mBtnList.add(view.BtnFavorite);
		}
		else
		{
		 view = (ListItemView) convertView.getTag();
		}

		//收藏按钮监听
		view.BtnFavorite.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mOnItemBtnListener.onBtnClick(position);
			}
		});

		if( mList.get(position).getFavorite() )
		 {
			view.BtnFavorite.setBackgroundResource(R.drawable.launcher_1850700001);	//五角星收藏按钮
		}
		else
		{
			view.BtnFavorite.setBackgroundResource(R.drawable.launcher_1850700000);	//空心五角星收藏按钮
		}

		// Hot is tested before new, so an item flagged both shows only the hot animation.
		if( mList.get(position).isHot )
		 {
			//火爆图标
			view.ImageHot.setVisibility(View.VISIBLE);
			view.ImageHot.setBackgroundResource(R.drawable.st_animation_hot);
		}
		else if( mList.get(position).isNew )
		{
			view.ImageHot.setVisibility(View.VISIBLE);
			view.ImageHot.setBackgroundResource(R.drawable.st_animation_new);
		}else
		{
			// Needed for recycled rows that showed a badge at their earlier position.
			view.ImageHot.setVisibility(View.INVISIBLE);
		}

		// The badge background is an animation drawable only when one of the two flags is set, so
		// the cast is done only then. setOneShot(false) makes it loop.
		if( mList.get(position).getHot() || mList.get(position).getNew() )
		{
			final AnimationDrawable anim = (AnimationDrawable)view.ImageHot.getBackground();
			anim.setOneShot(false);
			// A Handler made here uses the looper of the calling thread, which for getView is the
			// UI thread. Posting delays start until getView has returned the row.
			Handler handler = new Handler();
			handler.post(new Runnable()
			{
				@Override
				public void run() {
					anim.start();
				}

			});
		}


		String title = mList.get(position).getTitle();
		String time = mList.get(position).getTime();
		String desc = mList.get(position).getDesc();

		view.TextTitle.setText(title);
		view.TextTime.setText(time);
		view.TextDesc.setText(desc);

		// Both branches set a background because a recycled row may still show the highlighted
		// one.
		if (mSelectItemIndex == position)
		{
			view.RelativeParent.setBackgroundResource(R.drawable.launcher_1851400109);
		}
		else
		{
			view.RelativeParent.setBackgroundResource(R.drawable.launcher_1851400108);
		}
		return convertView;
	}



	public void setSelectItem(int index)
	{
		mSelectItemIndex = index;
	}

	public void addItem(String title, String time, String desc, boolean favorite, boolean isNew, boolean isHot )
	{
		ListItem item = new ListItem();
		item.setTitle(title);
		item.setTime(time);
		item.setDesc(desc);
		item.setFavorite(favorite);
		item.setNew(isNew);
		item.setHot(isHot);
		mList.add(item);
	}
	/**
	 * Positions at or past the end are ignored. Only the stored flag flips, and the star image
	 * follows on the next bind of that row.
	 */
	public void changeFavoriteStatus(int position)
	{
		if( position>= mList.size() )
			return;
		ListItem item = mList.get(position);
		item.setFavorite( !(item.getFavorite()) );
	}

	public void setOnItemBtnClickListener(onItemBtnListener listener)
	{
		mOnItemBtnListener = listener;
	}
	/**
	 * Clears rows and selection only; the button listener stays set.
	 */
	public void clear()
	{
		mSelectItemIndex = -1;
		mList.clear();
	}

	private class ListItemView
	{
		RelativeLayout RelativeParent;
		TextView TextTitle;
		TextView TextTime;
		TextView TextDesc;
		Button BtnFavorite;
		ImageView ImageHot;
	}

	private class ListItem
	{
		private String title;
		private String latestTime;
		private String desc;
		private boolean isFavorite;
		private boolean isNew;
		private boolean isHot;

		public String getTitle()
		{
			return title;
		}
		public void setTitle(String title)
		{
			this.title = title;
		}
		public String getTime()
		{
			return latestTime;
		}
		public void setTime(String time)
		{
			latestTime = time;
		}
		public String getDesc()
		{
			return desc;
		}
		public void setDesc(String desc)
		{
			this.desc = desc;
		}
		public boolean getFavorite()
		{
			return isFavorite;
		}
		public void setFavorite( boolean favorite)
		{
			isFavorite = favorite;
		}
		public boolean getNew()
		{
			return isNew;
		}
		public void setNew( boolean isNew )
		{
			this.isNew = isNew;
		}

		public boolean getHot()
		{
			return isHot;
		}
		public void setHot( boolean isHot)
		{
			this.isHot = isHot;
		}
	}

	public interface onItemBtnListener{
		void onBtnClick(int position);
	}
	/**
	 * Set through setOnItemBtnClickListener and called from each favourite button with the
	 * position bound when the click listener was attached.
	 */
	private onItemBtnListener mOnItemBtnListener;

}

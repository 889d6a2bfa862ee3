/*
 * Binds a list of saved favourites to ListView rows, one ClassFavoriteBean per row. Row views are
 * reused through a holder kept in the view's tag, and each bind fills in the title, a date and a
 * remotely loaded picture.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelralia.peanutbaby.Bean.ClassFavoriteBean;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;

import java.util.ArrayList;

public class FavouriteAdapter extends BaseBaseAdapter
{
	private LayoutInflater m_Inflater = null;
	private Context m_Context;
	private ArrayList<ClassFavoriteBean> favouriteItems = new ArrayList<>();

	public FavouriteAdapter(Context context, ArrayList<ClassFavoriteBean> items)
	{
		this.m_Context = context;
		m_Inflater = LayoutInflater.from(context);
		this.favouriteItems = items;
	}

	@Override
	public int getCount()
	{
		return favouriteItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return favouriteItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are the row positions, so they are not stable across changes to the list.
		return position;
	}
 
	/**
	 * Holder of the row currently being bound; it is reassigned on every getView call, so it only
	 * means something during that call.
	 */
	private FavouriteItemHolder m_ItemView;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{	
		try
		{
			if (convertView == null)
			{
				// A new row is inflated only when there is no recycled view; its child views are
				// looked up once and cached in the holder stored as the tag.
				convertView = m_Inflater.inflate(R.layout.favourite_list_item, null);
				m_ItemView = new FavouriteItemHolder();
				m_ItemView.favouriteItemBack = (LinearLayout)convertView.findViewById(R.id.favouriteItemBack);
				m_ItemView.favouriteItemImage = (ImageView)convertView.findViewById(R.id.favouriteItemImage);
				m_ItemView.favouriteItemTitle = (TextView)convertView.findViewById(R.id.favouriteItemTitle);
				m_ItemView.favouriteItemInfo = (TextView)convertView.findViewById(R.id.favouriteItemInfo);
				m_ItemView.favouriteItemDueDate = (TextView)convertView.findViewById(R.id.favouriteItemDueDate);
				m_ItemView.favouriteItemSaveDate = (TextView)convertView.findViewById(R.id.favouriteItemSaveDate);
				convertView.setTag(m_ItemView);
			}
			else
			{
				m_ItemView = (FavouriteItemHolder) convertView.getTag();
			}

			final ClassFavoriteBean data = favouriteItems.get(position);
			String titleString = data.getTitle();
			String imageString = data.getImgUrl();
			String dueDateString = data.getDate();

			m_ItemView.favouriteItemTitle.setText(titleString);
			// The bean's date value is written to the save-date view.
			m_ItemView.favouriteItemSaveDate.setText(dueDateString);
			BasicTool.showInternetPic(m_ItemView.favouriteItemImage,imageString,R.drawable.load_pic_small,R.drawable.load_pic_small);
		}
		catch (Exception e)
		{
			// Any exception while inflating or binding is printed and the view is returned as it
			// stands, which is null if inflation itself failed.
			e.printStackTrace();	
		}
		return convertView;		
	}
	
	private class FavouriteItemHolder
	{
		private LinearLayout favouriteItemBack;
		private ImageView favouriteItemImage;
		private TextView favouriteItemTitle;
		private TextView favouriteItemInfo;
		private TextView favouriteItemDueDate;
		private TextView favouriteItemSaveDate;
	}
}

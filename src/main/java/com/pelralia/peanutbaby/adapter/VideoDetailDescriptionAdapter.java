/*
 * Shows each map of the list as a row with its "title" and "content" values in two text views.
 * Inflated rows are reused through a holder kept in the view's tag.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoDetailDescriptionAdapter extends BaseAdapter {

	private LayoutInflater m_Inflater = null;

	private Context m_Context;
	
	/**
	 * Reassigned on every getView call; it holds only the row being bound.
	 */
	private VideoDetailDescHolder m_ItemView;
	
	private ArrayList<HashMap<String, String>> videoDetailDescItems;

	/** 为自定义的Item对象建立的内部类，方便重用 */
	private class VideoDetailDescHolder {
		public TextView videoDetailDescriptionTitle;
		public TextView videoDetailDescriptionInfo;
	}

	/**
	 * Keeps the caller's list itself, so later changes show on the next getView.
	 */
	public VideoDetailDescriptionAdapter(Context context,
			ArrayList<HashMap<String, String>> videoDetailDescItems) {
		m_Context = context;
		this.m_Inflater = LayoutInflater.from(context);
		this.videoDetailDescItems = videoDetailDescItems;
	}

	@Override
	public int getCount() {
		return videoDetailDescItems.size();
	}

	@Override
	public Object getItem(int position) {
		return videoDetailDescItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if(convertView==null) {
				// Inflating with a null root drops the layout params of the item layout's root
				// view.
				convertView = m_Inflater.inflate(R.layout.video_detail_description_item, null);
				m_ItemView = new VideoDetailDescHolder();
				m_ItemView.videoDetailDescriptionTitle = (TextView) convertView.findViewById(R.id.videoDetailDescriptionTitle);
				m_ItemView.videoDetailDescriptionInfo = (TextView) convertView.findViewById(R.id.videoDetailDescriptionInfo);
				convertView.setTag(m_ItemView);
			} else {
				m_ItemView = (VideoDetailDescHolder) convertView.getTag();
			}

			HashMap<String, String> videoDetailDescItem = videoDetailDescItems.get(position);


			// A map without the key yields null from get.
			m_ItemView.videoDetailDescriptionTitle.setText(videoDetailDescItem.get("title"));
			m_ItemView.videoDetailDescriptionInfo.setText(videoDetailDescItem.get("content"));
			
		} catch (Exception e) {
			// Errors are only printed, and the partly bound row is still returned.
			e.printStackTrace();
		}
		
		return convertView;
	}
}

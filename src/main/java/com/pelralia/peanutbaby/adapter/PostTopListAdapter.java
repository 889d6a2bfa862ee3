/*
 * Binds a list of TopData to rows that show each item's title, and opens PostDetailActivity with
 * that item's id as the "postId" extra when a row is tapped.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelralia.peanutbaby.Data.TopData;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.PostDetailActivity;

import java.util.ArrayList;

public class PostTopListAdapter extends BaseAdapter {
	Context m_context;
	ArrayList<TopData> topDatas;

	private class PostTopListItemHolder {
		public TextView postsListItemPostTitle;
		public LinearLayout top_posts_lr_layout;
	}

	public PostTopListAdapter(Context context, ArrayList<TopData> topDatas) {
		this.m_context = context;
		this.topDatas = topDatas;
	}

	@Override
	public int getCount() {
		return topDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return topDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Uses a holder so a recycled row skips its lookups.
	 */
	@Override
	public View getView( final int position, View view, ViewGroup parent) {
		PostTopListItemHolder m_ItemView;
		if (view == null) {
			m_ItemView = new PostTopListItemHolder();
			LayoutInflater inflater = LayoutInflater.from(m_context);
			view = inflater.inflate(R.layout.circle_top_list_item, null);
			m_ItemView.postsListItemPostTitle = (TextView) view
					.findViewById(R.id.postsListItemPostTitle);
			m_ItemView.top_posts_lr_layout = (LinearLayout) view
					.findViewById(R.id.top_posts_lr_layout);
			view.setTag(m_ItemView);
		} else {
			m_ItemView = (PostTopListItemHolder) view.getTag();
		}
		m_ItemView.postsListItemPostTitle.setText(topDatas.get(position).getTitle());
		// A new listener is set on each bind. Because it reads topDatas at tap time, it opens
		// whichever item sits at this position when the row is tapped.
		m_ItemView.top_posts_lr_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(m_context, PostDetailActivity.class);
				intent.putExtra("postId", topDatas.get(position).getId());
				m_context.startActivity(intent);
			}
		});

		return view;
	}
}

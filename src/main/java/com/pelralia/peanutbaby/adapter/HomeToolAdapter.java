/*
 * Shows home-screen tool entries as grid cells, each with a title and an image loaded from the
 * network. Each entry is a string map read through the "title" and "img" keys. getView reuses
 * recycled cells through a ViewHolder kept in the view tag. The list is held by reference, so
 * getCount always reflects its current size.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;

import java.util.List;
import java.util.Map;

/**
 * 首页小工具的适配器
 * 
 */
public class HomeToolAdapter extends BaseAdapter {

	private Context context;
	/**
	 * 产品数据，里面含有标题、图片的网址
	 */
	private List<Map<String, String>> toolList;

	public HomeToolAdapter(Context context, List<Map<String, String>> toolList) {
		this.context = context;
		this.toolList = toolList;
	}

	@Override
	public int getCount() {
		return toolList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up child views only for a new cell; a recycled cell already carries
		// its ViewHolder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_tools_grid_item, null);
			holder = new ViewHolder();
			holder.toolImg = (ImageView) convertView.findViewById(R.id.tool_img);
			holder.toolText = (TextView) convertView.findViewById(R.id.tool_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A map that lacks the "title" or "img" key yields null for that field.
		holder.toolText.setText(toolList.get(position).get("title"));
		BasicTool.showInternetPic(holder.toolImg, toolList.get(position).get("img"), R.drawable.load_pic_small,
				R.drawable.load_pic_small);
		return convertView;
	}

	class ViewHolder {
		private ImageView toolImg;
		private TextView toolText;
	}

}

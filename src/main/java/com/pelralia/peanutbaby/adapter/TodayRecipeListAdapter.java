/*
 * Shows recipe entries, each held as a HashMap with string keys, as rows with a full-width 16:9
 * image and a description. Binding reads fixed keys from the map. Tapping a row logs an analytics
 * event and starts TodaySuggestionActivity with the entry's id, thumbnail, formatted due date,
 * title and description as extras. getDueDateString turns the due-date number into a
 * weeks-and-days string for that intent.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.TodaySuggestionActivity;
import com.pelralia.peanutbaby.Util.BasicTool;

import java.util.ArrayList;
import java.util.HashMap;

public class TodayRecipeListAdapter extends BaseAdapter {
// ------------------------------------------------------------------------//
// member
// ------------------------------------------------------------------------//
	private Context m_Context;
	private LayoutInflater m_Inflater = null;
	/**
	 * Holder of the row being bound; getView reassigns it on every call.
	 */
	private TodayRecipeItemHolder m_ItemView;
	private ArrayList<HashMap<String, Object>> todayRecipeItems;

	private DisplayImageOptions displayImageOptions;
	/**
	 * Screen width in pixels, read once in the constructor and used as the image width.
	 */
	private int width;

// ------------------------------------------------------------------------//
// Constructor
// ------------------------------------------------------------------------//
	public TodayRecipeListAdapter(Context c, ArrayList<HashMap<String, Object>> items) {
		this.m_Context = c;
		this.m_Inflater = LayoutInflater.from(c);
		this.todayRecipeItems = items;
		width = c.getResources().getDisplayMetrics().widthPixels;
		displayImageOptions = BasicTool.getDisplayImageOptions(true);
	}

// ------------------------------------------------------------------------//
// override functions
// ------------------------------------------------------------------------//
	public int getCount() {
		return todayRecipeItems.size();
	}

	public Object getItem(int position) {
		return todayRecipeItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is printed, and the row is returned as far as it was bound.
		// Examples are a missing key making toString() fail, or recipe_due_date not being an
		// Integer.
		try {
			if (convertView == null) {
				convertView = m_Inflater.inflate(R.layout.today_recipe_item, parent, false);
				m_ItemView = new TodayRecipeItemHolder();

				m_ItemView.linearBack = (LinearLayout) convertView.findViewById(R.id.linearBack);
				m_ItemView.recipeItemImage = (ImageView) convertView.findViewById(R.id.recipeItemImage);
				m_ItemView.recipeItemText = (TextView) convertView.findViewById(R.id.recipeItemText);

				convertView.setTag(m_ItemView);
			} else {
				m_ItemView = (TodayRecipeItemHolder) convertView.getTag();
			}

			HashMap<String, Object> item = todayRecipeItems.get(position);

			// All these keys must be present. recipe_image is what the row displays, while
			// recipe_thumbnail only goes into the click intent.
			final String title = item.get("recipe_title").toString();
			final String desc = item.get("recipe_desc").toString();
			final String url = item.get("recipe_url").toString();
			final String thumbnail = item.get("recipe_thumbnail").toString();
			String image = item.get("recipe_image").toString();
			final int dueDateNum = (Integer) item.get("recipe_due_date");
			// 16:9 image spanning the screen width
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_ItemView.recipeItemImage.getLayoutParams();
			params.width = width;
			// Integer division: on a 1080 px wide screen the height is 1080 * 9 / 16 = 607.
			params.height = width * 9 / 16;
			m_ItemView.recipeItemImage.setLayoutParams(params);
			ImageLoader.getInstance().displayImage(image, m_ItemView.recipeItemImage, displayImageOptions);
			m_ItemView.recipeItemText.setText(desc);
			// A new listener is set on every bind, so a recycled row opens the entry it now shows.
			m_ItemView.linearBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Analytics event logged before the screen opens.
					MobclickAgent.onEvent(m_Context, "ClickMenu");
					Intent intent = new Intent(m_Context, TodaySuggestionActivity.class);
					// recipe_id is read from the map only when the row is tapped, so a missing id
					// fails inside the click handler, outside the try block.
					intent.putExtra("id", item.get("recipe_id").toString());
					intent.putExtra("period_article_pic_name", thumbnail);
					intent.putExtra("period_article_due_date", getDueDateString(dueDateNum));
					intent.putExtra("period_article_title", title);
					intent.putExtra("desc", desc);
					m_Context.startActivity(intent);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

// ------------------------------------------------------------------------//
// private functions
// ------------------------------------------------------------------------//
	private String getDueDateString(int date) {
		// The stored number is shifted by one, then split into whole weeks and leftover days. For
		// example, 15 becomes 16, which is 2 weeks and 2 days, and 6 becomes 7, which is 1 week
		// with no day part.
		int addOne = date + 1;
		int week = addOne / 7;
		int day = addOne % 7;

		String result1 = "";
		String result2 = "";

		// A part that is zero is left out rather than printed as 0.
		if (week == 0) {
			result1 = "";
		} else {
			result1 = week + m_Context.getString(R.string.today_title_week);
		}

		if (day == 0) {
			result2 = "";
		} else {
			result2 = day + m_Context.getString(R.string.today_title_day);
		}

		String result = result1 + result2;
		// Both parts are empty only when date is -1, since only then is addOne 0; the result then
		// falls back to a zero-day string.
		if (result.equals("")) {
			result = 0 + m_Context.getString(R.string.today_title_day);
		}
		return result;
	}

// ------------------------------------------------------------------------//
// self define
// ------------------------------------------------------------------------//
	private class TodayRecipeItemHolder {
		LinearLayout linearBack;
		ImageView recipeItemImage;
		TextView recipeItemText;
	}
}

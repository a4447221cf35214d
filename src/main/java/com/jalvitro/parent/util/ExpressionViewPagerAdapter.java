/*
 * Feeds a ViewPager with pages of expression icons, 20 per page, each a 7-column GridView whose
 * last cell is a delete button. The constructor builds every page up front from ExpressionData's
 * parallel names and drawableIds arrays. instantiateItem and destroyItem only add and remove those
 * cached grids. A tap on a cell reaches OnExpressionListener as the chosen name or as delete().
 */
package com.jalvitro.parent.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.jalvitro.parent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressionViewPagerAdapter extends PagerAdapter {
	private List<GridView> pages;
	private List<String> keys;
	private Map<String, Integer> expressionMap;
	private ExpressionData expressionData;
	private Activity activity;
	private AndroidUtil displayUtil;
	private OnExpressionListener listener;

	public ExpressionViewPagerAdapter(Activity activity, OnExpressionListener listener) {
		super();
		this.activity = activity;
		this.expressionData = new ExpressionData();
		this.displayUtil = new AndroidUtil();
		this.listener = listener;

		expressionMap = new HashMap<String, Integer>();
		keys = new ArrayList<String>();
		// names and drawableIds are read by the same index, so drawableIds must be at least as
		// long as names; keys keeps array order for paging while the map turns a name into a
		// drawable.
		for (int i = 0; i < expressionData.names.length; i++) {
			expressionMap.put(expressionData.names[i], expressionData.drawableIds[i]);
			keys.add(expressionData.names[i]);
		}

		int pageNum = 0;
		// Rounds up: 45 names give two full pages plus one of 5, so 3 pages; 40 give exactly 2.
		if (expressionMap.size() % 20 > 0) {
			pageNum = expressionMap.size() / 20 + 1;
		} else {
			pageNum = expressionMap.size() / 20;
		}

		pages = new ArrayList<GridView>();
		for (int i = 0; i < pageNum; i++) {
			List<String> parentList = new ArrayList<String>();
			// Page i takes keys from i*20 up to 20 entries or the end, whichever comes first; with
			// 45 keys page 2 gets indices 40 to 44.
			if ((i + 1) * 20 >= keys.size()) {
				for (int j = 0; j < keys.size() - i * 20; j++) {
					parentList.add(keys.get(i * 20 + j));
				}
			} else {
				for (int j = 0; j < 20; j++) {
					parentList.add(keys.get(i * 20 + j));
				}
			}
			pages.add(createGridView(activity, parentList));
		}
	}

	private GridView createGridView(Activity activity, List<String> list) {
		GridView gridView = new GridView(activity);
		// Seven columns fit 20 icons plus the delete cell into exactly three rows.
		gridView.setNumColumns(7);
		gridView.setBackgroundColor(activity.getResources().getColor(R.color.background_phonenumber));
		gridView.setHorizontalSpacing(displayUtil.dip2px(activity, 15));
		gridView.setVerticalSpacing(displayUtil.dip2px(activity, 20));
		gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		gridView.setPadding(displayUtil.dip2px(activity, 15), displayUtil.dip2px(activity, 24),
				displayUtil.dip2px(activity, 12), displayUtil.dip2px(activity, 43));
		gridView.setGravity(Gravity.CENTER);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		ExpressionGridAdapter myGridAdapter = new ExpressionGridAdapter(list);
		gridView.setAdapter(myGridAdapter);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
	}

	@Override
	public int getCount() {
		// Uses the same rounding as the constructor, so the count matches the number of pages
		// built.
		if (expressionMap != null) {
			if (expressionMap.size() % 20 > 0) {
				return expressionMap.size() / 20 + 1;
			} else {
				return expressionMap.size() / 20;
			}
		}
		return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The grid itself is returned as the page key, which isViewFromObject compares by
		// identity.
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	public interface OnExpressionListener {
		public void onExpressionSelected(String key);

		public void delete();
	}

	public class ExpressionGridAdapter extends BaseAdapter {
		List<String> items;

		public ExpressionGridAdapter(List<String> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// One extra position holds the delete cell; an empty page shows nothing, not even
			// delete.
			if (items != null && items.size() > 0) {
				return items.size() + 1;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// The delete position, equal to items.size(), returns null.
			if (items != null && items.size() > position) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call; convertView is not reused.
			View view = View.inflate(activity, R.layout.item_expression, null);
			ImageView iv_expression = (ImageView) view.findViewById(R.id.iv_expression);
			if (position == items.size()) {
				iv_expression.setImageResource(R.drawable.icon_expression_delete);
				iv_expression.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						listener.delete();
					}
				});

			} else {
				// Every name here came from the map's own keys, so the lookup finds a drawable id.
				iv_expression.setImageResource(expressionMap.get(items.get(position)));
				iv_expression.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						listener.onExpressionSelected(items.get(position));
					}
				});
			}
			return view;

		}

	}
}

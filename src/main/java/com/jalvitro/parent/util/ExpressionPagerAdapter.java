/*
 * Builds a paged emoji picker for a ViewPager. The constructor pairs each name from ExpressionData
 * with its drawable id, cuts the names into pages of 20, and builds one seven-column GridView per
 * page up front, so the pager only attaches and detaches those cached grids. Each grid's
 * ExpressionGridAdapter shows the page's emojis plus a trailing delete cell. Taps go through
 * ExpressionClickListener and DeleteClickListener to the one ExpressionListener held here.
 */
package com.jalvitro.parent.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalvitro.parent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressionPagerAdapter extends PagerAdapter {

	/**
	 * Package-visible so the click listeners can reach it through ExpressionGridAdapter.outer.
	 */
	ExpressionListener listener;
	private AndroidUtil uiUtil;
	private Activity activity;
	// 表情map
	private Map<String, Integer> expressionMap = null;
	// 一页显示的表情
	private List<GridView> pages;
	private ExpressionData expressionData;
	private List<String> expressionNames;

	public ExpressionPagerAdapter(Activity activity, ExpressionListener listener) {
		this.activity = activity;
		expressionData = new ExpressionData();
		uiUtil = new AndroidUtil();
		this.listener = listener;
		expressionMap = new HashMap<String, Integer>();
		expressionNames = new ArrayList<String>();
		// 存放每个表情以及对应的图片
		for (int i = 0; i < expressionData.names.length; i++) {
			expressionMap.put(expressionData.names[i], expressionData.drawableIds[i]);
			expressionNames.add(expressionData.names[i]);
		}
		// 一共有多少页，向上取整
		int pageNum;
		// Ceiling of size / 20: for 45 emojis 45 % 20 = 5, so 2 + 1 = 3 pages; for 40 it is
		// exactly 2.
		if (expressionMap.size() % 20 > 0) {
			pageNum = expressionMap.size() / 20 + 1;
		} else {
			pageNum = expressionMap.size() / 20;
		}
		pages = new ArrayList<GridView>();
		for (int i = 0; i < pageNum; i++) {
			List<String> page = new ArrayList<String>();
			// 每页有20个表情，外加一个表情回删按钮
			if ((i + 1) * 20 < expressionNames.size()) {
				for (int j = 0; j < 20; j++) {
					page.add(expressionNames.get(i * 20 + j));
				}
			} else {
				for (int j = 0; j < expressionNames.size() - i * 20; j++) {
					page.add(expressionNames.get(i * 20 + j));
				}
			}
			// 生成每页表情
			pages.add(createGridView(activity, page));
		}
	}

	// 页数
	@Override
	public int getCount() {
		// Repeats the constructor's ceiling on the same map size, so the pager's count matches the
		// number of built pages.
		if (expressionMap != null) {
			if (expressionMap.size() % 20 > 0) {
				return expressionMap.size() / 20 + 1;
			} else {
				return expressionMap.size() / 20;
			}
		} else {
			return 0;
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the GridView itself, so the page key is the view and an identity
		// check is enough.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the grid; it stays in pages and is added again if the user swipes back.
		container.removeView(pages.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}

	/**
	 * Adapter for one page's grid; positions run from 0 to expressions.size(), and the last one is
	 * the delete button.
	 */
	public class ExpressionGridAdapter extends BaseAdapter {

		// 外部适配器，供点击监听器使用
		final ExpressionPagerAdapter outer = ExpressionPagerAdapter.this;

		List<String> expressions;

		public ExpressionGridAdapter(List<String> expressions) {
			this.expressions = expressions;
		}

		@Override
		public int getCount() {
			// An empty page shows no cells at all, not even the delete button.
			if (expressions != null && expressions.size() > 0) {
				// 把删除按钮也算上
				return expressions.size() + 1;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// The delete cell at position expressions.size() has no item and yields null.
			if (expressions != null && expressions.size() > position) {
				return expressions.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 设计GridView的Item单元格
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 创建一个表情view
			View view = View.inflate(activity, R.layout.item_expression, null);

			ImageView iv_expression = (ImageView) view
					.findViewById(R.id.iv_expression);

			// With 5 emojis, position 5 is the delete cell, while 0 to 4 look up their drawable id
			// in expressionMap by name.
			if (position == expressions.size()) {
				// 最后一格是删除按钮
				iv_expression
						.setImageResource(R.drawable.icon_expression_delete);
				iv_expression.setOnClickListener(new DeleteClickListener(this));
			} else {
				// 动态设置表情
				iv_expression.setImageResource(expressionMap.get(expressions
						.get(position)));
				iv_expression.setOnClickListener(new ExpressionClickListener(
						this, position));
			}
			return view;
		}

	}

	/**
	 * Receives the picker's taps; the name passed on select is an entry of ExpressionData.names.
	 */
	public interface ExpressionListener {

		/**
		 * 被点击后插入表情
		 * 
		 * @param expressionFilename
		 */
		 void onExpressionSelected(String expressionFilename);

		/**
		 * 被点击后删除表情
		 */
		 void onDelete();
	}

	// 创建GridView
	private GridView createGridView(Activity act,
			List<String> expressionFilenames) {
		GridView gv = new GridView(act);
		// Seven columns fit the 20 emojis plus the delete button in three rows of 7.
		gv.setNumColumns(7);
		gv.setBackgroundColor(act.getResources().getColor(
				R.color.background_phonenumber));
		// Spacing and padding are given in dp and converted to pixels through AndroidUtil.dpToPx.
		gv.setHorizontalSpacing(uiUtil.dpToPx((Context) act, 15.0F));
		gv.setVerticalSpacing(uiUtil.dpToPx((Context) act, 20.0F));
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		gv.setLayoutParams(layoutParams);
		gv.setPadding(uiUtil.dpToPx((Context) act, 15.0F), uiUtil.dpToPx((Context) act, 24.0F),
				uiUtil.dpToPx((Context) act, 12.0F), uiUtil.dpToPx((Context) act, 43.0F));
		gv.setGravity(Gravity.CENTER);
		// 透明背景
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 添加每页
		gv.setAdapter(new ExpressionGridAdapter(expressionFilenames));
		return gv;
	}
}

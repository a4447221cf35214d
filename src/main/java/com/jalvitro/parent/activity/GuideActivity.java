/*
 * Shows three full-screen guide images in a ViewPager, with a radio group as the page indicator.
 * The pager, the radio group and the enter button each get a listener class bound to this
 * activity. enterApp records in preferences that the guide has been shown, opens LoginActivity and
 * closes the guide.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvitro.parent.R;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.PressFeedbackListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	private ViewPager viewPager;
	private RadioGroup radioGroup;
	RadioButton radioButton1, radioButton2, radioButton3;
	Button enterButton;
	private List<ImageView> imageViews;
	private GuidePagerAdapter pagerAdapter;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_guide);
		initGuideViews();
		initPager();
	}

	private void initGuideViews() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
		enterButton = (Button) findViewById(R.id.btn_enter);
		imageViews = new ArrayList<ImageView>();
	}

	private void initPager() {
		// 默认选中第一个图标
		radioGroup
				.setOnCheckedChangeListener(new GuideCheckedChangeListener(this));
		// The listener is attached first, so this first check is reported to it as well.
		radioButton1.setChecked(true);
		enterButton.setOnClickListener(new GuideClickListener(this));
		enterButton.setOnTouchListener(new PressFeedbackListener());
		ImageView view1 = new ImageView(this);
		view1.setBackgroundResource(R.drawable.guide1);
		ImageView view2 = new ImageView(this);
		view2.setBackgroundResource(R.drawable.guide2);
		ImageView view3 = new ImageView(this);
		view3.setBackgroundResource(R.drawable.guide3);
		// Insertion order is page order: guide1 is page 0 and guide3 is page 2. getCount follows
		// the list size.
		imageViews.add(view1);
		imageViews.add(view2);
		imageViews.add(view3);
		pagerAdapter = new GuidePagerAdapter(imageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager
				.setOnPageChangeListener(new GuidePageChangeListener(this));
	}

	/**
	 * Each page is backed by the matching ImageView from the list rather than a new view. A page's
	 * view is added when the pager instantiates it and removed when the pager destroys it.
	 */
	public class GuidePagerAdapter extends PagerAdapter {
		private List<ImageView> images;

		public GuidePagerAdapter(List<ImageView> images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key object, so a reference
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(images.get(position));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(images.get(position), 0);

			return images.get(position);
		}

	}

	final void enterApp() {
		// Stores true under PrefKeys.GUIDE_SHOWN. The finish() that follows removes the guide from
		// the back stack, so Back from the login screen does not return here.
		ConfigPrefs.putBoolean(getApplicationContext(),
				PrefKeys.GUIDE_SHOWN, true);
		startActivity(new Intent(context, LoginActivity.class));
		finish();
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		MobclickAgent.onPageStart("GuideActivity");
	}

	@Override
	public void onPagePause() {
		super.onPagePause();
		MobclickAgent.onPageEnd("GuideActivity");
	}
}

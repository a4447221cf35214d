/*
 * Syncs the main screen's three tab buttons with the pager. When a page is selected, it checks the
 * matching tab and gives it the selected text colour, and the other two tabs get the default
 * colour. The page-to-tab mapping depends on roleType: for ROLE_WITHOUT_INFORMATION_TAB page 1 is
 * the mine tab, otherwise page 1 is information and page 2 is mine. Any other position falls back
 * to the home tab.
 */
package com.jalvitro.parent.activity;

import android.support.v4.view.ViewPager;

import com.jalvitro.parent.R;
import com.jalvitro.parent.config.AppConfig;

class PageChangeListener implements ViewPager.OnPageChangeListener {
	final MainActivity activity;

	PageChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		activity.viewPager.setCurrentItem(position);
		// Positions 0 and 2 map to home and mine for every role; only position 1 depends on the
		// role.
		if (position == 0) {
			activity.homeTab.setChecked(true);
			activity.homeTab.setTextColor(activity.getResources().getColor(
					R.color.color_text_home_select));
			activity.mineTab.setTextColor(activity.getResources().getColor(
					R.color.color_text_home_default));
			activity.informationTab.setTextColor(activity.getResources()
					.getColor(R.color.color_text_home_default));
		} else if (2 == position) {
			activity.mineTab.setChecked(true);
			activity.mineTab.setTextColor(activity.getResources().getColor(
					R.color.color_text_home_select));
			activity.homeTab.setTextColor(activity.getResources().getColor(
					R.color.color_text_home_default));
			activity.informationTab.setTextColor(activity.getResources()
					.getColor(R.color.color_text_home_default));
		} else if (1 == position) {
			// Example: if roleType equals ROLE_WITHOUT_INFORMATION_TAB, selecting position 1
			// checks mineTab in the selected colour and leaves home and information in the default
			// colour. roleType must be non-null here, or equals throws.
			if(activity.roleType.equals(AppConfig.ROLE_WITHOUT_INFORMATION_TAB)){
				activity.mineTab.setChecked(true);
				activity.mineTab.setTextColor(activity.getResources().getColor(
						R.color.color_text_home_select));
				activity.homeTab.setTextColor(activity.getResources().getColor(
						R.color.color_text_home_default));
				activity.informationTab.setTextColor(activity.getResources()
						.getColor(R.color.color_text_home_default));
			}else{
				activity.informationTab.setChecked(true);
				activity.informationTab.setTextColor(activity.getResources()
						.getColor(R.color.color_text_home_select));
				activity.homeTab.setTextColor(activity.getResources().getColor(
						R.color.color_text_home_default));
				activity.mineTab.setTextColor(activity.getResources().getColor(
						R.color.color_text_home_default));
			}
			
		} else {
			activity.homeTab.setChecked(true);
			activity.homeTab.setTextColor(activity.getResources().getColor(
					R.color.color_text_home_select));
			activity.mineTab.setTextColor(activity.getResources().getColor(
					R.color.color_text_home_default));
			activity.informationTab.setTextColor(activity.getResources()
					.getColor(R.color.color_text_home_default));
		}
	}
}

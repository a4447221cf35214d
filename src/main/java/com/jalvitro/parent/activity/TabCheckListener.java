/*
 * Moves the main pager to the page for whichever tab radio button is checked, the reverse of
 * PageChangeListener's mapping. Home maps to page 0 and information to page 1, while mine depends
 * on roleType. Unchecked or unknown ids do nothing.
 */
package com.jalvitro.parent.activity;

import android.widget.RadioGroup;

import com.jalvitro.parent.R;
import com.jalvitro.parent.config.AppConfig;

class TabCheckListener implements RadioGroup.OnCheckedChangeListener {
	final MainActivity activity;

	TabCheckListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.main_tab_home:
			activity.viewPager.setCurrentItem(0);
			break;
		case R.id.main_tab_information:
			activity.viewPager.setCurrentItem(1);
			break;
		case R.id.main_tab_mine:
			// 该角色没有消息页，"我的"位于第二页
			if(activity.roleType.equals(AppConfig.ROLE_WITHOUT_INFORMATION_TAB)){
				activity.viewPager.setCurrentItem(1);
			}else{
				activity.viewPager.setCurrentItem(2);
			}
			
			break;

		default:
			break;
		}
	}
}

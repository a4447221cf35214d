/*
 * Shows the main screen as a ViewPager of fragments switched by a bottom RadioGroup; which pages
 * exist depends on the role stored at login. setupPager builds the home page, an information page
 * for non-default roles, and the mine page, then makes sure a sync account exists.
 * TabCheckListener maps tabs to page indices and PageChangeListener maps pages back to tabs. Both
 * consult roleType, because with the default role there is no information page and mine sits at
 * index 1 instead of 2. startServices starts a background service and registers the update
 * receiver, and onDestroy unregisters it.
 */
package com.jalvitro.parent.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalvitro.parent.R;
import com.jalvitro.parent.config.AppConfig;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.fragment.HomeFragment;
import com.jalvitro.parent.fragment.InformationFragment;
import com.jalvitro.parent.fragment.MineFragment;
import com.jalvitro.parent.service.GrayService;
import com.jalvitro.parent.util.ConfigPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：主页
 *
 */
public class MainActivity extends BaseActivity {

    /**
     * The order in this list defines the page indices; setupPager fills it and MainPagerAdapter
     * reads it.
     */
    private List<Fragment> fragments;
    ViewPager viewPager;
    private RadioGroup tabGroup;
    RadioButton homeTab, mineTab, informationTab;
    /**
     * Starts as the default role from the constructor so it is never null, and setupPager
     * overwrites it with the stored role.
     */
    String roleType;
    /**
     * Handles the update broadcasts; it is registered in startServices and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver updateReceiver = new AppUpdateReceiver(this);
    /** 上次用户按下back时的时间 **/
    private long lastBackPressTime = 0;

    public MainActivity() {
        roleType = AppConfig.DEFAULT_ROLE;
    }

    /**
     * 切换Tab监听器
     *
     */
    private class TabCheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.main_tab_home:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.main_tab_information:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.main_tab_mine:
                    // With the default role the pages are [home, mine], so mine is index 1;
                    // otherwise they are [home, information, mine] and mine is index 2.
                    if (roleType.equals(AppConfig.DEFAULT_ROLE)) {
                        viewPager.setCurrentItem(1);
                    } else {
                        viewPager.setCurrentItem(2);
                    }
                    break;
            }
        }
    }

    /**
     * 页面切换时同步选中对应的Tab
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    homeTab.setChecked(true);
                    break;
                case 1:
                    // Index 1 is the mine page for the default role and the information page
                    // otherwise; index 2 exists only for non-default roles.
                    if (roleType.equals(AppConfig.DEFAULT_ROLE)) {
                        mineTab.setChecked(true);
                    } else {
                        informationTab.setChecked(true);
                    }
                    break;
                case 2:
                    mineTab.setChecked(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 初针始化数据
     */
    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_main);

        viewPager = (ViewPager) findViewById(R.id.vp_content);
        tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
        tabGroup.setOnCheckedChangeListener(new TabCheckListener());

        homeTab = (RadioButton) findViewById(R.id.main_tab_home);
        mineTab = (RadioButton) findViewById(R.id.main_tab_mine);
        informationTab = (RadioButton) findViewById(R.id.main_tab_information);

        setupPager();

    }

    public void setupPager() {

        HomeFragment homeFragment = new HomeFragment();

        fragments = new ArrayList<Fragment>();
        fragments.add(homeFragment);
        // For example, a stored default role hides the information tab and leaves the list as
        // [home, mine]. Any other role inserts the information page at index 1.
        roleType = ConfigPrefs.getString(getApplicationContext(), PrefKeys.PARENT_TYPE_ID,AppConfig.DEFAULT_ROLE);
        if (roleType.equals(AppConfig.DEFAULT_ROLE)) {
            informationTab.setVisibility(View.GONE);
        } else {
            fragments.add(new InformationFragment());

        }
        fragments.add(new MineFragment());
        PagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // There are at most three pages, so a limit of 3 keeps every page alive when it is off
        // screen.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setOnPageChangeListener(new PageChangeListener());

        // Runs after the pager is set up, each time setupPager is called.
        ensureSyncAccount();
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit the app. The first press always shows the toast, because
        // the time since the initial 0 is far over 2000; a second press 1500 ms later then exits,
        // while one 2500 ms later shows the toast again and resets the timestamp.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再次点击退出应用", Toast.LENGTH_SHORT)
                    .show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            BaseApplication.exitApp(MainActivity.this);
        }
    }

    @Override
    public void startServices() {
        super.startServices();

        // Requests the background service each time startServices runs.
        startService(new Intent(getApplicationContext(), GrayService.class));

        // 升级
        IntentFilter filter = new IntentFilter();
        // The receiver gets both actions: the update itself and its completion.
        filter.addAction("com.jalvitro.parent.action.app_update");
        filter.addAction("com.jalvitro.action.app_update_complete");
        registerReceiver(updateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in startServices and runs before the base teardown.
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    public class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Returns 2 or 3, depending on whether setupPager added the information page.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * 确保同步账号已添加并开启自动同步
     */
    private void ensureSyncAccount() {
        // Does anything only when no account of this type exists. If addAccountExplicitly does not
        // return true, nothing is configured. When it does, the account is marked syncable for the
        // authority, set to sync automatically, and given a periodic sync with empty extras and a
        // period of 60, which the API takes in seconds.
        String accountType = getResources().getString(R.string.account_type);
        AccountManager accountManager =
                (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);

        Account[] syncAccounts = accountManager.getAccountsByType(accountType);
        if (syncAccounts.length < 1) {
            String authority = getResources().getString(R.string.authorities);
            String accountName = getResources().getString(R.string.account_name);
            Account account = new Account(accountName, accountType);
            if (accountManager.addAccountExplicitly(account, null, null)) {
                ContentResolver.setIsSyncable(account, authority, 1);
                ContentResolver.setSyncAutomatically(account, authority, true);
                ContentResolver.addPeriodicSync(account,
                        authority, new Bundle(), 60);
            }
        }
    }

}

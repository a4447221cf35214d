/*
 * Splash page. initLayout shows the splash layout and configures MobclickAgent, then posts message
 * 0 to a WelcomeHandler with a 2000 ms delay. onDestroy clears every pending message and callback
 * from that handler, so a page closed within those two seconds never receives the delayed message.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.jalvitro.parent.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 欢迎界面
 *
 */
public class WelcomeActivity extends BaseActivity{

    private Handler handler;
    
    @Override
    public void initLayout() {
        super.initLayout();
        setContentView(R.layout.activity_splash);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.enableEncrypt(true);
        jumpToNext();
    }


    @SuppressLint("HandlerLeak")
	private void jumpToNext() {
        handler = new WelcomeHandler(this);
        handler.sendEmptyMessageDelayed(0, 2000L);
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}

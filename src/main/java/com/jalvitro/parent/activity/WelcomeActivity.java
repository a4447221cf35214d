package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.c.a.g;
import com.jalvitro.parent.R;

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
        g.d(this);
        com.c.a.a_2.a(true);
        jumpToNext();
    }


    /**
     * Passes control to WelcomeHandler with message 0 after 2000 ms, i.e. a 2-second splash.
     */
    @SuppressLint("HandlerLeak")
	private void jumpToNext() {
        handler = new WelcomeHandler(this);
        handler.sendEmptyMessageDelayed(0, 2000L);
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        g.a("SplashScreen");
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        g.b("SplashScreen");
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}

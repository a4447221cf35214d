/*
 * Shows a full-screen ad through AdManager inside the layout's container, and closes itself
 * according to the state codes AdManager reports back.
 */
package com.jalvitro.parent.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jalvitro.parent.R;
import com.jalvitro.parent.util.AdManager;

public class KaipingAdActivity extends Activity {
    private RelativeLayout adContainer;
    private boolean shouldFinish = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_kaipingad);

        adContainer = (RelativeLayout) findViewById(R.id.rl_splash_container);

        showAd();
    }

    private void showAd() {
        AdManager.show(this, adContainer, (index, status) -> onAdState(index, status));
    }

    /**
     * States 0, 2 and 5 close the screen at once. State 4 only sets shouldFinish, so the screen
     * closes on the next onResume. The index and all other states are ignored.
     */
    private void onAdState(int which, int state) {
        switch (state) {
            case 0:
            case 5:
            case 2:
                finish();
                break;
            case 4:
                shouldFinish = true;
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the ad views from the container when the screen is destroyed.
        adContainer.removeAllViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (shouldFinish) {
            finish();
        }
    }
}

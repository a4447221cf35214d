/*
 * Checks where WelcomeActivity leads after its delayed start. On a first run it opens the guide,
 * which has three pages and sets GUIDE_SHOWN when it enters login. On later runs it opens login,
 * or main once a child id is stored. On a device made by "samsung" it opens VideoActivityAutoRun
 * first, until the "video_auto_run" preference is true. Time is advanced on the paused main looper
 * with idleFor. splashLeadsTo and nextScreenAfterSplash then read the started intent from the
 * application's shadow, which takes it off the queue, so consecutive calls each see their own
 * start.
 */
package com.jalvitro.parent.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.GuideActivity;
import com.jalvitro.parent.activity.LoginActivity;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.activity.VideoActivityAutoRun;
import com.jalvitro.parent.activity.WelcomeActivity;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

/** The splash and where it leads: the guide on a first run, then login, or main once signed in. */
@RunWith(AppTestRunner.class)
public class WelcomeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunShowsTheThreeGuidePagesAfterTheSplashThenLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // At 1900 ms nothing has started yet. nextScreenAfterSplash then advances 2 more seconds,
        // to 3900 ms, by which time the guide must be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        assertEquals(GuideActivity.class.getName(), nextScreenAfterSplash());
        assertTrue(welcome.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pages = guide.findViewById(R.id.viewPager);
        View enter = guide.findViewById(R.id.btn_enter);
        assertEquals(3, pages.getAdapter().getCount());
        // The enter button stays GONE on the middle page (index 1). On the last page (index 2),
        // the third radio button is checked.
        pages.setCurrentItem(1);
        assertEquals(View.GONE, enter.getVisibility());
        pages.setCurrentItem(2);
        assertTrue(((RadioButton) guide.findViewById(R.id.radioButton3)).isChecked());
        enter.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Entering from the guide records that it was shown, which is what later starts check to
        // skip it.
        assertTrue(ConfigPrefs.getBoolean(context, PrefKeys.GUIDE_SHOWN, false));
    }

    @Test
    public void laterStartsOpenLoginOrMainOnceSignedIn() {
        ConfigPrefs.putBoolean(context, PrefKeys.GUIDE_SHOWN, true);
        assertEquals(LoginActivity.class.getName(), splashLeadsTo());
        // A non-zero child id is what turns the same splash from login into main.
        ConfigPrefs.putInt(context, PrefKeys.CHILD_ID, 1);
        assertEquals(MainActivity.class.getName(), splashLeadsTo());
    }

    @Test
    public void aDeviceThatNeedsAutoRunShowsItsVideoBeforeTheGuideUntilSeen() {
        ShadowBuild.setManufacturer("samsung");
        assertEquals(VideoActivityAutoRun.class.getName(), splashLeadsTo());
        // The literal key "video_auto_run" marks the video as seen. After that the same device
        // goes to the guide, because GUIDE_SHOWN is still unset in this test.
        ConfigPrefs.putBoolean(context, "video_auto_run", true);
        assertEquals(GuideActivity.class.getName(), splashLeadsTo());
    }

    @Test
    public void leavingTheSplashWithinTwoSecondsOpensNothingLater() {
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Back is pressed 1000 ms into the splash, before the delayed start is due.
        splash.get().onBackPressed();
        // Robolectric does not move a finished activity through its lifecycle by itself, so the
        // controller runs pause, stop and destroy to let the teardown code run.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds take the clock past the point where the splash would have opened its
        // next screen, yet no intent has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private String splashLeadsTo() {
        // The built activity is discarded. The result is read from the application's shadow, which
        // needs no activity reference.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return nextScreenAfterSplash();
    }

    private String nextScreenAfterSplash() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}

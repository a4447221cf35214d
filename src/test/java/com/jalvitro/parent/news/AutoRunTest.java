/*
 * Tests the auto-start tutorial screens for two phone makers. A quiet version check from a plain
 * host opens VideoActivityAutoRun1. Its OK button stores auto_run_set and opens the maker's
 * startup settings, while its cancel stores auto_run_set_type; either way a later check starts
 * nothing. The first-run splash instead opens VideoActivityAutoRun, which moves on to the guide
 * once the parent returns from settings. Every MediaPlayer created is reported to the create
 * listener, so the player field holds the shadow of the latest one for the waits and the release
 * check.
 */
package com.jalvitro.parent.news;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.GuideActivity;
import com.jalvitro.parent.activity.VideoActivityAutoRun;
import com.jalvitro.parent.activity.VideoActivityAutoRun1;
import com.jalvitro.parent.activity.WelcomeActivity;
import com.jalvitro.parent.api.VersionApi;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.PushIdHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.Backend;

@RunWith(AppTestRunner.class)
public class AutoRunTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by the create listener in setup and null until a MediaPlayer is made, which is why the
     * waits test for null first.
     */
    private ShadowMediaPlayer player;

    @Before
    public void huaweiPhoneWithTheNewestApp() {
        // HUAWEI selects the Huawei picture and settings screen that the first two tests expect.
        ShadowBuild.setManufacturer("HUAWEI");
        // Every data source reports 1000 ms, so any tutorial video can be prepared without
        // registering its path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        TestSupport.signIn();
        // Removing entry 1 of parentVersions leaves no newer release for the version check to
        // offer.
        Backend.get().table("parentVersions").remove(1);
    }

    /** The version check that shows no dialog of its own (the one made with showFailure false). */
    private Intent quietVersionCheck() {
        // A bare FragmentActivity is enough as host, since only the activity it starts is
        // inspected.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VersionApi.checkVersion(host, PushIdHelper.getXiaomiId(host), 3, false);
        // The deadline ends the wait after three seconds even if nothing starts. The method then
        // returns null instead of failing, and the tests use that null to show the check asked no
        // more.
        long end = System.currentTimeMillis() + 3000;
        waitFor("reply", () -> shadowOf(host).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void versionCheckShowsTheTutorialWhoseButtonOpensTheAutoStartSettings() {
        Intent guide = quietVersionCheck();
        assertEquals(VideoActivityAutoRun1.class.getName(), guide.getComponent().getClassName());

        VideoActivityAutoRun1 page = Robolectric.buildActivity(VideoActivityAutoRun1.class, guide).setup().get();
        // The wait is for a real playing state, not just for a player to exist.
        waitFor("tutorial playing", () -> player != null && player.isReallyPlaying());
        assertEquals(R.drawable.img_auto_run_huawei,
                shadowOf(((ImageView) page.findViewById(R.id.iv_pic)).getDrawable()).getCreatedFromResId());
        // Back is swallowed, so the tutorial can only be left through its buttons.
        page.onBackPressed();
        assertFalse(page.isFinishing());

        page.findViewById(R.id.tv_ok).performClick();
        // OK records 1 under auto_run_set, then opens the Huawei startup manager and finishes.
        assertEquals(1, ConfigPrefs.getInt(ctx, "auto_run_set", 0));
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals("com.huawei.systemmanager", settings.getComponent().getPackageName());
        assertEquals("com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", settings.getComponent().getClassName());
        assertTrue(page.isFinishing());

        // set once: the server asks no more
        assertNull(quietVersionCheck());
    }

    @Test
    public void declinedTutorialIsNotShownAgain() {
        VideoActivityAutoRun1 page = Robolectric.buildActivity(VideoActivityAutoRun1.class, quietVersionCheck()).setup().get();
        // Cancel stores its own key, opens nothing and closes the tutorial.
        page.findViewById(R.id.tv_cancle).performClick();
        assertEquals(1, ConfigPrefs.getInt(ctx, "auto_run_set_type", 0));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(page.isFinishing());
        assertNull(quietVersionCheck());
    }

    @Test
    public void firstRunSplashShowsTheFullScreenTutorialThenTheGuide() {
        // samsung overrides the maker set in setup, so the samsung picture and settings screen are
        // expected.
        ShadowBuild.setManufacturer("samsung");
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Two seconds of idle let the splash's delayed start fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent tutorial = shadowOf(splash).getNextStartedActivity();
        assertEquals(VideoActivityAutoRun.class.getName(), tutorial.getComponent().getClassName());

        ActivityController<VideoActivityAutoRun> screen = Robolectric.buildActivity(VideoActivityAutoRun.class, tutorial).setup();
        VideoActivityAutoRun page = screen.get();
        waitFor("tutorial playing", () -> player != null && player.isReallyPlaying());
        assertEquals(R.drawable.img_auto_run_samsung,
                shadowOf(((ImageView) page.findViewById(R.id.iv_pic)).getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.ib_goto_set).performClick();
        assertEquals(1, ConfigPrefs.getInt(ctx, "auto_run_set", 0));
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals("com.samsung.android.sm.ui.ram.AutoRunActivity", settings.getComponent().getClassName());
        // back from the phone's settings: on to the guide, and the tutorial is not shown again
        screen.pause().stop().restart().start().resume();
        // Only after the full stop-and-restart cycle is the guide started. The tutorial then
        // finishes and video_auto_run turns true.
        assertEquals(GuideActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertTrue(ConfigPrefs.getBoolean(ctx, "video_auto_run", false));
        // Destroying the screen releases its player, which the shadow reports as END.
        screen.destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }
}

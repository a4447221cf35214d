/*
 * Walks the launch flow as one Robolectric test. Each screen is built from the Intent the previous
 * one started, then printed with TestSupport.describe.
 */
package com.jalvitro.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): the backend replacement, then the manifest's launcher activity, through the
 * splash and the guide to the login screen, signed in with the seeded user, to the main screen. Prints what
 * each screen shows. Run with: mvn -o -q test -Dtest=StartApp
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the package manager's launch intent, so the manifest
        // decides the first screen.
        Activity screen = build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        print(screen.getClass().getSimpleName(), screen);
        // Moves the main looper's clock two seconds, so delayed work posted by the first screen
        // runs and starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen = build(next());
        // The paged guide is optional: without a viewPager, the second screen is already the login
        // screen.
        if (screen.findViewById(R.id.viewPager) != null) {
            ViewPager pages = screen.findViewById(R.id.viewPager);
            for (int page = 0; page < pages.getAdapter().getCount(); page++) {
                pages.setCurrentItem(page);
                print(screen.getClass().getSimpleName() + " (page " + (page + 1) + ")", screen);
            }
            screen.findViewById(R.id.btn_enter).performClick();
            // Clicking enter starts the next activity, which is treated as the login screen below.
            screen = build(next());
        }
        print(screen.getClass().getSimpleName(), screen);
        ((EditText) screen.findViewById(R.id.et_phoneNum)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.et_psdNum)).setText("abc123");
        print(screen.getClass().getSimpleName() + " (filled in)", screen);
        screen.findViewById(R.id.bt_login).performClick();
        // Login runs in the background. peekNextStartedActivity looks without consuming, so next()
        // can still take the same Intent.
        TestSupport.waitFor("the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity main = build(next());
        TestSupport.waitFor("the children", () -> main.findViewById(R.id.tv_student_name) != null);
        print(main.getClass().getSimpleName(), main);
    }

    private static Intent next() {
        // getNextStartedActivity removes the Intent it returns, so each started activity is read
        // once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Activity build(Intent intent) throws Exception {
        // The target class is loaded by name from the Intent's component; setup drives it through
        // create, start and resume.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(String heading, Activity activity) {
        // Runs pending main-looper tasks first, so posted view updates appear in the printout.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + heading + " ==");
        System.out.println(TestSupport.describe(activity));
    }
}

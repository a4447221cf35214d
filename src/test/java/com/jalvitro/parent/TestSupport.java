package com.jalvitro.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared test helpers: the signed-in state, waiting on the app's background work, touches, and reading what a screen shows. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The signed-in state the login path writes for seeded user 1, parent type "1". */
    public static Application signIn() {
        return signIn("1");
    }

    /** The signed-in state of seeded user 1 with the given parent type (the role MainActivity picks its tabs by). */
    public static Application signIn(String parentTypeId) {
        Application ctx = RuntimeEnvironment.getApplication();
        ConfigPrefs.putInt(ctx, PrefKeys.CHILD_ID, 1);
        ConfigPrefs.putString(ctx, PrefKeys.LOGIN_NAME, "13800000001");
        ConfigPrefs.putString(ctx, PrefKeys.PARENT_TYPE_ID, parentTypeId);
        return ctx;
    }

    /** Runs the main looper (and lets background threads work) until the condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the condition while the main looper's clock moves on (the screens' delayed steps). */
    public static void until(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** A one-finger touch at (10, 10). */
    public static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** A two-finger event at x 100, the fingers at y0 and y1. */
    public static MotionEvent twoFingers(long t, int action, float y0, float y1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[0].y = y0;
        coords[1].x = 100;
        coords[1].y = y1;
        return MotionEvent.obtain(t, t + 5, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The texts (and image ids) of the visible views of the activity's window, one per line. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder();
        describe(activity.getWindow().getDecorView(), sb, "");
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (text.isEmpty() && v instanceof EditText && t.getHint() != null) {
                text = "(" + t.getHint() + ")";
            }
            if (!text.isEmpty()) {
                sb.append(indent).append(v.getClass().getSimpleName()).append(id == null ? "" : " " + id)
                        .append(": ").append(text.replace('\n', ' ')).append('\n');
            }
        } else if (v instanceof ImageView && id != null) {
            sb.append(indent).append("ImageView ").append(id).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), sb, indent);
            }
        }
    }
}

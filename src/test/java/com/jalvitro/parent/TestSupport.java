package com.jalvitro.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Shared test helpers: waiting on the app's background work, and reading what a screen shows. */
public final class TestSupport {
    private TestSupport() {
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

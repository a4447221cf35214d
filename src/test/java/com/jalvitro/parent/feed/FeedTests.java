package com.jalvitro.parent.feed;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.ClassActivity;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.bean.ClassMessageMix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The feed tests' common steps: the signed-in parent of 王小明 (student 11) in 三年级一班 (class 21). */
final class FeedTests {
    private FeedTests() {
    }

    /** ClassActivity as the Home tab's class row starts it: the child's id and name, and the class. */
    static ClassActivity openClass(int childId, int classId) {
        ClassInfo cla = new ClassInfo();
        cla.classId = classId;
        cla.className = "三年级一班";
        cla.classType = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassActivity.class);
        intent.putExtra("sId", childId);
        intent.putExtra("sName", "王小明");
        intent.putExtra("cla", cla);
        return Robolectric.buildActivity(ClassActivity.class, intent).setup().get();
    }

    /** ClassActivity from the intent the Home tab's class row starts (王小明's 三年级一班). */
    static ClassActivity openClassFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the children", () -> main.findViewById(R.id.tv_class_name) != null);
        ((View) main.findViewById(R.id.tv_class_name).getParent()).performClick();
        return start(ClassActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The feed's rows (the list's own adapter, without the pull header and the load-more footer). */
    static ListAdapter list(Activity feed) {
        return ((HeaderViewListAdapter) ((ListView) feed.findViewById(R.id.lv_message)).getAdapter()).getWrappedAdapter();
    }

    /** The feed's notice noteId, once the list shows it. */
    static ClassMessageMix waitForNote(Activity feed, int noteId) {
        ListAdapter list = list(feed);
        ClassMessageMix[] found = new ClassMessageMix[1];
        waitFor("note " + noteId + " in the feed", () -> {
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItem(i);
                if (item instanceof ClassMessageMix && ((ClassMessageMix) item).noteId == noteId
                        && ((ClassMessageMix) item).objType == 1) {
                    found[0] = (ClassMessageMix) item;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the feed row of a notice and returns the Intent it starts. */
    static Intent tapNote(Activity feed, int noteId) {
        ClassMessageMix note = waitForNote(feed, noteId);
        ListAdapter list = list(feed);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItem(i) == note) {
                View row = list.getView(i, null, null);
                View target = note.messageType == 3 ? row.findViewById(R.id.notification_list) : row;
                target.performClick();
                break;
            }
        }
        return shadowOf(feed).getNextStartedActivity();
    }

    /** Opens the screen a feed row started, as Android would. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A row of a backend table that matches all the given field values. */
    static JsonObject row(String table, Object... fieldsAndValues) {
        for (com.google.gson.JsonElement e : Backend.get().table(table)) {
            JsonObject o = e.getAsJsonObject();
            boolean match = true;
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                match &= o.has((String) fieldsAndValues[i])
                        && o.get((String) fieldsAndValues[i]).getAsString().equals(String.valueOf(fieldsAndValues[i + 1]));
            }
            if (match) {
                return o;
            }
        }
        return null;
    }
}

/*
 * Drives the course catalogue fragment inside a bare FragmentActivity and checks what its list
 * shows after filter taps, a region result and clicks. open() builds a new host, commits the
 * fragment and returns the list. titles() reads the course titles past the header rows, and
 * tapLabel() clicks a filter label found by its text. The host field is shared state: open()
 * replaces it, and tapLabel() and the area and search clicks look up views on whichever host
 * open() built last, so open() must run first in each test.
 */
package com.jalvitro.parent.shop;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.AdDetailActivity;
import com.jalvitro.parent.activity.SearchAdActivity;
import com.jalvitro.parent.activity.SelectRegionActivity;
import com.jalvitro.parent.bean.Advertisement;
import com.jalvitro.parent.db.AdDao;
import com.jalvitro.parent.fragment.ResourceFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.Backend;

/** The course catalogue: ResourceFragment in a plain host activity (no tab hosts it). */
@RunWith(AppTestRunner.class)
public class CatalogueTest {
    private FragmentActivity host;

    private ListView open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction before returning, so the fragment's views exist when the
        // next line looks up the list; with a plain commit the lookup would run first and return
        // null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ResourceFragment()).commitNow();
        return (ListView) host.findViewById(R.id.lv_ad);
    }

    /** The course titles the list shows (the header row left out). */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // The adapter's count includes the header rows, so the loop starts after them; with one
        // header and three courses the count is 4 and i runs from 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            titles.add(((Advertisement) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    /**
     * Only direct children of the container are checked, each cast to TextView, so a child of
     * another type fails the cast. The first exact text match is clicked; no match fails the test.
     */
    private void tapLabel(int container, String text) {
        ViewGroup labels = (ViewGroup) host.findViewById(container);
        for (int i = 0; i < labels.getChildCount(); i++) {
            if (((TextView) labels.getChildAt(i)).getText().toString().equals(text)) {
                labels.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no label " + text);
    }

    @Test
    public void listsCoursesAndFiltersBySubjectGradeAndArea() {
        Context ctx = TestSupport.signIn();
        ListView list = open();
        // The list is read through waitFor with a size condition rather than right after open().
        // Once it shows three courses, the same three are expected in the AdDao cache under the
        // key "0".
        waitFor("the catalogue", () -> titles(list).size() == 3);
        assertEquals(3, new AdDao(ctx).loadCachedAds("0").size());

        // Subject and grade combine: a grade that still fits keeps the one course, while a new
        // subject tap replaces the earlier subject in the same container. The last grade gives no
        // course for the chosen subject, so the list is empty.
        tapLabel(R.id.ll_subject_container, "语文");
        assertEquals(List.of("小学语文阅读提高班"), titles(list));
        tapLabel(R.id.ll_grade_container, "四年级");
        assertEquals(List.of("小学语文阅读提高班"), titles(list));
        tapLabel(R.id.ll_subject_container, "数学");
        assertEquals(List.of("小学数学思维训练"), titles(list));
        tapLabel(R.id.ll_grade_container, "三年级");
        assertEquals(List.of(), titles(list));

        // the region screen answers with an area; the area narrows the subject and grade chosen
        tapLabel(R.id.ll_subject_container, "英语");
        host.findViewById(R.id.tv_area).performClick();
        // The area label starts the region screen; receiveResult hands back request code 1 with an
        // "area" extra, as that screen would. The first area leaves no course for the current
        // subject, the second leaves one.
        Intent region = shadowOf(host).getNextStartedActivity();
        assertEquals(SelectRegionActivity.class.getName(), region.getComponent().getClassName());
        shadowOf(host).receiveResult(region, 1, new Intent().putExtra("area", "海淀区"));
        assertEquals("海淀区", ((TextView) host.findViewById(R.id.tv_area)).getText().toString());
        assertEquals(List.of(), titles(list));
        host.findViewById(R.id.tv_area).performClick();
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), 1, new Intent().putExtra("area", "朝阳区"));
        assertEquals(List.of("少儿英语口语"), titles(list));

        // Position 1 is the first course after the single header row; after the filters above, the
        // remaining course is expected to have id "3".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(AdDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("adID"));
        host.findViewById(R.id.tv_search).performClick();
        assertEquals(SearchAdActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnchangedCatalogueComesFromTheCache() {
        TestSupport.signIn();
        ListView first = open();
        waitFor("the catalogue", () -> titles(first).size() == 3);
        // the server drops a course but keeps its catalogue version: the app asks with version 1 and keeps its copy
        Backend.get().table("courses").remove(2);
        // A second host and fragment are built; the first host stays as it was. The three titles
        // come back even though the backend's courses table now has only two rows.
        ListView again = open();
        waitFor("the cached catalogue", () -> titles(again).size() == 3);
    }
}

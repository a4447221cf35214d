/*
 * Covers course search and its results: searching a keyword, the keyword history, results read
 * from the local AdDao cache, and opening a result's detail. search() types a keyword, fires the
 * keyboard search action and returns the next started intent, which is null when nothing starts.
 * history() flattens the history container's rows of labels into one list in display order. The
 * first test fills the cache itself, so no server answer is involved; the second types eleven
 * keywords and reopens the screen to read the stored history.
 */
package com.jalvitro.parent.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.AdDetailActivity;
import com.jalvitro.parent.activity.SearchAdActivity;
import com.jalvitro.parent.activity.SearchAdResultActivity;
import com.jalvitro.parent.bean.Advertisement;
import com.jalvitro.parent.db.AdDao;
import com.jalvitro.parent.util.ConfigPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Course search: keyword and its ten-entry history, results from the local DB, a result's detail. */
@RunWith(AppTestRunner.class)
public class SearchTest {
    private static SearchAdActivity open(Context ctx) {
        // as ResourceFragment's search button opens it
        return Robolectric.buildActivity(SearchAdActivity.class, new Intent(ctx, SearchAdActivity.class)).setup().get();
    }

    /** Searches the keyword; the result screen's intent. */
    private static Intent search(SearchAdActivity page, String keyword) {
        EditText input = (EditText) page.findViewById(R.id.et_search_ad);
        input.setText(keyword);
        // The search runs on the keyboard's search action, so no button click is needed after
        // setting the text.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return shadowOf(page).getNextStartedActivity();
    }

    private static List<String> history(SearchAdActivity page) {
        List<String> words = new ArrayList<>();
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.ll_history_container);
        // The history is laid out as rows of labels; reading each row's labels in turn gives the
        // newest-first order checked below.
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                words.add(((TextView) row.getChildAt(i)).getText().toString());
            }
        }
        return words;
    }

    @Test
    public void findsCachedCoursesByTitleAndOpensOne() {
        Context ctx = TestSupport.signIn();
        ArrayList<Advertisement> ads = new ArrayList<>();
        // The keyword searched below begins the first two titles and not the third, so two result
        // rows are expected.
        for (String[] c : new String[][] {{"1", "小学语文阅读提高班"}, {"2", "小学数学思维训练"}, {"3", "少儿英语口语"}}) {
            Advertisement ad = new Advertisement();
            ad.id = c[0];
            ad.title = c[1];
            ad.image = "";
            ad.companyName = "启明教育";
            ad.courseHighlights = new String[] {"小班教学"};
            ads.add(ad);
        }
        // the catalogue's cache (ResourceFragment saves it so)
        new AdDao(ctx).saveAds("0", ads);

        Intent results = search(open(ctx), "小学");
        assertEquals(SearchAdResultActivity.class.getName(), results.getComponent().getClassName());
        SearchAdResultActivity list = Robolectric.buildActivity(SearchAdResultActivity.class, results).setup().get();
        assertEquals("小学", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        ListView rows = (ListView) list.findViewById(R.id.lv_ad);
        assertEquals(2, rows.getAdapter().getCount());
        // Position 1 is the second match; the adapter's count equals the matches, so there is no
        // header to skip here.
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("小学数学思维训练", ((TextView) second.findViewById(R.id.tv_ad_title)).getText().toString());

        rows.performItemClick(second, 1, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(AdDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("adID"));
    }

    @Test
    public void historyKeepsTheTenLatestKeywordsAndIsCleared() {
        Context ctx = TestSupport.signIn();
        SearchAdActivity page = open(ctx);
        assertNull(search(page, "  "));
        assertEquals(ctx.getString(R.string.enter_course_name), ShadowToast.getTextOfLatestToast());

        // Eleven keywords on one page; the history keeps ten, newest first, so the first keyword
        // is gone.
        for (int i = 1; i <= 11; i++) {
            search(page, "词" + i);
        }
        // A fresh screen shows the history as stored rather than as the first page left its views.
        page = open(ctx);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_search_history).getVisibility());
        assertEquals(List.of("词11", "词10", "词9", "词8", "词7", "词6", "词5", "词4", "词3", "词2"), history(page));
        ((ViewGroup) ((ViewGroup) page.findViewById(R.id.ll_history_container)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("词11", shadowOf(page).getNextStartedActivity().getStringExtra("title"));

        page.findViewById(R.id.rl_delete_history).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.rl_search_history).getVisibility());
        // The default "x" would come back if the key were missing, so this requires the stored
        // history key itself to be emptied.
        assertEquals("", ConfigPrefs.getString(ctx, "search_history", "x"));
        assertEquals(View.GONE, open(ctx).findViewById(R.id.rl_search_history).getVisibility());
    }
}

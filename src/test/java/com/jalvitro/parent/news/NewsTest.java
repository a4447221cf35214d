/*
 * Covers the Information tab of the main screen and the article screen it opens. The first test
 * lists three articles, newest first, and opens the top one in InformationDetailActivity. It then
 * follows a link, returns from another app, presses back and destroys the screen, all on the same
 * WebView. The second test first points the request at an account the backend refuses, then
 * corrupts a news row. Both cases show the empty picture, but only the unreadable reply is written
 * to the backend's appErrorLogs table.
 */
package com.jalvitro.parent.news;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.InformationDetailActivity;
import com.jalvitro.parent.activity.MainActivity;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import backend.Backend;

@RunWith(AppTestRunner.class)
public class NewsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The app's main screen on its Information tab. */
    private MainActivity showNewsTab() {
        // Each call builds a fresh MainActivity, so one test can open the tab twice under
        // different prefs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_information).performClick();
        return main;
    }

    @Test
    public void newsTabListsArticlesNewestFirstAndOpensOneInTheWebView() {
        TestSupport.signIn("2");
        MainActivity host = showNewsTab();
        ListView list = host.findViewById(R.id.refresh);
        // Rows arrive after the request returns, so the count is polled.
        waitFor("news rows", () -> list.getAdapter().getCount() == 3);
        assertEquals(View.GONE, host.findViewById(R.id.iv_nomessage).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("如何陪孩子养成阅读习惯", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(InformationDetailActivity.class.getName(), open.getComponent().getClassName());
        // Newest first puts newsId=2 at the top; its address is handed over in the url extra.
        assertEquals("http://www.service.example/bjweb/news/detail?newsId=2", open.getStringExtra("url"));

        org.robolectric.android.controller.ActivityController<InformationDetailActivity> article =
                Robolectric.buildActivity(InformationDetailActivity.class, open).setup();
        InformationDetailActivity detail = article.get();
        // The WebView is taken as the first child of rl_webview.
        WebView web = (WebView) ((android.view.ViewGroup) detail.findViewById(R.id.rl_webview)).getChildAt(0);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(open.getStringExtra("url"), shadowWeb.getLastLoadedUrl());
        // a link in the article stays in the same WebView
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.service.example/bjweb/news/detail?newsId=1"));
        // Returning true means the page handled the link itself, and the last loaded url shows it
        // went to the same WebView.
        assertEquals("http://www.service.example/bjweb/news/detail?newsId=1", shadowWeb.getLastLoadedUrl());

        // back from another app, the page the parent was on stays in the same live WebView
        article.pause().stop().restart().start().resume();
        // The stop-and-restart cycle neither destroys the WebView nor reloads the first article.
        assertFalse(shadowWeb.wasDestroyCalled());
        assertEquals("http://www.service.example/bjweb/news/detail?newsId=1", shadowWeb.getLastLoadedUrl());
        // with no page to go back to, back closes the article
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Down and up are both sent, so a handler on either event sees a whole press.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        // Finishing alone does not destroy the WebView; destroy after it does.
        article.pause().stop().destroy();
        assertTrue(shadowWeb.wasDestroyCalled());
    }

    @Test
    public void failedOrUnreadableNewsShowTheEmptyPictureAndAnUnreadableReplyIsReported() {
        // the server does not know this account: the tab shows its empty picture
        TestSupport.signIn("2");
        // Changing the login name after signing in sends the request for 13800000009, which the
        // backend refuses; a refusal adds nothing to the error log.
        ConfigPrefs.putString(ctx, PrefKeys.LOGIN_NAME, "13800000009");
        MainActivity refused = showNewsTab();
        View empty = refused.findViewById(R.id.iv_nomessage);
        waitFor("empty picture", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) refused.findViewById(R.id.refresh)).getAdapter().getCount());
        assertEquals(0, Backend.get().table("appErrorLogs").size());

        // a reply the app cannot read is reported to the server's error log
        TestSupport.signIn("2");
        // Putting text where createdTime is expected makes the reply unreadable to the app.
        Backend.get().table("news").get(0).getAsJsonObject().addProperty("createdTime", "yesterday");
        MainActivity unreadable = showNewsTab();
        waitFor("error report", () -> Backend.get().table("appErrorLogs").size() == 1);
        JsonObject log = Backend.get().table("appErrorLogs").get(0).getAsJsonObject();
        // The report names the interface and carries user id 1 of the signed-in account.
        assertEquals("P0701:获取资讯", log.get("appInterface").getAsString());
        assertEquals("1", log.get("userId").getAsString());
        assertEquals(View.VISIBLE, unreadable.findViewById(R.id.iv_nomessage).getVisibility());
    }
}

package com.jalvitro.parent.news;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.InformationDetailActivity;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.fragment.InformationFragment;
import com.jalvitro.parent.util.ConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import backend.Backend;

@RunWith(AppTestRunner.class)
public class NewsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The Information tab as MainActivity's pager adds it: the fragment in a support FragmentActivity. */
    private FragmentActivity showNewsTab(InformationFragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private void signIn() {
        ConfigPrefs.putInt(ctx, PrefKeys.CHILD_ID, 1);
        ConfigPrefs.putString(ctx, PrefKeys.LOGIN_NAME, "13800000001");
        ConfigPrefs.putString(ctx, PrefKeys.PARENT_TYPE_ID, "2");
    }

    @Test
    public void newsTabListsArticlesNewestFirstAndOpensOneInTheWebView() {
        signIn();
        InformationFragment fragment = new InformationFragment();
        FragmentActivity host = showNewsTab(fragment);
        ListView list = fragment.getView().findViewById(R.id.refresh);
        waitFor("news rows", () -> list.getAdapter().getCount() == 3);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.iv_nomessage).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("如何陪孩子养成阅读习惯", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(InformationDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://www.service.example/bjweb/news/detail?newsId=2", open.getStringExtra("url"));

        org.robolectric.android.controller.ActivityController<InformationDetailActivity> article =
                Robolectric.buildActivity(InformationDetailActivity.class, open).setup();
        InformationDetailActivity detail = article.get();
        WebView web = (WebView) ((android.view.ViewGroup) detail.findViewById(R.id.rl_webview)).getChildAt(0);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(open.getStringExtra("url"), shadowWeb.getLastLoadedUrl());
        // a link in the article stays in the same WebView
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.service.example/bjweb/news/detail?newsId=1"));
        assertEquals("http://www.service.example/bjweb/news/detail?newsId=1", shadowWeb.getLastLoadedUrl());

        // back from another app, the article is shown again in the same live WebView
        article.pause().stop().restart().start().resume();
        assertFalse(shadowWeb.wasDestroyCalled());
        assertEquals(open.getStringExtra("url"), shadowWeb.getLastLoadedUrl());
        article.pause().stop().destroy();
        assertTrue(shadowWeb.wasDestroyCalled());
    }

    @Test
    public void failedOrUnreadableNewsShowTheEmptyPictureAndAnUnreadableReplyIsReported() {
        // not signed in: the server refuses, and the tab shows its empty picture
        InformationFragment refused = new InformationFragment();
        showNewsTab(refused);
        View empty = refused.getView().findViewById(R.id.iv_nomessage);
        waitFor("empty picture", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) refused.getView().findViewById(R.id.refresh)).getAdapter().getCount());
        assertEquals(0, Backend.get().table("appErrorLogs").size());

        // a reply the app cannot read is reported to the server's error log
        signIn();
        Backend.get().table("news").get(0).getAsJsonObject().addProperty("createdTime", "yesterday");
        InformationFragment unreadable = new InformationFragment();
        showNewsTab(unreadable);
        waitFor("error report", () -> Backend.get().table("appErrorLogs").size() == 1);
        JsonObject log = Backend.get().table("appErrorLogs").get(0).getAsJsonObject();
        assertEquals("P0701:获取资讯", log.get("appInterface").getAsString());
        assertEquals("1", log.get("userId").getAsString());
        assertEquals(View.VISIBLE, unreadable.getView().findViewById(R.id.iv_nomessage).getVisibility());
    }
}

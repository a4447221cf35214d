/*
 * Checks the app's WebView screens that are opened with title and url extras: UrlActivity,
 * PrivacyPolicyActivity, ModifyGradeActivity, ModifySubjectActivity and
 * FocusThePublicNumberActivity. Each screen's WebView is found as the first child of rl_webview,
 * and open() builds a screen already loading PAGE. Links to OTHER stay in the same WebView, and a
 * tel: link goes out as a VIEW intent. The privacy page waits behind a retry layer while offline.
 * The public-number page shares to WeChat through ShareAction, whose static installed flag and
 * last record are shared across tests.
 */
package com.jalvitro.parent.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.FocusThePublicNumberActivity;
import com.jalvitro.parent.activity.ModifyGradeActivity;
import com.jalvitro.parent.activity.ModifySubjectActivity;
import com.jalvitro.parent.activity.PrivacyPolicyActivity;
import com.jalvitro.parent.activity.UrlActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static com.jalvitro.parent.TestSupport.waitFor;

@RunWith(AppTestRunner.class)
public class WebPagesTest {
    /**
     * PAGE is what every screen built here loads first; OTHER is the link followed from it.
     */
    private static final String PAGE = "http://www.service.example/bjweb/news/detail?newsId=1";
    private static final String OTHER = "http://www.service.example/bjweb/news/detail?newsId=2";

    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void noWeChat() {
        // installed is static, so it is reset after each test and the next test starts with WeChat
        // absent.
        ShareAction.installed = false;
    }

    /**
     * Builds and fully sets up the screen with the title and PAGE as extras; a null title is put
     * as a null extra.
     */
    private static <T extends Activity> T open(Class<T> screen, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("title", title);
        intent.putExtra("url", PAGE);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The screen's WebView is the first child of rl_webview, or a cast error if another view sits
     * there.
     */
    private static WebView web(Activity page) {
        return (WebView) ((ViewGroup) page.findViewById(R.id.rl_webview)).getChildAt(0);
    }

    @Test
    public void urlPageShowsTitleAndPageAndBackWalksThePageHistory() {
        // as a class message's link opens it
        org.robolectric.android.controller.ActivityController<UrlActivity> screen = Robolectric.buildActivity(UrlActivity.class,
                new Intent(ctx, UrlActivity.class).putExtra("title", "春游通知").putExtra("url", PAGE)).setup();
        UrlActivity page = screen.get();
        // The title extra is shown in the title bar's centre text.
        assertEquals("春游通知", ((TextView) page.findViewById(R.id.tv_center)).getText().toString());
        ShadowWebView web = shadowOf(web(page));
        assertEquals(PAGE, web.getLastLoadedUrl());

        // Returning true means the link is loaded in place, so OTHER becomes the last loaded url.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web(page), OTHER));
        assertEquals(OTHER, web.getLastLoadedUrl());
        // the two pages the WebView has shown
        web.pushEntryToHistory(PAGE);
        // Two entries give the WebView a page to go back to, so back must call goBack once instead
        // of finishing.
        web.pushEntryToHistory(OTHER);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        // back from another app, nothing is reloaded: the page the parent went back to stays
        screen.pause().stop().restart().start().resume();
        assertFalse(web.wasDestroyCalled());
        // The page gone back to is kept: OTHER is still the last url loaded.
        assertEquals(OTHER, web.getLastLoadedUrl());

        // The title bar's back button closes the screen whatever the history holds.
        page.findViewById(R.id.rl_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void privacyPageOfflineShowsRetryLayerAndLoadsOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored before the retry.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the screen treat the phone as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        PrivacyPolicyActivity page = open(PrivacyPolicyActivity.class, "隐私政策");
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.tv_center)).getText().toString());
        assertEquals(ctx.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        View retry = page.findViewById(R.id.layer_reload);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rl_webview).getVisibility());
        // Nothing is loaded while offline; the WebView container stays hidden behind the retry
        // layer.
        assertEquals(null, shadowOf(web(page)).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Retry checks the network again; now online, it hides the layer, shows the WebView and
        // loads PAGE.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_webview).getVisibility());
        assertEquals(PAGE, shadowOf(web(page)).getLastLoadedUrl());
    }

    @Test
    public void gradeAndSubjectPagesLoadTheirPageAndHandOtherSchemesToTheirApps() {
        for (Class<? extends Activity> screen : java.util.Arrays.asList(ModifyGradeActivity.class, ModifySubjectActivity.class)) {
            // A null title is passed, since these checks need only the url.
            Activity page = open(screen, null);
            ShadowWebView web = shadowOf(web(page));
            assertEquals(PAGE, web.getLastLoadedUrl());
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web(page), OTHER));
            assertEquals(OTHER, web.getLastLoadedUrl());
            // A tel: address is not loaded in the page; the call returns true and starts an
            // ACTION_VIEW intent carrying that address.
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web(page), "tel:4001234567"));
            Intent call = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, call.getAction());
            assertEquals("tel:4001234567", call.getDataString());
        }
    }

    @Test
    public void publicNumberPageSharesItsAddressToWeChatAndClosesOnceShared() {
        FocusThePublicNumberActivity page = open(FocusThePublicNumberActivity.class, null);
        // no WeChat on this phone: the share fails and the page stays
        page.findViewById(R.id.bt_enter).performClick();
        // The share answer arrives after the click, so the toast is polled.
        waitFor("share answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // ShareAction.last records the request: WeChat as the platform and PAGE as the shared web
        // address.
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.platform);
        assertEquals(PAGE, ShareAction.last.web.url);
        assertFalse(page.isFinishing());

        // With WeChat present, the share succeeds and the page closes itself.
        ShareAction.installed = true;
        page.findViewById(R.id.bt_enter).performClick();
        waitFor("page closed", page::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Tests the shop's WebView screens and WeChat's pay answers: the class resource page, the orders
 * page, the promotion page's share, the pay result dialogs and the splash ad. web() takes the
 * WebView from a screen's container, and pageSays() plays the page's script by calling the bridge
 * object the screen registered under a name, with a flag and a message. Flag 4 asks to pay for the
 * order JSON that order() builds and flag 5 closes the screen. The pay tests reuse CourseTest's
 * weChatAnswers() and message(), and change order rows in the backend to decide what the server
 * reports back.
 */
package com.jalvitro.parent.shop;

import static com.jalvitro.parent.TestSupport.waitFor;
import static com.jalvitro.parent.shop.CourseTest.message;
import static com.jalvitro.parent.shop.CourseTest.weChatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.AdActivity;
import com.jalvitro.parent.activity.ClassAdActivity;
import com.jalvitro.parent.activity.KaipingAdActivity;
import com.jalvitro.parent.activity.MyOrdersActivity;
import com.jalvitro.parent.config.AppConfig;
import com.jalvitro.parent.custom.CustomWebView;
import com.jalvitro.parent.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.ShareAction;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import backend.Backend;

/** The shop's web pages (class resource page, orders page, promotion page), WeChat's pay answers, the splash ad. */
@RunWith(AppTestRunner.class)
public class WebShopTest {
    private static final String RESOURCE_PAGE = "http://www.school-app.example/bjweb/resource/index.html?advertisementId=1";

    private static WebView web(Activity page, int container) {
        // The WebView is expected as the container's first child; any other child fails the cast.
        return (WebView) ((ViewGroup) page.findViewById(container)).getChildAt(0);
    }

    /** The page's script calling the app's bridge: window.name.postMessage(flag, message). */
    private static void pageSays(WebView web, String bridge, int flag, String message) {
        ((CustomWebView.Bridge) shadowOf(web).getJavascriptInterface(bridge)).postMessage(flag, message);
    }

    private static String order(String courseId, String orderNumber) {
        // The order JSON the page's pay request carries, with company "1" and order source "2"; an
        // empty order number is used for a course not yet ordered.
        return "{\"advertisementsId\":\"" + courseId + "\",\"companyId\":\"1\",\"orderNumber\":\"" + orderNumber + "\",\"orderSource\":\"2\"}";
    }

    @Test
    public void classResourcePagePromisesPrivacyRunsItsScriptAndBuysThroughItsLinks() {
        Context ctx = TestSupport.signIn();
        Intent intent = new Intent(ctx, ClassAdActivity.class).putExtra("res_id", "1").putExtra("res_url", RESOURCE_PAGE)
                .putExtra("res_js", "document.title='班级资源';").putExtra("domain_name", "http://www.school-app.example");
        ActivityController<ClassAdActivity> screen = Robolectric.buildActivity(ClassAdActivity.class, intent).setup();
        ClassAdActivity page = screen.get();
        // A privacy dialog is showing when the screen opens and must be dismissed with its
        // tv_iknow button.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.tv_iknow).performClick();
        assertFalse(privacy.isShowing());

        WebView web = web(page, R.id.rl_resource_webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(RESOURCE_PAGE, shadow.getLastLoadedUrl());
        // When the page finishes loading, the screen runs the res_js script by loading it as a
        // javascript: URL.
        shadow.getWebViewClient().onPageFinished(web, RESOURCE_PAGE);
        assertEquals("javascript:document.title='班级资源';", shadow.getLastLoadedUrl());
        // An ordinary link is loaded with a Referer header equal to the domain_name extra.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.school-app.example/bjweb/resource/index.html?advertisementId=2");
        assertEquals("http://www.school-app.example", shadow.getLastAdditionalHttpHeaders().get("Referer"));

        // the page's buy link: an order for the page's course (res_id), the link's id as the resource
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "hxpay://pay?companyId=1&total_fee=1200&advertisementsId=7"));
        waitFor("the order", () -> Backend.get().find("orders", "outTradeNo", "HX0002") != null);
        JsonObject bought = Backend.get().find("orders", "outTradeNo", "HX0002");
        assertEquals("1", bought.get("advertisementsId").getAsString());
        assertEquals("7", bought.get("resourcesId").getAsString());
        assertEquals(ctx.getString(R.string.paying), ShadowToast.getTextOfLatestToast());
        waitFor("the prepay", () -> bought.has("prepayId"));
        // back from WeChat: the page shown before the buy link comes back
        screen.pause().resume();
        assertEquals("http://www.school-app.example/bjweb/resource/index.html?advertisementId=2", shadow.getLastLoadedUrl());

        // once paid, the page's pay button gets the server's answer that nothing is left to pay
        bought.addProperty("orderStrStatus", 2);
        // An empty order number for the course already paid; the server's refusal is shown as a
        // toast.
        pageSays(web, "jsBridge", 4, order("1", ""));
        TestSupport.until("the answer", () -> "您已购买过该课程".equals(ShadowToast.getTextOfLatestToast()));

        // a pay result opens the orders page; the page's close message closes the screen
        ctx.sendBroadcast(new Intent("com.jalvitro.action.pay_callback").putExtra("url", AppConfig.ORDER_URL));
        TestSupport.until("the orders page", () -> {
            Intent next = shadowOf(page).peekNextStartedActivity();
            return next != null && MyOrdersActivity.class.getName().equals(next.getComponent().getClassName());
        });
        pageSays(web, "jsBridge", 5, "");
        TestSupport.until("the page closes", page::isFinishing);
    }

    @Test
    public void ordersPagePaysAnOrderAndGetsTheResultBack() {
        Context ctx = TestSupport.signIn();
        MyOrdersActivity page = Robolectric.buildActivity(MyOrdersActivity.class, new Intent(ctx, MyOrdersActivity.class)).setup().get();
        WebView web = web(page, R.id.rl_webview);
        assertEquals(AppConfig.ORDER_URL, shadowOf(web).getLastLoadedUrl());

        // Paying an existing order adds no row, as the count of one shows, but gives it a prepay
        // id.
        pageSays(web, "jsBridge", 4, order("2", "HX0001"));
        waitFor("the prepay", () -> Backend.get().find("orders", "outTradeNo", "HX0001").has("prepayId"));
        assertEquals(1, Backend.get().table("orders").size());

        // WeChat reports back; the server has no payment, so the page hears of no paid order
        assertEquals(ctx.getString(R.string.pay_failed1), message(weChatAnswers(0)));
        // With no payment on the server, the page is told gotoPayResult with an empty value; once
        // the order is marked paid, it gets the value the server returns in double quotes.
        TestSupport.until("the page's result", () -> "javascript:gotoPayResult('')".equals(shadowOf(web).getLastLoadedUrl()));

        Backend.get().find("orders", "outTradeNo", "HX0001").addProperty("orderStrStatus", 2);
        assertEquals(ctx.getString(R.string.pay_success), message(weChatAnswers(0)));
        TestSupport.until("the page's result", () -> "javascript:gotoPayResult(\"1735700000\")".equals(shadowOf(web).getLastLoadedUrl()));

        pageSays(web, "jsBridge", 4, order("2", "HX0001"));
        // Paying an order already paid is refused by the server, and its message is shown as a
        // toast.
        TestSupport.until("the answer", () -> "该订单已支付".equals(ShadowToast.getTextOfLatestToast()));
        pageSays(web, "jsBridge", 5, "");
        TestSupport.until("the page closes", page::isFinishing);
    }

    @Test
    public void weChatCancelFailureAndAnUnknownOrderShowTheirMessages() {
        Context ctx = TestSupport.signIn();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp cancel = new PayResp();
        // The entry shows pay_cancel for errCode -2, and OK on that dialog finishes the entry.
        cancel.errCode = -2;
        entry.onResp(cancel);
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.pay_cancel), message(cancelled));
        cancelled.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.until("the entry closes", entry::isFinishing);

        // errCode -1 gives pay_failed without asking the server.
        assertEquals(ctx.getString(R.string.pay_failed), message(weChatAnswers(-1)));
        // the server was never asked to pay anything
        assertEquals("没有待确认的订单", message(weChatAnswers(0)));
    }

    @Test
    public void promotionPageSharesToWeChat() {
        Context ctx = TestSupport.signIn();
        String url = "http://www.school-app.example/bjweb/advertisement/promo.html?advertisementId=1";
        Intent intent = new Intent(ctx, AdActivity.class).putExtra("url", url).putExtra("shareTitle", "小学语文阅读提高班")
                .putExtra("shareUrl", url).putExtra("shareContent", "每周两次阅读与写作训练。").putExtra("img", "");
        AdActivity page = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        assertEquals("小学语文阅读提高班", ((TextView) page.findViewById(R.id.tv_center)).getText().toString());
        WebView web = web(page, R.id.rl_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // Cleared so that only the share made below can set it.
        ShareAction.last = null;
        // The promotion screen's bridge is registered as "android_share", and flag 0 asks for a
        // share.
        pageSays(web, "android_share", 0, "");
        // WeChat is not on this phone: the share is handed to it and fails
        TestSupport.until("the share answer", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        // The share goes to WeChat with the URL, title and description taken from the screen's
        // extras.
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.platform);
        assertEquals(url, ShareAction.last.web.url);
        assertEquals("小学语文阅读提高班", ShareAction.last.web.title);
        assertEquals("每周两次阅读与写作训练。", ShareAction.last.web.description);
    }

    @Test
    public void splashAdClosesWhenTheAdServiceHasNoAd() {
        // Built without signing in; the test only expects the screen to finish by itself.
        KaipingAdActivity splash = Robolectric.buildActivity(KaipingAdActivity.class).setup().get();
        TestSupport.until("the splash closes", splash::isFinishing);
    }
}

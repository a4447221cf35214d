/*
 * Checks the course detail screen and what it leads to: the company screen, the comment list, the
 * full-screen picture viewer and buying with WeChat Pay, using the backend's tables as the
 * server's side. open() starts AdDetailActivity for a course id and returns once the title is
 * filled; text() reads a TextView. weChatAnswers() hands a PayResp to a fresh WXPayEntryActivity
 * and returns the next alert dialog, and message() reads that dialog's text; both are
 * package-level because WebShopTest reuses them. The buying test depends on its order of steps: it
 * creates an order, changes rows in the orders table, then replays WeChat's answer, so each dialog
 * reflects the table at that moment.
 */
package com.jalvitro.parent.shop;

import static com.jalvitro.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.jalvitro.parent.AppTestRunner;
import com.jalvitro.parent.R;
import com.jalvitro.parent.TestSupport;
import com.jalvitro.parent.activity.AdCommentList;
import com.jalvitro.parent.activity.AdCompanyDetailActivity;
import com.jalvitro.parent.activity.AdDetailActivity;
import com.jalvitro.parent.bean.Advertisement;
import com.jalvitro.parent.db.AdDao;
import com.jalvitro.parent.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A course: its details, its company, its comments, its pictures full screen, and buying it with WeChat Pay. */
@RunWith(AppTestRunner.class)
public class CourseTest {
    private static AdDetailActivity open(String adId) {
        // as the catalogue, the search results and a company's course list open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdDetailActivity.class).putExtra("adID", adId);
        AdDetailActivity page = Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
        // A non-empty title is the sign that the course details have arrived; every check in the
        // tests runs after it.
        waitFor("the course", () -> text(page, R.id.tv_ad_title).length() > 0);
        return page;
    }

    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** WeChat's pay result as WeChat hands it to the app's entry screen; the dialog it shows. */
    static AlertDialog weChatAnswers(int errCode) {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // The dialog shown before onResp is kept so the wait below can tell a new dialog from it;
        // without it, a dialog left by an earlier step would pass the check at once.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        entry.onResp(resp);
        waitFor("the pay result", () -> ShadowAlertDialog.getLatestAlertDialog() != shown);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void showsTheCourseItsCompanyAndItsComments() {
        Context ctx = TestSupport.signIn();
        AdDetailActivity page = open("1");
        assertEquals("小学语文阅读提高班", text(page, R.id.tv_ad_title));
        assertEquals("启明教育", text(page, R.id.tv_name));
        // One comment for course 1, shown as the comment label followed by the count in
        // parentheses.
        assertEquals(ctx.getString(R.string.comment) + "(1)", text(page, R.id.tv_pinglun));
        assertEquals("老师讲得很细，孩子喜欢。", text(page, R.id.tv_comment));
        assertEquals(View.VISIBLE, page.findViewById(R.id.in_first_comment).getVisibility());

        page.findViewById(R.id.tv_pinglun).performClick();
        Intent comments = shadowOf(page).getNextStartedActivity();
        assertEquals(AdCommentList.class.getName(), comments.getComponent().getClassName());
        assertEquals("1", comments.getStringExtra("companyId"));
        // These extras match those the comment screen is opened with in CommentTest.
        assertEquals("1", comments.getStringExtra("state"));

        // the company lists its courses from the catalogue's cache
        ArrayList<Advertisement> cached = new ArrayList<>();
        // Each row is id, company id and title; two rows share company 1, so the company screen is
        // expected to list two courses.
        for (String[] c : new String[][] {{"1", "1", "小学语文阅读提高班"}, {"2", "1", "小学数学思维训练"}, {"3", "2", "少儿英语口语"}}) {
            Advertisement ad = new Advertisement();
            ad.id = c[0];
            ad.companyId = c[1];
            ad.title = c[2];
            ad.image = "";
            cached.add(ad);
        }
        // Saved under the key "0", the same key the catalogue cache is read from in CatalogueTest.
        new AdDao(ctx).saveAds("0", cached);
        page.findViewById(R.id.rl_ad_company_detail).performClick();
        Intent company = shadowOf(page).getNextStartedActivity();
        assertEquals("1", company.getStringExtra("companyId"));
        AdCompanyDetailActivity companyPage = Robolectric.buildActivity(AdCompanyDetailActivity.class, company).setup().get();
        waitFor("the company", () -> text(companyPage, R.id.tv_ad_company_name).equals("启明教育"));
        assertEquals("环境不错。", text(companyPage, R.id.tv_comment));
        assertEquals(2, ((ListView) companyPage.findViewById(R.id.lv_kecheng)).getAdapter().getCount());

        companyPage.findViewById(R.id.tv_pinglun).performClick();
        AdCommentList list = Robolectric.buildActivity(AdCommentList.class, shadowOf(companyPage).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.comment_list);
        // The count includes the header and footer, so more than two means at least one comment
        // row has arrived.
        waitFor("the company's comments", () -> rows.getAdapter().getCount() > 2);
        // the pull-to-refresh header and load-more footer around one comment
        assertEquals(3, rows.getAdapter().getCount());
    }

    @Test
    public void aCourseTheServerNoLongerHasLeavesItsLinksIdle() {
        TestSupport.signIn();
        // the catalogue's cache still lists course 3; the server has dropped it
        Backend.get().table("courses").remove(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdDetailActivity.class).putExtra("adID", "3");
        AdDetailActivity page = Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
        // Each link is clicked with no course details loaded: none starts a screen, and the orders
        // table keeps its single existing row, so the buy button placed no order.
        for (int link : new int[] {R.id.rl_ad_company_detail, R.id.tv_pinglun, R.id.tv_qupinglun, R.id.tv_zhifu}) {
            page.findViewById(link).performClick();
        }
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(1, Backend.get().table("orders").size());
    }

    @Test
    public void picturesOpenFullScreenAndBackClosesThem() {
        TestSupport.signIn();
        AdDetailActivity page = open("1");
        RecyclerView strip = (RecyclerView) page.findViewById(R.id.rv_img);
        waitFor("the picture strip", () -> {
            // The strip is measured and laid out by hand on each check, because a RecyclerView
            // creates its child views only during layout; one child means the single picture is on
            // screen.
            strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
            strip.layout(0, 0, 1000, 300);
            return strip.getChildCount() == 1;
        });
        strip.getChildAt(0).findViewById(R.id.iv_item).performClick();
        View viewer = page.findViewById(R.id.rl_browse_bigpic);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        assertEquals(1, ((ViewPager) page.findViewById(R.id.viewPager)).getAdapter().getCount());

        // Back while the viewer is open closes the viewer and leaves the activity running.
        page.onBackPressed();
        TestSupport.until("the viewer closes", () -> viewer.getVisibility() == View.GONE);
        assertTrue(!page.isFinishing());
    }

    @Test
    public void buyingGoesToWeChatAndTheServerDecidesThePayment() {
        Context ctx = TestSupport.signIn();
        AdDetailActivity page = open("1");
        page.findViewById(R.id.tv_zhifu).performClick();
        // The orders table starts with one order, so two means this purchase was placed; it is
        // expected under outTradeNo HX0002, for user 1 and a total of 1200.
        waitFor("the order", () -> Backend.get().table("orders").size() == 2);
        JsonObject order = Backend.get().find("orders", "outTradeNo", "HX0002");
        assertEquals(1, order.get("userId").getAsInt());
        assertEquals("1200", order.get("totalFee").getAsString());
        // WeChat is not installed here: nothing is paid until WeChat reports back
        assertEquals(1, order.get("orderStrStatus").getAsInt());

        // another parent's order, handed to WeChat later and paid, is not this parent's answer
        JsonObject other = order.deepCopy();
        other.addProperty("userId", 2);
        other.addProperty("prepaySeq", order.get("prepaySeq").getAsInt() + 1);
        other.addProperty("orderStrStatus", 2);
        Backend.get().table("orders").add(other);
        // WeChat says done, but the server has no payment: the order is unpaid
        AlertDialog unpaid = weChatAnswers(0);
        // The failure shows that the answer follows this parent's own unpaid order, not the later
        // paid order of user 2.
        assertEquals(ctx.getString(R.string.pay_failed1), message(unpaid));

        // the payment reached the server (WeChat's notice): now it is paid, and OK opens the orders page
        order.addProperty("orderStrStatus", 2);
        AlertDialog paid = weChatAnswers(0);
        assertEquals(ctx.getString(R.string.pay_success), message(paid));
        // OK on the success dialog sends the pay_callback broadcast whose "url" extra is the
        // orders page for user 1.
        paid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the orders page broadcast", () -> {
            java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            return !sent.isEmpty() && "com.jalvitro.action.pay_callback".equals(sent.get(sent.size() - 1).getAction());
        });
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("http://www.school-app.example/bjweb/order/index.html?userId=1", sent.get(sent.size() - 1).getStringExtra("url"));

        // a course already bought gives no new order
        ShadowToast.reset();
        page.findViewById(R.id.tv_zhifu).performClick();
        TestSupport.until("the refusal", () -> ctx.getString(R.string.pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Three orders: the one the table started with, this test's order and the copied order,
        // and no fourth.
        assertEquals(3, Backend.get().table("orders").size());
        // Runs main-thread tasks that fall due within the next two seconds before the test ends.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}

/*
 * Lets the user submit an email address to bind to the account, and shows a native ad under the
 * form. The field is prefilled from local preferences, or from the server when nothing is saved.
 * initView wires the views, starts the ad load and calls loadSavedEmail. Tapping the submit button
 * checks the text with PhoneTextUtil.isEmail before sendBindEmail posts it. While a request is in
 * flight, lockSubmitting blocks the input, and resetInputState unblocks it when a result arrives.
 * On success the address is saved under PrefKeys.EMAIL and the screen closes. The ad for slot 9001
 * is destroyed with the page and removed from NativeAdRegistry in onDestroy.
 */
package com.jalvitro.parent.activity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.ad.cache.NativeAdRegistry;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.request.BindEmailApi;
import com.jalvitro.parent.request.StatisticsReporter;
import com.jalvitro.parent.request.UserInfoApi;
import com.jalvitro.parent.util.AdCenter;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.PhoneTextUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.TipDisplay;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.api.ApiClient;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BindEmailActivity extends BaseActivity {
    private LinearLayout backLayout;
    private RelativeLayout warningLayout;
    private TextView warningText;
    private EditText emailInput;
    private ProgressBar progressBar;
    private TextView registButton;
    /**
     * Shows inline warnings inside warningLayout and warningText when the typed text is not an
     * email.
     */
    private TipDisplay tipPopup = new TipDisplay();
    /**
     * Shared helper used for the user id, the pixel conversion and the screen width.
     */
    private AndroidUtil commonUtil = new AndroidUtil();
    private RelativeLayout adContainer;

    /**
     * Sends the bind request with four values: an empty first argument, the current Unix time in
     * seconds, the stored user id and the address. The callbacks drive the form state. onStart
     * locks the form, and the finally block in onResult unlocks it in every case: accepted,
     * rejected, or a reply that cannot be parsed. onNoNetwork only shows a toast.
     */
    private void sendBindEmail(final Context context, final String email) {
        BindEmailApi bindEmailApi = new BindEmailApi(context);
        // The time is milliseconds divided by 1000 and cast to int (for example, 5000 ms becomes
        // 5).
        bindEmailApi.bindEmail("", (int) (System.currentTimeMillis() / 1000), this.commonUtil.getUserId(context), email, new BindEmailApi.BindEmailCallback() {
            @Override // com.jalvitro.parent.request.BindEmailApi.BindEmailCallback
            public void onStart() {
                BindEmailActivity.this.lockSubmitting();
            }

            @Override // com.jalvitro.parent.request.BindEmailApi.BindEmailCallback
            public void onNoNetwork() {
                ToastManager.getInstance().showShortToast(context, context.getResources().getString(R.string.no_network));
            }

            @Override // com.jalvitro.parent.request.BindEmailApi.BindEmailCallback
            public void onResult(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    // Success means responseStatus equals ApiClient.ERRORCODE_SUCCESS. optInt
                    // yields 0 when the key is missing.
                    if (response.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                        // The address is saved locally before finishing, so the next visit
                        // prefills it without a server call.
                        ConfigPrefs.putString(context, PrefKeys.EMAIL, email);
                        ToastManager.getInstance().showShortToast(context, context.getResources().getString(R.string.email_OK));
                        BindEmailActivity.this.finish();
                        return;
                    }
                    // For any other status, the server's error text is taken from the response
                    // through ResponseErrorUtil.
                    ToastManager.getInstance().showShortToast(context, ResponseErrorUtil.getErrorMessage(response));
                } catch (Exception ignored) {
                    // Reached when parsing or handling the reply throws; the user then sees the
                    // email-format failure string.
                    ToastManager.getInstance().showShortToast(context, context.getResources().getString(R.string.email_format_failed));
                } finally {
                    BindEmailActivity.this.resetInputState();
                }
            }
        });
    }

    /**
     * Prefers the address saved in preferences. Only when that value is empty does it ask the
     * server for user info and copy a non-empty userMail into the field. Network failures and bad
     * replies are ignored without a message, so the field stays empty.
     */
    private void loadSavedEmail(Context context) {
        String savedEmail = ConfigPrefs.getString(context, PrefKeys.EMAIL, "");
        if (savedEmail.equals("")) {
            new UserInfoApi(context).getUserInfo(new AndroidUtil().getUserId(context), (int) (System.currentTimeMillis() / 1000), new UserInfoApi.UserInfoCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onNoNetwork() {
                }

                @Override
                public void onResult(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        if (response.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                            // optJSONObject returns null when responseData is missing, and calling
                            // optString on that null throws. The catch below then drops the reply.
                            String userMail = response.optJSONObject("responseData").optString("userMail");
                            // An empty userMail leaves the field as it was.
                            if (userMail == null || userMail.equals("")) {
                                return;
                            }
                            BindEmailActivity.this.emailInput.setText(userMail);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            this.emailInput.setText(savedEmail);
        }
    }

    /**
     * Shows the spinner, hides the keyboard and blocks both the field and the button, so the
     * address cannot be sent again while the request is waiting.
     */
    private void lockSubmitting() {
        this.progressBar.setVisibility(View.VISIBLE);
        new AndroidUtil().hideKeyboard(this);
        this.emailInput.setFocusable(false);
        this.registButton.setEnabled(false);
    }

    /**
     * Reverses lockSubmitting. setFocusableInTouchMode(true) also makes the view focusable again,
     * which restores what setFocusable(false) removed.
     */
    private void resetInputState() {
        this.progressBar.setVisibility(View.GONE);
        this.emailInput.setFocusableInTouchMode(true);
        this.registButton.setEnabled(true);
    }

    @Override // com.jalvitro.parent.activity.BaseActivity
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_edit_email);
        this.backLayout = (LinearLayout) findViewById(R.id.ll_back);
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                BindEmailActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.change_email));
        this.warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
        this.warningText = (TextView) findViewById(R.id.tv_warning);
        this.emailInput = (EditText) findViewById(R.id.et_phone);
        this.progressBar = (ProgressBar) findViewById(R.id.checking_progressBar);
        this.registButton = (TextView) findViewById(R.id.bt_regist);
        this.registButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                String email = BindEmailActivity.this.emailInput.getText().toString();
                // Text that fails the email check never reaches the server; the
                // please_enter_right_email tip is shown instead.
                if (PhoneTextUtil.isEmail(email)) {
                    BindEmailActivity bindEmailActivity = BindEmailActivity.this;
                    // The callbacks use this application context for their toasts, resources and
                    // the preference write.
                    bindEmailActivity.sendBindEmail(bindEmailActivity.getApplicationContext(), email);
                } else {
                    BindEmailActivity.this.tipPopup.show(BindEmailActivity.this.warningLayout, BindEmailActivity.this.warningText, BindEmailActivity.this.getResources().getString(R.string.please_enter_right_email));
                }
            }
        });
        adContainer = (RelativeLayout) findViewById(R.id.rl_nativead);
        // The ad width is the screen width minus the pixel value dip2px returns for 30. For
        // example, if dip2px returns 90 on a 1080-pixel-wide screen, the ad gets 990.
        int dip30 = commonUtil.dip2px(this, 30.0F);
        int screenWidth = commonUtil.getScreenWidth(this) - dip30;
        // 9001 is the same slot id that onDestroy removes from NativeAdRegistry.
        AdCenter.AdManager.loadNativeAd(9001, this, adContainer, 0, screenWidth, new AdCenter.AdListener() {
            @Override
            public void onStateChanged(int index, int state) {
                // The container is made visible only when the listener reports state 3; other
                // states leave it as the layout set it.
                if (state == 3) {
                    adContainer.setVisibility(View.VISIBLE);

                }
            }
        });
        // Runs last, so emailInput is already bound when the prefill, or its later server reply,
        // writes to it.
        loadSavedEmail(this);
    }

    @Override // com.jalvitro.parent.activity.BaseActivity
    public void onDestroyPage() {
        super.onDestroyPage();
        // Releases the ads held by AdCenter.AdManager when the page is torn down.
        AdCenter.AdManager.destroy();
    }

    @Override // com.jalvitro.parent.activity.BaseActivity
    public void onResumePage() {
        super.onResumePage();
        // Starts the analytics page timer under the name SplashScreen. onPausePage ends the timer
        // under the same name, so the two names must stay matched.
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override // com.jalvitro.parent.activity.BaseActivity
    public void trackPageView(Context context) {
        // Reports a view of this page to the statistics service each time the base class asks for
        // it.
        new StatisticsReporter().report(context, "Setting up mailbox page");
    }

    @Override // com.jalvitro.parent.activity.BaseActivity
    public void onPausePage() {
        super.onPausePage();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        // Runs in Activity.onDestroy as well as onDestroyPage, and drops the cached native ad for
        // slot 9001.
        NativeAdRegistry.remove(9001);
    }
}

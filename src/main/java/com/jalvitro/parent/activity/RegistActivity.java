/*
 * Registration screen. The user enters a phone number, requestRegistCode asks UserInitApi whether
 * that account is initialised and hands the answer to RegistCheckInitListener, and
 * goToVerification moves on to AccountVerificationActivity. showChecking and hideChecking are a
 * pair that toggle the checking progress bar and whether the phone field can take focus. Views are
 * bound only in initView, so these helpers rely on it having run.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.UserInitApi;
import com.jalvitro.parent.custom.DelegatingTextWatcher;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.TipDisplay;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册：输入手机号，检测账号是否已初始化，未初始化的进入设置密码
 */
public class RegistActivity extends BaseActivity {
	RelativeLayout warningLayout;
	TextView warningText;
	EditText phoneEdit;
	Button registButton;
	private ProgressBar progressBar;
	TipDisplay registManager = new TipDisplay();

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_regist);
		findViewById(R.id.rl_title_left).setOnClickListener(new CloseClickListener(this));
		((TextView) findViewById(R.id.tv_center)).setText("注册");
		warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
		warningText = (TextView) findViewById(R.id.tv_warning);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		phoneEdit.addTextChangedListener(new DelegatingTextWatcher(new PhoneTextWatcher(this)));
		progressBar = (ProgressBar) findViewById(R.id.checking_progressBar);
		registButton = (Button) findViewById(R.id.bt_regist);
		registButton.setOnClickListener(new SubmitClickListener(this));
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		// The same page name must be passed to onPageStart and onPageEnd so the two calls pair up.
		MobclickAgent.onPageStart("RegistActivity");
	}

	@Override
	public void onPagePause() {
		super.onPagePause();
		MobclickAgent.onPageEnd("RegistActivity");
	}

	/**
	 * 检测用户是否初始化
	 */
	final void requestRegistCode(String loginName) {
		// The login name goes both to the request and to the listener, so the listener still has
		// it when the reply arrives.
		new UserInitApi(context).checkUserInit(loginName, new RegistCheckInitListener(this, loginName));
	}

	final void showChecking() {
		progressBar.setVisibility(View.VISIBLE);
		new AndroidUtil().hideSoftInput(this);
		// Hides the keyboard and makes the phone field unfocusable, so it can't take focus while
		// the check runs.
		phoneEdit.setFocusable(false);
	}

	final void hideChecking() {
		progressBar.setVisibility(View.GONE);
		// setFocusableInTouchMode(true) also makes the view focusable again, undoing the
		// setFocusable(false) in showChecking.
		phoneEdit.setFocusableInTouchMode(true);
	}

	/**
	 * 跳转到验证手机号页面，验证通过后设置密码
	 */
	final void goToVerification(int userId, String loginName) {
		Intent intent = new Intent(this, AccountVerificationActivity.class);
		intent.putExtra("loginName", loginName);
		intent.putExtra("userId", userId);
		startActivity(intent);
		// finish() removes the registration screen, so Back from verification does not return
		// here.
		finish();
	}

	static class CloseClickListener implements View.OnClickListener {
	    final RegistActivity activity;

	    CloseClickListener(RegistActivity activity) {
	        this.activity = activity;
	    }

	    @Override
	    public void onClick(View v) {
	        // Closes the registration screen without setting a result.
	        activity.finish();
	    }
	}
}

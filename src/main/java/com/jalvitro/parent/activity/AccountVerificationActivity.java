/*
 * Verifies the phone number of an account before its password is set. initView reads userId and
 * loginName from the launching intent and routes the back, get-code and continue views through
 * onClick. Get-code disables its button, starts a Timer task once a second for the countdown, and
 * asks the server to send a code to loginName, with an AccountVerificationCallback for the reply.
 * Continue compares the trimmed input with randomNumber, and on a match opens
 * InitPasswordSuccessActivity with phone and userId and closes this screen.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.RandomNumberRequester;
import com.jalvitro.parent.custom.DelegatingTextWatcher;
import com.jalvitro.parent.util.PhoneTextUtil;
import com.jalvitro.parent.util.TipDisplay;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

/**
 * 账号验证：向注册的手机号发送验证码，验证通过后设置密码
 */
public class AccountVerificationActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout warningLayout;
	TextView warningText;
	TextView getCodeButton;
	private EditText codeInput;
	Button submitButton;
	TipDisplay tipHelper = new TipDisplay();
	int userId;
	String loginName;
	// 服务器返回的验证码
	String randomNumber;
	// 倒计时
	int countdownSeconds = 59;
	@SuppressLint("HandlerLeak")
	Handler countdownHandler = new CountdownHandler(this);
	Timer timer;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_account_verification);
		findViewById(R.id.ll_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("验证手机号");
		warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
		warningText = (TextView) findViewById(R.id.tv_warning);
		Intent intent = getIntent();
		// Falls back to 0 when the extra is missing.
		userId = intent.getIntExtra("userId", 0);
		loginName = intent.getStringExtra("loginName");
		((TextView) findViewById(R.id.tv_phone)).setText(PhoneTextUtil.formatPhone(getApplicationContext(), loginName));
		getCodeButton = (TextView) findViewById(R.id.tv_get_verification_code);
		getCodeButton.setOnClickListener(this);
		codeInput = (EditText) findViewById(R.id.et_verification_code);
		codeInput.addTextChangedListener(new DelegatingTextWatcher(new AccountVerificationTextWatcher(this)));
		submitButton = (Button) findViewById(R.id.bt_continue);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		MobclickAgent.onPageStart("AccountVerificationActivity");
	}

	@Override
	public void onPagePause() {
		super.onPagePause();
		MobclickAgent.onPageEnd("AccountVerificationActivity");
	}

	@Override
	protected void onDestroy() {
		// The Timer runs on its own thread, so it is cancelled here. Otherwise its task would keep
		// firing after the screen is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_get_verification_code:
			sendCode();
			break;
		case R.id.bt_continue:
			checkCode(codeInput.getText().toString().trim());
			break;
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendCode() {
		getCodeButton.setEnabled(false);
		getCodeButton.setTextColor(getResources().getColor(R.color.color_hint));
		timer = new Timer();
		// Delay 0 and period 1000 ms: the first tick runs at once, then one follows each second.
		timer.schedule(new AccountCodeCountdownTask(this), 0, 1000);
		new RandomNumberRequester(getApplicationContext()).requestRandomNumber(loginName, "", "",
				new AccountVerificationCallback(this));
	}

	private void checkCode(String code) {
		// Checked first because the comparison below calls equals on randomNumber. Until a code
		// has arrived, the user is asked to request one again.
		if (randomNumber == null || randomNumber.equals("")) {
			tipHelper.showTipThenHide(warningLayout, warningText, "请重新获取验证码");
		} else if (!randomNumber.equals(code)) {
			tipHelper.showTipThenHide(warningLayout, warningText, "验证码错误");
		} else {
			// 验证通过，设置密码
			Intent intent = new Intent(this, InitPasswordSuccessActivity.class);
			intent.putExtra("phone", loginName);
			intent.putExtra("userId", userId);
			startActivity(intent);
			// This screen is finished so that going back from the next screen does not return
			// here.
			finish();
		}
	}
}

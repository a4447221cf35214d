/*
 * Changes the account's phone number in two steps: request an SMS code for the new number, then
 * submit the number together with the code. Pressing "get code" saves the typed number in
 * phoneNumber, disables the button, starts a one-second Timer whose CountdownTask works with
 * countdownHandler and countdownSeconds (59), and sends the old number from preferences plus the
 * new one. Pressing change requires the field to still match phoneNumber and the typed code to
 * equal verificationCode before submitPhoneChange runs. The timer is cancelled in onDestroy.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.RandomNumberRequester;
import com.jalvitro.parent.api.UpdatePhoneNumberRequest;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.custom.DelegatingTextWatcher;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.PhoneTextUtil;
import com.jalvitro.parent.util.TipDisplay;
import com.jalvitro.parent.util.ToastManager;

import java.util.Timer;

/**
 * 更改手机号码的界面
 * 
 */
public class ChangePhoneNumberActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 显示错误信息到用户的视图
	 */
	RelativeLayout warningLayout;
	/**
	 * 显示错误信息到用户
	 */
	TextView warningText;
	/**
	 * 获取新手机号码的编辑框
	 */
	EditText phoneEdit;
	/**
	 * 获取验证码的按钮
	 */
	TextView getCodeView;
	/**
	 * 获取验证码编辑框
	 */
	private EditText codeEdit;
	/**
	 * 更新按钮
	 */
	Button changeButton;
	/**
	 * 用于提示异常到用户
	 */
	TipDisplay tipHelper = new TipDisplay();
	/**
	 * android工具类，用于获取版本号
	 */
	private AndroidUtil signer = new AndroidUtil();

	// 计时器
	Timer countDownTimer;

	/**
	 * 已发送的验证码
	 */
	String verificationCode;

	/**
	 * 手机号码
	 */
	String phoneNumber;
	/**
	 * 验证码剩余时长
	 */
	int countdownSeconds = 59;
	/**
	 * 句柄，用于主线程更新UI
	 */
	@SuppressLint("HandlerLeak")
	Handler countdownHandler = new ChangePhoneCountdownHandler(ChangePhoneNumberActivity.this);

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_change_phone_number);

		((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("更换手机号码");

		warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
		warningText = (TextView) findViewById(R.id.tv_warning);

		phoneEdit = (EditText) findViewById(R.id.et_phone);

		getCodeView = (TextView) findViewById(R.id.tv_get_verification_code);
		getCodeView.setOnClickListener(this);

		codeEdit = (EditText) findViewById(R.id.et_verification_code);

		changeButton = (Button) findViewById(R.id.bt_change);
		changeButton.setOnClickListener(this);

		// Both watchers are wrapped in DelegatingTextWatcher and hold this activity, so their
		// reactions to typing live in those classes.
		phoneEdit.addTextChangedListener(new DelegatingTextWatcher(new PhoneNumberFormatWatcher(
				ChangePhoneNumberActivity.this)));
		codeEdit.addTextChangedListener(new DelegatingTextWatcher(new PhoneNumberEnableWatcher(
				ChangePhoneNumberActivity.this)));

	}

	// 点击获取验证码
	private void validateAndSendCode(String newPhoneStr) {
		// Empty input and invalid numbers each show a warning and stop here, before any timer
		// starts or any request is sent. Spaces are removed before the format check, e.g. "12 345"
		// is tested as "12345".
		if (newPhoneStr == null || newPhoneStr.equals("")) {
			this.tipHelper.showTipThenHide(this.warningLayout, warningText, "手机号码不能为空");
			return;
		} else {
			if (!PhoneTextUtil.isPhoneNumber(newPhoneStr.replace(" ", ""))) {
				this.tipHelper.showTipThenHide(this.warningLayout, warningText, "请输入正确的手机号码");
				return;
			}
		}

		codeEdit.requestFocus();
		signer.showSoftInput(ChangePhoneNumberActivity.this);

		// The get-code button stays disabled and grey until the countdown objects re-enable it, so
		// a second code request can't start while one is running.
		getCodeView.setEnabled(false);
		getCodeView.setTextColor(getResources().getColor(R.color.color_hint));

		countDownTimer = new Timer();

		// No start delay and a 1000 ms period, so the first tick happens right away and one tick
		// follows each second.
		countDownTimer.schedule(new CountdownTask(ChangePhoneNumberActivity.this), 0, 1000);

		// The stored number defaults to "" when no PHONE preference exists; it is sent next to the
		// new number with the spaces removed.
		String oldPhone = ConfigPrefs.getString(getApplicationContext(), PrefKeys.PHONE, "");
		String newPhone = newPhoneStr.replace(" ", "");
		postSmsRequest(oldPhone, newPhone);

	}

	/**
	 * 向服务器发送请求，以获取短信验证码
	 * 
	 * @param oldPhone
	 *            旧手机号码
	 * @param newPhone
	 *            新手机号码
	 */
	private void postSmsRequest(String oldPhone, String newPhone) {
		RandomNumberRequester randomNumberRequester = new RandomNumberRequester(getApplicationContext());
		randomNumberRequester.requestRandomNumber(oldPhone, newPhone, "0", new VerifyCodeCallback(
				ChangePhoneNumberActivity.this));
	}

	/**
	 * 向服务器提交修改后的手机号码
	 */
	private void submitPhoneChange() {
		UpdatePhoneNumberRequest uplRequest = new UpdatePhoneNumberRequest(getApplicationContext());
		int logdatatime = (int) (System.currentTimeMillis() / 1000);
		// phoneNumber still holds the text as typed, so spaces are stripped here; verificationCode
		// is only read in this class and must already be set.
		uplRequest.submitPhoneUpdate(verificationCode, phoneNumber.replaceAll(" ", ""),
				signer.getVersionName(getApplicationContext()), logdatatime, new ChangePhoneCallback(
						ChangePhoneNumberActivity.this));
	}

	@Override
	public void cancelPendingToast() {
		ToastManager.getInstance().showLoading(ChangePhoneNumberActivity.this, 3, null);
		super.cancelPendingToast();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in this order: phone field, saved phoneNumber, match between them, typed
		// code, stored code, match between codes. The first failure shows its warning and leaves
		// the switch without sending anything.
		case R.id.bt_change:
			String phoneStr = phoneEdit.getText().toString().trim();
			if (phoneStr == null || phoneStr.equals("")) {
				this.tipHelper.showTipThenHide(this.warningLayout, warningText, "手机号码不存在");
				break;
			}
			if (phoneNumber == null || phoneNumber.equals("")) {
				this.tipHelper.showTipThenHide(this.warningLayout, warningText, "请重新获取验证码");
				break;
			}
			// If the number is edited after the code was requested, the saved phoneNumber no
			// longer matches and the code is treated as invalid, so a new code has to be
			// requested.
			if (!phoneNumber.equals(phoneStr)) {
				this.tipHelper.showTipThenHide(this.warningLayout, warningText, "无效验证码");
				break;
			}
			String strCode = codeEdit.getText().toString().trim();
			if (strCode == null || strCode.equals("")) {
				this.tipHelper.showTipThenHide(this.warningLayout, warningText, "请输入验证码");
				break;
			}

			if (verificationCode == null || verificationCode.equals("")) {
				this.tipHelper.showTipThenHide(this.warningLayout, warningText, "系统错误");
				break;
			}
			if (!verificationCode.equals(strCode)) {
				this.tipHelper.showTipThenHide(this.warningLayout, warningText, "验证码错误");
				break;
			}

			submitPhoneChange();

			break;
		case R.id.tv_get_verification_code:
			// The number is saved before it is validated, so even a rejected number replaces the
			// earlier phoneNumber and breaks the match check in the change branch.
			phoneNumber = phoneEdit.getText().toString().trim();
			validateAndSendCode(phoneNumber);
			break;
		case R.id.ll_back:
			// 返回
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the periodic task so it does not keep ticking after the screen is gone; the field
		// is nulled so a later call will not cancel it twice.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}
}

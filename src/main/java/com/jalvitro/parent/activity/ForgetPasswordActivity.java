/*
 * Runs a two-step password reset. The phone number comes either from a "loginName" intent extra,
 * in which case a code is requested at once, or from a typed field. Sending a code disables the
 * resend link, starts a one-second timer and calls RandomNumberRequester. checkVerificationCode
 * then compares the typed code with randomNumber and the typed phone with sentPhone, and on
 * success swaps the code panel for the new-password panel. resetPassword signs a sorted parameter
 * map and starts a RequestTask, and the timer is cancelled in onDestroy.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.RandomNumberRequester;
import com.jalvitro.parent.custom.DelegatingTextWatcher;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.PhoneTextUtil;
import com.jalvitro.parent.util.SignUtil;
import com.jalvitro.parent.util.TipDisplay;
import com.jalvitro.parent.util.ToastManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout backLayout;
	private TextView titleRightText;
	RelativeLayout warningLayout;
	TextView tvGetVerificationCode;
	Button btContinue, btResetPassword;
	EditText phoneInput, passwordInput;
	TextView warningText;
	RelativeLayout deleteLayout, eyeLayout;
	private ImageView eyeIcon;
	private EditText verificationCodeInput;
	// 用户名
	private String loginName;
	private LinearLayout verificationCodeLayout;
	private TextView phoneText;
	/**
	 * checkVerificationCode and resetPassword read randomNumber and sentPhone, but this class's
	 * own methods never assign them. While either is null or empty, the check step only shows a
	 * prompt. resetPassword writes signedParams before the request task starts.
	 */
	String randomNumber, sentPhone, signedParams = "";
	TipDisplay tipHelper = new TipDisplay();
	private LinearLayout resetPasswordLayout;
	AndroidUtil deviceHelper = new AndroidUtil();
	// 倒计时
	int countdownSeconds = 59;
	@SuppressLint("HandlerLeak")
	Handler handler = new ForgetPasswordCountdownHandler(this);
	// 验证码计时器
	Timer countdownTimer;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_reset_password);
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		backLayout.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("重置密码");
		titleRightText = (TextView) findViewById(R.id.tv_title_right);
		titleRightText.setText("放弃");
		titleRightText.setOnClickListener(this);
		warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
		warningText = (TextView) findViewById(R.id.tv_warning);
		verificationCodeLayout = (LinearLayout) findViewById(R.id.ll_get_verification_code);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete);
		eyeLayout = (RelativeLayout) findViewById(R.id.rl_eye);
		eyeIcon = (ImageView) findViewById(R.id.iv_eye);
		deleteLayout.setOnClickListener(this);
		eyeLayout.setOnClickListener(this);
		verificationCodeInput = (EditText) findViewById(R.id.et_verification_code);
		verificationCodeInput
				.addTextChangedListener(new DelegatingTextWatcher(
						new ForgetPasswordInputWatcher(this)));
		tvGetVerificationCode = (TextView) findViewById(R.id.tv_get_verification_code);
		tvGetVerificationCode.setOnClickListener(this);
		btContinue = (Button) findViewById(R.id.bt_continue);
		btContinue.setOnClickListener(this);
		resetPasswordLayout = (LinearLayout) findViewById(R.id.ll_reset_password);
		passwordInput = (EditText) findViewById(R.id.et_password);
		btResetPassword = (Button) findViewById(R.id.bt_reset_password);
		btResetPassword.setOnClickListener(this);
		passwordInput.addTextChangedListener(new DelegatingTextWatcher(
				new ForgetPasswordPasswordWatcher(this)));
		// Runs last, after every view is found, because it may call sendVerificationCode at once,
		// and that touches the resend link and the tip views.
		initPhoneField();
	}

	private void initPhoneField() {
		Intent intent = getIntent();
		loginName = intent.getStringExtra("loginName");
		// When a login name is passed in, the number is only shown, formatted, and a code is
		// requested without a tap. The typed field and its watcher are set up only in the other
		// branch.
		if (loginName != null && !loginName.equals("")) {
			phoneText.setText(PhoneTextUtil
					.formatPhone(getApplicationContext(), loginName));
			sendVerificationCode();
		} else {
			phoneText.setVisibility(View.GONE);
			phoneInput.setVisibility(View.VISIBLE);
			phoneInput.addTextChangedListener(new DelegatingTextWatcher(
					new ForgetPasswordPhoneWatcher(this)));
		}
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		MobclickAgent.onPageStart("ForgetPasswordActivity");
	}

	@Override
	public void onPagePause() {
		super.onPagePause();
		MobclickAgent.onPageEnd("ForgetPasswordActivity");
	}

	@Override
	protected void onDestroy() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
		case R.id.tv_title_right:
			finish();
			break;
		case R.id.rl_delete:
			phoneInput.setText("");
			break;
		case R.id.rl_eye:
			// The shown state is the bare VISIBLE_PASSWORD variation and the hidden state is
			// CLASS_TEXT plus PASSWORD. This equality therefore matches only the value the else
			// branch sets. Any other type, including the layout's initial one, falls to the else
			// branch and shows the text.
			if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				eyeIcon.setBackgroundResource(R.drawable.login_closeeye);
			} else {
				passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				eyeIcon.setBackgroundResource(R.drawable.login_openeye);
			}
			break;
		case R.id.tv_get_verification_code:
			sendVerificationCode();
			break;
		case R.id.bt_continue:
			checkVerificationCode();
			break;
		case R.id.bt_reset_password:
			// trim() never returns null, so input made only of spaces ends in the empty-password
			// tip.
			String newPassword = passwordInput.getText().toString().trim();
			if (newPassword == null || newPassword.equals("")) {
				tipHelper.showTipThenHide(warningLayout, warningText, "密码不能为空");
			} else {
				if (!PhoneTextUtil.isValidPassword(newPassword)) {
					tipHelper.showTipThenHide(warningLayout, warningText,
							"密码必须是6-18位的数字或字母");
					return;
				}
				// Passes the stored randomNumber, the code that matched in checkVerificationCode,
				// not whatever is typed in the code field now.
				resetPassword(newPassword, randomNumber);
			}
			break;
		}
	}

	private void togglePasswordVisibility() {
		if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendVerificationCode() {
		// When a login name was given, the number is read from the formatted label. Spaces are
		// therefore stripped before validating and sending, so a label "138 1234 5678" is checked
		// and sent as "13812345678".
		String phone = loginName != null && !loginName.equals("") ? phoneText
				.getText().toString().trim() : phoneInput.getText().toString()
				.trim();
		if (phone != null && !phone.equals("")) {
			if (PhoneTextUtil.isPhoneNumber(phone.replace(" ", ""))) {
				// 禁止发送验证码
				tvGetVerificationCode.setEnabled(false);
				tvGetVerificationCode
						.setTextColor(getResources().getColor(R.color.color_hint));
				// The task runs once immediately and then every 1000 ms. The link is disabled just
				// before this, so it cannot be tapped again while the countdown runs.
				countdownTimer = new Timer();
				countdownTimer.schedule(new ForgetPasswordCountdownTask(this), 0,
						1000);
				requestCode(phone.replace(" ", ""));
			} else {
				tipHelper.showTipThenHide(warningLayout, warningText, "请输入正确的手机号");
			}
		} else {
			tipHelper.showTipThenHide(warningLayout, warningText, "手机号码不能为空");
		}
	}

	private void checkVerificationCode() {
		String phone = loginName != null && !loginName.equals("") ? phoneText
				.getText().toString().trim() : phoneInput.getText().toString()
				.trim();
		if (phone != null && !phone.equals("")) {
			// sentPhone stays empty until a code has been requested, so continuing before that
			// asks the user to fetch a code again.
			if (sentPhone != null && !sentPhone.equals("")) {
				// Rejects the code if the number was edited after sending. The typed number, with
				// spaces removed, must equal the number the code went to.
				if (!sentPhone.equals(phone.replaceAll(" ", ""))) {
					tipHelper.showTipThenHide(warningLayout, warningText, "无效验证码");
					return;
				}
				String code = verificationCodeInput.getText().toString().trim();
				if (code != null && !code.equals("")) {
					if (randomNumber != null && !randomNumber.equals("")) {
						// Exact string match. Spaces around the typed code were trimmed above.
						if (randomNumber.equals(code)) {
							// 进入下一步
							verificationCodeLayout.setVisibility(View.GONE);
							backLayout.setVisibility(View.GONE);
							resetPasswordLayout.setVisibility(View.VISIBLE);
							titleRightText.setVisibility(View.VISIBLE);
						} else {
							tipHelper
									.showTipThenHide(warningLayout, warningText,
											"验证码错误");
						}
					} else {
						tipHelper.showTipThenHide(warningLayout, warningText,
								"系统错误");
					}
				} else {
					tipHelper.showTipThenHide(warningLayout, warningText, "请输入验证码");
				}
			} else {
				tipHelper.showTipThenHide(warningLayout, warningText, "请重新获取验证码");
			}
		} else {
			tipHelper.showTipThenHide(warningLayout, warningText, "手机号码不存在");
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void requestCode(String phone) {
		new RandomNumberRequester(getApplicationContext()).requestRandomNumber(
				phone, "", "", new ForgetPasswordRandomNumberCallback(this));
	}

	/**
	 * 重置密码
	 * 
	 * @param newPassword
	 * @param randomNumber
	 */
	private void resetPassword(String newPassword, String randomNumber) {
		try {
			// A TreeMap keeps its keys sorted, so SignUtil gets them as newPassword, randomNumber,
			// userLoginName whatever order they are put in.
			Map<String, String> params = new TreeMap<String, String>();
			// Uses sentPhone, the number the code was sent to, instead of reading the input again.
			params.put("userLoginName", sentPhone);
			params.put("randomNumber", randomNumber);
			params.put("newPassword", newPassword);
			signedParams = SignUtil.signParams(params, "user/userNewPasswd");
		} catch (Exception e) {

		}
		// The task gets this activity along with the code and the new password, and start() sends
		// the request.
		new RequestTask(getApplicationContext(), new ResetPasswordTask(this,
				randomNumber, newPassword)).start();
	}

	/**
	 * 显示信息
	 * 
	 * @param mode
	 * @param message
	 */
	void showStatusMessage(int mode, String message) {
		// mode and message go straight to ToastManager.showLoading, with this activity as the
		// host.
		ToastManager.getInstance().showLoading(this, mode, message);
	}
}

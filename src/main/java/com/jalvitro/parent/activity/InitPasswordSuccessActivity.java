/*
 * Lets a user set a first password after an earlier step has passed in "phone" and "userId". The
 * button validates the password, then calls InitPasswordApi with the device push id and a callback
 * bound to this activity. That callback can use showLoading, hideLoading, goToAddClass and
 * goToMain, which are package-level. These dim and lock the screen during the request and then
 * move on to class setup or the main screen.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.InitPasswordApi;
import com.jalvitro.parent.custom.DelegatingTextWatcher;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.PhoneTextUtil;
import com.jalvitro.parent.util.PushIdHelper;
import com.umeng.analytics.MobclickAgent;

public class InitPasswordSuccessActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText passwordInput;
	private ImageView eyeIcon;
	Button setPasswordButton;
	private ProgressBar progressBar;
	int userId;
	String phone;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_initpassword_success);
		passwordInput = (EditText) findViewById(R.id.et_password);
		eyeIcon = (ImageView) findViewById(R.id.iv_eye);
		setPasswordButton = (Button) findViewById(R.id.bt_set_password);
		progressBar = (ProgressBar) findViewById(R.id.set_password_progressBar);
		passwordInput.addTextChangedListener(new DelegatingTextWatcher(
				new InitPasswordWatcher(this)));
		// This call also wires the click listeners, so the eye icon and the button do nothing
		// until it has run.
		initIntentData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_eye:
			togglePasswordVisibility();
			break;
		case R.id.bt_set_password:
			String password = passwordInput.getText().toString().trim();
			// The checks run in order: empty first, then PhoneTextUtil.isValidPassword, whose rule
			// the toast gives as 6 to 18 digits or letters.
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!PhoneTextUtil.isValidPassword(passwordInput.getText()
					.toString().trim())) {
				Toast.makeText(context, "密码必须是6-18位的数字或字母", Toast.LENGTH_LONG).show();
				return;
			}
			submitPassword(passwordInput.getText().toString().trim());
			break;
		default:
			break;
		}

	}

	private void initIntentData() {
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		// A missing "userId" gives 0, and that value is sent unchanged to InitPasswordApi.
		userId = intent.getIntExtra("userId", 0);
		eyeIcon.setOnClickListener(this);
		setPasswordButton.setOnClickListener(this);
	}

	private void togglePasswordVisibility() {
		// Only the exact visible-password type counts as shown. Any other type, including the
		// initial one, becomes shown on the next tap.
		if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			eyeIcon.setBackgroundResource(R.drawable.eyedisabled);
		} else {
			passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			eyeIcon.setBackgroundResource(R.drawable.eyeselected);
		}
	}

	/**
	 * The alpha applies to the whole window, so 0.6 dims every view behind the progress bar.
	 */
	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = alpha;
		getWindow().setAttributes(params);
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		MobclickAgent.onPageStart("InitPasswordSuccessActivity");
	}

	@Override
	public void onPagePause() {
		super.onPagePause();
		MobclickAgent.onPageEnd("InitPasswordSuccessActivity");
	}

	/**
	 * 显示加载动画
	 */
	final void showLoading() {
		setWindowAlpha((float) 0.6);
		progressBar.setVisibility(View.VISIBLE);
		new AndroidUtil().hideSoftInput(this);
		// Removing focus from the field and disabling the icon and button keeps the input fixed
		// while the call is in flight. hideLoading turns them back on.
		passwordInput.setFocusable(false);
		eyeIcon.setEnabled(false);
		setPasswordButton.setEnabled(false);
		setPasswordButton.setTextColor(getResources().getColor(
				R.color.white_alpha_half));
	}

	/**
	 * 隐藏加载动画
	 */
	final void hideLoading() {
		setWindowAlpha((float) 1);
		progressBar.setVisibility(View.GONE);
		passwordInput.setFocusableInTouchMode(true);
		eyeIcon.setEnabled(true);
		setPasswordButton.setEnabled(true);
		setPasswordButton.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * 跳转到添加班级页面
	 */
	final void goToAddClass() {
		Intent intent = new Intent(this, AddClassActivity.class);
		// The "type" extra is set to "type_init" for AddClassActivity. finish() keeps this screen
		// off the back stack.
		intent.putExtra("type", "type_init");
		startActivity(intent);
		finish();
	}

	/**
	 * 跳转到主页
	 */
	final void goToMain() {
		startActivity(new Intent(context, MainActivity.class));
		finish();
	}

	// 设置密码
	private void submitPassword(String password) {
		new InitPasswordApi(context).initPassword(userId, phone, password,
				PushIdHelper.getPushId(context), new InitPasswordResultCallback(this));
	}
}

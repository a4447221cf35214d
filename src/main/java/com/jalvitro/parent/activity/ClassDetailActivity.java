/*
 * Shows one class's name, teacher and number, read from the launching intent, along with a native
 * ad, and lets the user leave the class after confirming in a dialog. initLayout binds the views
 * and reads the saved login values, then readIntentData fills the views. The exit button opens
 * showExitDialog; its OK branch uses exitClassByNumber for class type "1" and exitTwoClass for any
 * other type. Both exit paths show a toast on success and finish with a result one second later,
 * while the back button and back view finish with RESULT_OK. Ad slot 9003 is loaded in initLayout,
 * stopped in onPageStop and released in onDestroy.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvitro.parent.R;
import com.jalvitro.parent.ad.nativead.NativeAdRegistry;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.api.ExitClassRequest;
import com.jalvitro.parent.net.ExitTwoClassRequest;
import com.jalvitro.parent.request.StatisticsReporter;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.util.AdListener;
import com.jalvitro.parent.util.AdManager;
import com.jalvitro.parent.api.ApiClient;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ClassDetailActivity extends BaseActivity implements OnClickListener {

	private TextView classNameView, teacherNameView, classNumberView;
	private RelativeLayout adContainer;
	private Button exitButton;
	ClassInfo classInfo;
	/**
	 * groupId and twoClassId stay 0 unless the class type is "2"; userId comes from preferences
	 * and studentId from the "sId" extra, defaulting to 0.
	 */
	private int studentId, userId, twoClassId, groupId;
	private String loginName,  studentName ;

	private final AndroidUtil screenUtil =new   AndroidUtil();

	private void exitTwoClass(){
		// Sends the device id, the current time in whole seconds cast to int, and the two-class,
		// group and student ids as decimal strings.
		new ExitTwoClassRequest(context).request(new AndroidUtil().getDeviceId(ClassDetailActivity.this),
				(int) (System.currentTimeMillis() / 1000),
				""+twoClassId,
				""+groupId,
				""+studentId,
				new ExitTwoClassRequest.TwoClassExitCallback() {
					@Override
					public void onNetworkError() {
						ToastManager.getInstance()
								.showShortToast(context, getResources().getString(R.string.no_network));
					}

					@Override
					public void onSuccess(String reason) {
						try {
							JSONObject response = new JSONObject(reason);
							// optInt gives 0 when responseStatus is missing, and any status other
							// than the success code shows the server's error message instead.
							if (response.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
								Toast.makeText(context, getResources().getString(R.string.exit_class_success),
										Toast.LENGTH_SHORT).show();
								// Result and finish run 1000 ms later on this thread's looper, so
								// the success toast appears before the screen closes; the result
								// code here is the class id.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										setResult(classInfo.classId);
										finish();
									}
								}, 1000);
							}else {
								//请求失败，输出返回提示信息
								ToastManager.getInstance().showShortToast(getApplicationContext(),ResponseErrorUtil.getErrorMessage(response));
							}
                        } catch (Exception e) {
							// Unparseable replies and any other exception here are only logged,
							// and the user sees no message.
							LogUtil.error(getClass(),"退出班级-异常："+e.getMessage());
						}
					}

					@Override
					public void onStart() {
						
					}
				});
	}

	/**
	 * 读取意图中的数据
	 */
	private void readIntentData(){
		Intent i = getIntent();
		if (i != null) {
			studentId = i.getIntExtra("sId", 0);
			studentName = i.getStringExtra("sName");
			// A null, empty or all-blank name falls back to the generic class-details title.
			if (studentName != null && !studentName.trim().equals("")) {
				((TextView) findViewById(R.id.tv_title)).setText(studentName);
			}else {
				((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.class_details));
			}
			classInfo = (ClassInfo) i.getSerializableExtra("cInfo");
			if (classInfo != null) {
				classNameView.setText(classInfo.className);
				teacherNameView.setText(classInfo.teacherName);
				classNumberView.setText(classInfo.classNumber);
				// Only type "2" classes read group and two-class ids, which exitTwoClass later
				// sends.
				if (classInfo.classType.equals("2")){
					groupId = i.getIntExtra("groupId", 0);
					twoClassId = i.getIntExtra("twoClassId", 0);
				}
			}
		}
	}


	/**
	 * The callback receives loginUserId as its childId and targetUserId as its userId, and that
	 * userId becomes the result code on success.
	 */
	public void exitClassByNumber(int loginUserId, int targetUserId, String phone,
								  String userName, String classNumber) {
		ExitClassRequest exitRequest = new ExitClassRequest(context);
		exitRequest.requestExitClass(loginUserId, targetUserId, phone,
				userName, classNumber,
				(new AndroidUtil().getDeviceId(this)), (int) (System.currentTimeMillis() / 1000),
				new ExitClassCallback(this,  loginUserId, targetUserId));
	}

	/**
	 * 显示退出确认框
	 */
	public void showExitDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(this, R.layout.dialog_confirm_back, null);
		View tv_cancle = view.findViewById(R.id.tv_cancle);
		View tv_ok = view.findViewById(R.id.tv_ok);

		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (alertDialog != null && alertDialog.isShowing())
					alertDialog.dismiss();
			}
		});

		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (alertDialog != null && alertDialog.isShowing())
					alertDialog.dismiss();
				// Without class data from the intent neither exit request can be built, so OK only
				// closes the dialog.
				if (classInfo == null)
					return;
				// Type "1" exits by class number using the saved user id and login name, and every
				// other type goes through exitTwoClass.
				if (classInfo.classType.equals("1"))
					exitClassByNumber(userId, studentId, loginName, studentName,
							classInfo.classNumber);
				else
					exitTwoClass();
			}
		});

		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// Called after show() so the custom layout replaces the content the dialog installs when
		// it is first shown.
		window.setContentView(view);
	}

	@Override
	public void initLayout() {
		super.initLayout();
		// The layout must be set before the findViewById calls below, and readIntentData runs last
		// because it writes into these views.
		setContentView(R.layout.activity_child_detail);
		userId = ConfigPrefs.getInt(getApplicationContext(), PrefKeys.USER_ID, 0);
		loginName = ConfigPrefs.getString(getApplicationContext(), PrefKeys.LOGIN_NAME, "");
		findViewById(R.id.ll_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.class_details));
		classNameView = (TextView) findViewById(R.id.className);
		classNumberView = (TextView) findViewById(R.id.classNumber);
		teacherNameView = (TextView) findViewById(R.id.classTeacher);
		exitButton = (Button) findViewById(R.id.apply_exit);
		exitButton.setOnClickListener(this);
		adContainer=(RelativeLayout)findViewById(R.id.rl_nativead);
		// Ad width is the screen width minus 30dp of padding; for example, a 1080 px screen where
		// dp2px returns 90 gives 990.
		int pl= screenUtil.dp2px(this,30), //左右padding
				awidth=screenUtil.getScreenWidth(this)-pl;//广告宽度，屏宽-左右padding
		// 请求广告
		AdManager.loadNativeAd(9003,this, adContainer, 0, awidth, new AdListener() {
			@Override
			public void onStateChanged(int which, int state) {
				// The ad container becomes visible only when the listener reports state 3, and
				// other states leave it unchanged.
				if (state ==3){
					adContainer.setVisibility(View.VISIBLE);
				}
			}
		});
		readIntentData();
	}

	@Override
	public void onPageStop(){
		super.onPageStop();
		AdManager.stop();
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		MobclickAgent.onPageStart("SplashScreen");
	}

	@Override
	public void trackScreenName(Context context) {
		final String screenName = "Class details";
		new StatisticsReporter().report(context, screenName);
	}

	@Override
	public void onPagePause() {
		super.onPagePause();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_exit:
			showExitDialog();
			break;
		case R.id.ll_back:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same slot id that loadNativeAd was given in initLayout.
		NativeAdRegistry.release(9003);
	}
}

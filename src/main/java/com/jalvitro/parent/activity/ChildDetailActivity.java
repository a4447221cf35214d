/*
 * Shows one child's class (name, number, teacher) from intent extras and lets the parent ask to
 * leave that class. The student id and name and the ClassInfo come from the launching intent; the
 * user id and phone come from preferences. The exit button opens a confirm dialog with cancel and
 * OK listeners. applyExit sends an ExitClassRequest whose reply goes to QuitClassCallback together
 * with the class and student ids. Leaving via the back arrow or the back key returns RESULT_OK.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.ExitClassRequest;
import com.jalvitro.parent.bean.ClassInfo;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.umeng.analytics.MobclickAgent;

/**
 * 孩子详情界面
 * 
 * 
 */
public class ChildDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 班级名称视图
	 */
	private TextView classNameView;
	/**
	 * 班级编号视图
	 */
	private TextView classNumberView;
	/**
	 * 所在班级老师视图
	 */
	private TextView classTeacherView;
	/**
	 * 申请退出按钮
	 */
	private Button exitButton;

	/**
	 * 学生ID
	 */
	int studentId;
	/**
	 * 学生名字
	 */
	String studentName;
	/**
	 * 班级对象
	 */
	ClassInfo classInfo;

	/**
	 * 用户ID
	 */
	int userId;

	/**
	 * 用户手机号码
	 */
	String phone;

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_child_detail);
		// Defaults are 0 and "" when the preferences are missing; both fields are kept for the
		// exit request.
		userId = ConfigPrefs.getInt(getApplicationContext(), PrefKeys.USER_ID, 0);
		phone = ConfigPrefs.getString(getApplicationContext(), PrefKeys.PHONE, "");

		findViewById(R.id.ll_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("班级详情");

		classNameView = (TextView) findViewById(R.id.className);
		classNumberView = (TextView) findViewById(R.id.classNumber);
		classTeacherView = (TextView) findViewById(R.id.classTeacher);

		exitButton = (Button) findViewById(R.id.apply_exit);
		exitButton.setOnClickListener(this);

		loadClassInfo();

	}

	/**
	 * 加载上一级界面传递过来的班级信息
	 */
	private void loadClassInfo() {
		Intent intent = getIntent();
		if (intent != null) {
			studentId = intent.getIntExtra("sId", 0);
			studentName = intent.getStringExtra("sName");
			// A blank name falls back to the generic title, e.g. "  " trims to "" and shows
			// "班级详情".
			if (studentName != null && !studentName.trim().equals("")) {
				((TextView) findViewById(R.id.tv_title)).setText(studentName);
			} else {
				((TextView) findViewById(R.id.tv_title)).setText("班级详情");
			}
			classInfo = (ClassInfo) intent.getSerializableExtra("cInfo");
			if (classInfo != null) {
				classNameView.setText(classInfo.className);
				classNumberView.setText(classInfo.classNumber);
				classTeacherView.setText(classInfo.teacherName);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_back:
			// Both exit paths report RESULT_OK, so the caller gets the same result whether or not
			// an exit was requested.
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.apply_exit:
			showExitDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * 弹出确认退出班级的对话框
	 */
	public void showExitDialog() {
		AlertDialog dialog = new AlertDialog.Builder(ChildDetailActivity.this).create();
		View view = View.inflate(ChildDetailActivity.this, R.layout.dialog_confirm_back, null);

		view.findViewById(R.id.tv_cancle).setOnClickListener(new DismissDialogClick(ChildDetailActivity.this, dialog));
		view.findViewById(R.id.tv_ok).setOnClickListener(
				new DismissAndRefreshClick(ChildDetailActivity.this, dialog));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The custom layout is set after show(), since the dialog builds its own window content
		// when first shown, which would replace an earlier setContentView.
		dialog.getWindow().setContentView(view);

	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	}

	/**
	 * 向服务器提交退出班级的申请
	 */
	public void applyExit(int cid, int sid, String operatorPhone, String deletesName, String content) {
		ExitClassRequest exitClassRequest = new ExitClassRequest(context);
		AndroidUtil signer = new AndroidUtil();
		String signkey = signer.getVersionName(ChildDetailActivity.this);
		int logdatatime = (int) (System.currentTimeMillis() / 1000);
		// The version name goes in the signkey argument and the time in epoch seconds;
		// QuitClassCallback gets cid and sid so the reply can be matched to this class and
		// student.
		exitClassRequest.requestExitClass(cid, sid, operatorPhone, deletesName, content, signkey, logdatatime,
				new QuitClassCallback(ChildDetailActivity.this, cid, sid));
	}
	
	@Override
	public void onPageStart() {
		super.onPageStart();
		// Page start and end events are reported to the analytics agent under this activity's
		// name, after the base class's own handling.
		MobclickAgent.onPageStart("ChildDetailActivity");
	}

	@Override
	public void onPageEnd() {
		super.onPageEnd();
		MobclickAgent.onPageEnd("ChildDetailActivity");
	}

}

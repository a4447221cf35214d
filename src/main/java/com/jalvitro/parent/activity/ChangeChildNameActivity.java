/*
 * Lets a parent edit a child's name and send it to the server. The Student handed in under the
 * "student" extra fills the edit box. The save button checks the trimmed text, then calls
 * StudentInfoApi.updateStudentInfo with the new name and an empty image path, and passes the name
 * on to ChangeChildNameListener for the reply. The delete icon clears the box, and back closes the
 * screen.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.StudentInfoApi;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ToastManager;

/**
 * 更改孩子名字的界面
 * 
 * 
 */
public class ChangeChildNameActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 标题右边保存按钮
	 */
	private TextView titleRightView;
	/**
	 * 学生姓名编辑框
	 */
	private EditText nameEditText;

	/**
	 * 学生对象
	 */
	Student student;

	/**
	 * android工具类
	 */
	AndroidUtil signer = new AndroidUtil();

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_change_child_name);

		findViewById(R.id.ll_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("更改名字");

		titleRightView = (TextView) findViewById(R.id.tv_title_right);
		titleRightView.setVisibility(View.VISIBLE);
		titleRightView.setText("保存");
		titleRightView.setOnClickListener(this);

		nameEditText = (EditText) findViewById(R.id.et_student_name);
		findViewById(R.id.iv_delete_name).setOnClickListener(this);

		// Runs last, after nameEditText has been found, because it writes the current name into
		// that box.
		loadStudent();

	}

	/**
	 * 加载上一级界面传递过来的student对象
	 */
	private void loadStudent() {
		Intent intent = getIntent();
		if (intent != null) {
			student = (Student) intent.getSerializableExtra("student");
			if (student != null) {
				nameEditText.setText(student.studentName);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_title_right:
			signer.hideSoftInput(ChangeChildNameActivity.this);
			// Epoch seconds, e.g. 1234567 ms gives 1234, cast to int for the request timestamp.
			int datatime = (int) (System.currentTimeMillis() / 1000);
			String studentName = nameEditText.getText().toString().trim();

			// A name that is all spaces trims to "" and is rejected here, so no request is sent.
			if (TextUtils.isEmpty(studentName)) {
				ToastManager.getInstance().showShortToast(ChangeChildNameActivity.this, "名字不能是空的哦");
				return;
			}
			
			// Sending the unchanged name is blocked; the comparison uses the trimmed text, so "Tom
			// " against a stored "Tom" also counts as unchanged.
			if(studentName.equals(student.studentName)){
				ToastManager.getInstance().showShortToast(ChangeChildNameActivity.this, "您未修改任何信息");
				return;
			}
			
			// The same update call uploads avatars in ChildMessageActivity; here the path argument
			// is empty and only the name is filled.
			new StudentInfoApi(ChangeChildNameActivity.this).updateStudentInfo(student.studentId, "", datatime,
					studentName, signer.getVersionName(ChangeChildNameActivity.this), new ChangeChildNameListener(
							ChangeChildNameActivity.this, studentName));

			break;
		case R.id.iv_delete_name:
			nameEditText.setText("");
			break;
		default:
			break;
		}

	}

}

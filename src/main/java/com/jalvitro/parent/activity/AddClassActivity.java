/*
 * Lets an account with no child join a class by entering a class code and the child's name. Text
 * watchers on both fields gate the confirm button. Confirm builds a Student from the trimmed name
 * and passes it, with the code and type "create", to RelationActivity under request code 14. The
 * result from that screen decides what happens: 1045 shows a class-code error here, and -5 opens
 * MainActivity and closes this screen.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.custom.DelegatingTextWatcher;
import com.jalvitro.parent.util.TipDisplay;
import com.umeng.analytics.MobclickAgent;

/**
 * 添加班级：还没有孩子的账号输入班级号和孩子姓名，选择关系后加入班级
 */
public class AddClassActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout warningLayout;
	TextView warningText;
	EditText classCodeInput, nameEdit;
	Button confirmButton;
	TipDisplay tipHelper = new TipDisplay();

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_addclass_withoutdata);
		findViewById(R.id.ll_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("加入班级");
		warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
		warningText = (TextView) findViewById(R.id.tv_warning);
		classCodeInput = (EditText) findViewById(R.id.class_member);
		nameEdit = (EditText) findViewById(R.id.putChildName);
		confirmButton = (Button) findViewById(R.id.add_childToClass);
		confirmButton.setOnClickListener(this);
		classCodeInput.addTextChangedListener(new DelegatingTextWatcher(new AddClassCodeWatcher(this)));
		nameEdit.addTextChangedListener(new DelegatingTextWatcher(new AddClassTextWatcher(this)));
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		MobclickAgent.onPageStart("AddClassActivity");
	}

	@Override
	public void onPagePause() {
		super.onPagePause();
		MobclickAgent.onPageEnd("AddClassActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.add_childToClass:
			String childName = nameEdit.getText().toString().trim();
			// The name is checked again even though the watchers gate the button, because a name
			// of only spaces passes their length check but trims to empty.
			if (TextUtils.isEmpty(childName)) {
				tipHelper.showTipThenHide(warningLayout, warningText,
						getResources().getString(R.string.child_name_can_not_empty));
				break;
			}
			// 选择与孩子的关系后加入班级
			Student student = new Student();
			student.studentName = childName;
			Intent intent = new Intent(context, RelationActivity.class);
			intent.putExtra("type", "create");
			intent.putExtra("student", student);
			intent.putExtra("number", classCodeInput.getText().toString().trim());
			// Request code 14 must match the check in onActivityResult.
			startActivityForResult(intent, 14);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, including a plain return from RelationActivity, leaves this
		// screen as it was.
		if (requestCode == 14) {
			if (resultCode == 1045) { // 班级号无效
				tipHelper.showTipThenHide(warningLayout, warningText,
						getResources().getString(R.string.class_number_error));
			} else if (resultCode == -5) { // 已加入班级
				startActivity(new Intent(context, MainActivity.class));
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

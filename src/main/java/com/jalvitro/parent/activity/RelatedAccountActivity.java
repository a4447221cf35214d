/*
 * Shows one guardian linked to a child and lets the user remove that link. initView reads the user
 * id from preferences, and the studentId and Guardian from the launching intent, then fills the
 * relationship and formatted phone views. Tapping the delete text opens a confirmation dialog
 * whose two buttons get listener objects built with this activity and the dialog. submitUnbind
 * sends the removal request with the guardian's number and relationship, the child id, the app
 * version and a seconds timestamp, so it needs guardian to be non-null.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.bean.Guardian;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.api.ParentRemovalApi;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.PhoneTextUtil;
import com.umeng.analytics.MobclickAgent;

public class RelatedAccountActivity extends BaseActivity implements OnClickListener {

	int userId;
	private TextView relationshipView, phoneView, deleteRelationView;

	AndroidUtil deviceInfo = new AndroidUtil();

	int studentId;

	Guardian guardian;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_related_account);

		// Defaults to 0 when no user id has been stored.
		userId = ConfigPrefs.getInt(getApplicationContext(), PrefKeys.USER_ID, 0);

		findViewById(R.id.ll_back).setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("孩子的关联账户");

		relationshipView = (TextView) findViewById(R.id.tv_relationship);
		phoneView = (TextView) findViewById(R.id.tv_phone);

		deleteRelationView = (TextView) findViewById(R.id.tv_delete_relation);
		deleteRelationView.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			// studentId stays 0 when the extra is absent; it is later sent with the removal
			// request.
			studentId = intent.getIntExtra("studentId", 0);
			guardian = (Guardian) intent.getSerializableExtra("guardian");
			// Both views are filled only when the guardian extra is present.
			if (guardian != null) {
				relationshipView.setText(guardian.guardianStatu);
				phoneView.setText(PhoneTextUtil.formatPhone(this,
						guardian.parentNumber));
			}
		}

	}

	/**
	 * No call to this appears in this class; being package-visible lets code holding the activity
	 * start the request, whose reply is passed to a RemoveGuardianListener built with this
	 * activity.
	 */
	final void submitUnbind() {
		// Epoch seconds cast to int, the timestamp form the removal request takes.
		int timestamp = (int) (System.currentTimeMillis() / 1000);
		ParentRemovalApi api = new ParentRemovalApi(getApplicationContext());
		api.removeParent(guardian.parentNumber, studentId, guardian.guardianStatu, deviceInfo.getVersionName((Context) this),
				timestamp, new RemoveGuardianListener(this));
	}

	private void showDeleteDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		View view = View.inflate(getApplicationContext(),
				R.layout.dialog_confirm_exit, null);

		TextView textView = (TextView) view.findViewById(R.id.tv_dialog_content);
		textView.setText("确定删除对方账户");

		// 取消按钮单击事件
		view.findViewById(R.id.cancle).setOnClickListener(
				new DismissDialogOnClick(this, dialog));
		// 确定按钮单击事件
		view.findViewById(R.id.ok).setOnClickListener(
				new DismissDialogAndRefreshOnClick(this, dialog));

		// Tapping outside closes the dialog without sending anything.
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();

		// The content view is set after show(), once the dialog's window exists, replacing the
		// default layout with the inflated one.
		dialog.getWindow().setContentView(view);

	}

	@Override
	public void onPageStart() {
		super.onPageStart();
		MobclickAgent.onPageStart("RelatedAccountActivity");
	}

	@Override
	public void onPageEnd() {
		super.onPageEnd();
		MobclickAgent.onPageEnd("RelatedAccountActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_delete_relation:// 删除关联账号
			showDeleteDialog();
			break;
		default:
			break;
		}

	}

}

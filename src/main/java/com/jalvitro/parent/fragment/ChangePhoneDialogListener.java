package com.jalvitro.parent.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.jalvitro.parent.activity.ChangePhoneNumberActivity;

class ChangePhoneDialogListener implements View.OnClickListener {

	final MineFragment fragment;
	private final AlertDialog dialog;

	ChangePhoneDialogListener(MineFragment fragment, AlertDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {

		if (dialog.isShowing() && dialog != null) {
			dialog.dismiss();
		}
		// 更换号码
		Intent intent1 = new Intent(fragment.getActivity(),
				ChangePhoneNumberActivity.class);
		// Request code 15 must match the case in MineFragment.onActivityResult, which refreshes
		// the shown number on return.
		fragment.startActivityForResult(intent1,
				15);

	}
}

package com.jalvitro.parent.util;

import android.widget.Toast;

import java.util.TimerTask;

/**
 * Skips when the owner's toast was dismissed, otherwise re-shows it and marks it shown.
 */
class ShowToastTask extends TimerTask {
	final ToastManager owner;

	ShowToastTask(ToastManager toastManager) {
		this.owner = toastManager;
	}

	@Override
	public void run() {
		// Read once: dismiss may clear the field on the UI thread meanwhile.
		Toast toast = owner.toast;
		if (toast != null) {
			toast.show();
			owner.toastShown = true;
		}
	}
}

package com.jalvitro.parent.util;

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
		if (owner.toast != null) {
			owner.toast.show();
			owner.toastShown = true;
		}
	}
}

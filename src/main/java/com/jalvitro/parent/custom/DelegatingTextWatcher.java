/*
 * Adapts a TextWatcher to a TextChangeListener, forwarding each of the three edit callbacks
 * unchanged with the same arguments, so one listener gets the before, during and after
 * notifications.
 */
package com.jalvitro.parent.custom;

import android.text.Editable;
import android.text.TextWatcher;

public class DelegatingTextWatcher implements TextWatcher {
	private TextChangeListener listener;

	/**
	 * The listener is called on every callback without a null check, so a null listener throws
	 * once text changes.
	 */
	public DelegatingTextWatcher(TextChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		listener.onTextChanged(s, start, before, count);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		listener.onBeforeTextChanged(s, start, count, after);
	}

	@Override
	public void afterTextChanged(Editable s) {
		listener.onAfterTextChanged(s);
	}

	public interface TextChangeListener {

		void onTextChanged(CharSequence s, int start, int before, int count);

		void onBeforeTextChanged(CharSequence s, int start, int count, int after);

		void onAfterTextChanged(Editable s);
	}
}

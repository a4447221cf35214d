package com.jalvitro.parent.format;

import android.content.Context;

import com.jalvitro.parent.R;

/**
 * Display forms of the names the server sends.
 */
public class TextFormatter {

	/**
	 * A teacher's name with the teacher title after it, unless it already ends with it: "王" and
	 * "王老师" both give "王老师". The name must not be null.
	 */
	public static String format(Context context, String name) {
		String title = context.getResources().getString(R.string.teacher_title);
		if (name.endsWith(title)) {
			return name;
		}
		return name + title;
	}
}

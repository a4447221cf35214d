/*
 * Captures CheckClientVersionBean as a Gson Type, which VersionCheckTask passes to fromJson when
 * it reads the version payload.
 */
package com.jalvitro.parent.api;

import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.bean.CheckClientVersionBean;

class VersionBeanToken extends TypeToken<CheckClientVersionBean> {
	final VersionCheckTask task;

	VersionBeanToken(VersionCheckTask task) {
		this.task = task;
	}
}

/*
 * FinalHttp download callback that passes success and failure straight on to AjaxCallBack's own
 * handlers.
 */
package com.jalvitro.parent.util;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

class DownloadCallback extends AjaxCallBack<File>{
	@Override
	public void onSuccess(File t) {
		super.onSuccess(t);
	}
	@Override
	public void onFailure(Throwable t,int errorNo,String strMsg) {
		super.onFailure(t, errorNo, strMsg);
	}
}

package com.jalvitro.parent.util;

import java.io.File;

import net.tsz.afinal.f.a_2;

/**
 * Passes both outcomes straight to the base class.
 */
class DownloadCallback extends a_2<File>{
	@Override
	public void a(File t) {
		super.a(t);
	}
	@Override
	public void a(Throwable t,int errorNo,String strMsg) {
		super.a(t, errorNo, strMsg);
	}
}

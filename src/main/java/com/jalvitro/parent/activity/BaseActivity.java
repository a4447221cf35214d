/*
 * Base screen that turns the Android lifecycle into fixed sequences of empty hooks for subclasses,
 * registers each screen with BaseApplication, and offers a shared loading dialog and a permission
 * helper. onCreate sets context, adds the screen to the application's list, then calls the
 * creation hooks in order. onStart, onResume, onPause and onStop each call their own group after
 * the super call. onDestroy runs its hooks and dismisses the dialog before removing the screen and
 * calling super. checkPermissions stores a rationale per request code, which
 * onRequestPermissionsResult takes out again.
 */
package com.jalvitro.parent.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.jalvitro.parent.dialog.LoadingDialog;
import com.jalvitro.parent.util.ToastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有界面的基类。
 * <p>
 * 子类不重写 onCreate 等生命周期方法，而是重写下面的各个钩子，基类在对应的生命周期里调用它们。
 * context 在所有钩子之前设置好。
 */
public class BaseActivity extends FragmentActivity {

	/** 主线程的 Handler */
	public static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The same object as handler, so either name posts to the main thread.
	 */
	public static Handler mainHandler = handler;

	/**
	 * Set at the start of onCreate, before any hook runs. It is null before that.
	 */
	public Context context;

	private LoadingDialog loadingDialog;

	/** 申请权限时的说明，权限被拒绝时提示 */
	private final Map<Integer, String> permissionRationales = new HashMap<Integer, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		BaseApplication.addActivity(this);
		onAttachContext(this);
		onContextReady(this);
		// The creation hooks run in this order. A subclass can rely on initView running before
		// initData and registerReceivers.
		initLayout();
		initView();
		initViews();
		onInitView();
		initContent();
		initData();
		initData(this);
		loadUrlFromIntent();
		onReady();
		registerReceivers();
		startServices();
	}

	@Override
	protected void onStart() {
		super.onStart();
		onActivityStart();
		onPageStart();
		trackPageStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onPageResume();
		onResumePage();
		onActivityResume();
		resumeView();
		resumePage();
		onResumeContent();
		trackPageView(this);
		trackPage(this);
		reportPageView(this);
		reportPage(this);
		recordPageView(this);
		trackScreenName(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		onPagePause();
		onPausePage();
		onActivityPause();
		pauseView();
		pausePage();
		onPauseContent();
	}

	@Override
	protected void onStop() {
		super.onStop();
		onActivityStop();
		onPageStop();
		onPageEnd();
		trackPageEnd();
	}

	@Override
	protected void onDestroy() {
		// Hooks run before super.onDestroy while the activity is still intact. Receivers
		// registered through registerReceivers are released first.
		unregisterReceivers();
		onActivityDestroy();
		destroyView();
		onPageDestroy();
		onDestroyPage();
		cancelPendingToast();
		// Dismissing a showing dialog before the window goes away keeps its window from leaking.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		BaseApplication.removeActivity(this);
		super.onDestroy();
	}

	/* ---------- onCreate 的钩子，按调用顺序 ---------- */

	public void onAttachContext(Context context) {
	}

	public void onContextReady(Context context) {
	}

	public void initLayout() {
	}

	public void initView() {
	}

	public void initViews() {
	}

	public void onInitView() {
	}

	public void initContent() {
	}

	public void initData() {
	}

	public void initData(Context context) {
	}

	public void loadUrlFromIntent() {
	}

	public void onReady() {
	}

	public void registerReceivers() {
	}

	public void startServices() {
	}

	/* ---------- onStart ---------- */

	public void onActivityStart() {
	}

	public void onPageStart() {
	}

	public void trackPageStart() {
	}

	/* ---------- onResume ---------- */

	public void onPageResume() {
	}

	public void onResumePage() {
	}

	public void onActivityResume() {
	}

	public void resumeView() {
	}

	public void resumePage() {
	}

	public void onResumeContent() {
	}

	/** 页面统计 */
	public void trackPageView(Context context) {
	}

	public void trackPage(Context context) {
	}

	public void reportPageView(Context context) {
	}

	public void reportPage(Context context) {
	}

	public void recordPageView(Context context) {
	}

	public void trackScreenName(Context context) {
	}

	/* ---------- onPause ---------- */

	public void onPagePause() {
	}

	public void onPausePage() {
	}

	public void onActivityPause() {
	}

	public void pauseView() {
	}

	public void pausePage() {
	}

	public void onPauseContent() {
	}

	/* ---------- onStop ---------- */

	public void onActivityStop() {
	}

	public void onPageStop() {
	}

	public void onPageEnd() {
	}

	public void trackPageEnd() {
	}

	/* ---------- onDestroy ---------- */

	public void unregisterReceivers() {
	}

	public void onActivityDestroy() {
	}

	public void destroyView() {
	}

	public void onPageDestroy() {
	}

	public void onDestroyPage() {
	}

	public void cancelPendingToast() {
	}

	/* ---------- 提示框 ---------- */

	/**
	 * 显示进度提示框，listener 在提示框关闭时回调，可为 null
	 */
	public void showLoading(String message, LoadingDialog.DialogListener listener) {
		// Created on first use and then reused, so showLoading and showResult act on the same
		// dialog.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showLoading(message, listener);
	}

	/**
	 * 在提示框里显示结果，稍后自动关闭
	 *
	 * @param type 1 成功，2 失败
	 */
	public void showResult(int type, String message) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showResult(type, message);
	}

	public void showToast(int type, String message) {
		showResult(type, message);
	}

	/* ---------- 权限 ---------- */

	/**
	 * 申请权限，全部得到后调用 onPermissionGranted(requestCode)；被拒绝时提示 rationale
	 */
	public void checkPermissions(String[] permissions, int requestCode, String rationale) {
		// Stays true only if every permission is already held. An empty array counts as granted
		// and calls onPermissionGranted at once.
		boolean granted = true;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		if (granted) {
			onPermissionGranted(requestCode);
		} else {
			// A repeated request code replaces the rationale stored earlier.
			permissionRationales.put(requestCode, rationale);
			ActivityCompat.requestPermissions(this, permissions, requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Taken out whether or not the request succeeded, so each stored rationale is shown at
		// most once.
		String rationale = permissionRationales.remove(requestCode);
		// An empty result array, as when the request is interrupted, counts as denied.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		if (granted) {
			onPermissionGranted(requestCode);
		} else if (rationale != null) {
			ToastManager.getInstance().showLongToast(this, rationale);
		}
	}

	/**
	 * May run straight from checkPermissions or later from the result callback, once every
	 * permission in the request is held.
	 */
	public void onPermissionGranted(int requestCode) {
	}
}

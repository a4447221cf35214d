/*
 * Checks the server for a newer parent-app version and reacts to the answer. getUrl posts device,
 * push and user details with a precomputed signature to sysversion/getParentVersion. onResult
 * parses the JSON and compares the server's version string with the installed one segment by
 * segment; on a newer server version it broadcasts an update action and opens the update dialog.
 * showFailure decides whether a dialog also appears when no update is found or the status is not
 * success, and with it off a non-success reply may instead launch VideoActivityAutoRun1. onStart
 * and onNoNetwork do nothing.
 */
package com.jalvitro.parent.api;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.jalvitro.parent.activity.VideoActivityAutoRun1;
import com.jalvitro.parent.bean.CheckClientVersionBean;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.PushIdHelper;
import com.jalvitro.parent.util.UpdateDialog;
import com.jalvitro.parent.util.autorun.AutoRunHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckTask implements RequestTask.RequestCallback {
	private final Activity activity;
	private final String pushKey;
	private final int keyType;
	private final int automatic;
	private final int automaticType;
	/**
	 * When true, a check that finds no update, or a non-success status, shows the latest-version
	 * dialog; when false those cases stay silent apart from the auto-run branch.
	 */
	private final boolean showFailure;
	private final AndroidUtil versionHelper;

	VersionCheckTask(AndroidUtil helper, Activity activity, String pushKey, int keyType, int automatic, int automaticType, boolean showFailure) {
		this.versionHelper = helper;
		this.activity = activity;
		this.pushKey = pushKey;
		this.keyType = keyType;
		this.automatic = automatic;
		this.automaticType = automaticType;
		this.showFailure = showFailure;
	}

	@Override
	public void onStart() {}

	@Override
	public String getUrl() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("sysVersion", versionHelper.getVersionName(activity)));
		pairs.add(new BasicNameValuePair("andriodORios", "0"));
		pairs.add(new BasicNameValuePair("versionname", "2"));
		pairs.add(new BasicNameValuePair("loginName", ConfigPrefs.getString(activity, PrefKeys.LOGIN_NAME, "")));
		pairs.add(new BasicNameValuePair("jpushClientKey", PushIdHelper.getPushId(activity)));
		// keyType is taken from PushIdHelper's channel, while the constructor's keyType is sent
		// separately as keyType1.
		pairs.add(new BasicNameValuePair("keyType", PushIdHelper.getPushChannel() + ""));
		pairs.add(new BasicNameValuePair("userId", ConfigPrefs.getInt(activity, PrefKeys.USER_ID, 0) + ""));
		pairs.add(new BasicNameValuePair("appType", versionHelper.getDeviceModel()));
		pairs.add(new BasicNameValuePair("phoneUuid", versionHelper.getDeviceId(activity)));
		pairs.add(new BasicNameValuePair("systemName", "android"));
		pairs.add(new BasicNameValuePair("pushKey", pushKey));
		pairs.add(new BasicNameValuePair("keyType1", keyType + ""));
		pairs.add(new BasicNameValuePair("automatic", automatic + ""));
		pairs.add(new BasicNameValuePair("automaticType", automaticType + ""));
		// The signature is not computed here; it is read from the static VersionApi.versionQuery
		// at the moment getUrl runs.
		pairs.add(new BasicNameValuePair("signature", VersionApi.versionQuery));
		return new HttpHelper(activity).postForm("http://www.service.example/bjweb/sysversion/getParentVersion", pairs);
	}

	@Override
	public void onNoNetwork() {}

	@Override
	public void onResult(String result) {
		// A null or empty reply is ignored, with no callback or dialog.
		if (result != null && !"".equals(result)) {
			try {
				JSONObject root = new JSONObject(result);
				// Only a responseStatus equal to ApiClient.ERRORCODE_SUCCESS leads to reading
				// responseData; optInt yields 0 when the field is absent.
				if (root != null && root.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
					JSONObject data = root.optJSONObject("responseData");
					if (data != null && !"".equals(data)) {
						Gson gson = new Gson();
						CheckClientVersionBean versionBean = gson.fromJson(data.toString(), new VersionBeanToken(this).getType());
						// A missing version segment counts as zero
						boolean hasUpdate = false;
						// Segments are compared as integers from the left, and the first
						// difference decides. Local 1.2 against remote 1.2.1 reaches the third
						// segment as 0 vs 1 and sets hasUpdate, while local 1.10 against 1.9 stops
						// at 10 > 9 with no update, which a plain string comparison would get
						// wrong. Each segment has to be a plain integer for Integer.parseInt.
						String[] local = versionHelper.getVersionName(activity).split("\\.");
						String[] remote = versionBean.sysversion.split("\\.");
						for (int i = 0; i < Math.max(local.length, remote.length); i++) {
							int localPart = i < local.length ? Integer.parseInt(local[i]) : 0;
							int remotePart = i < remote.length ? Integer.parseInt(remote[i]) : 0;
							if (localPart < remotePart) {
								hasUpdate = true;
								break;
							} else if (localPart > remotePart) {
								break;
							}
						}

						// The app_update broadcast goes out before the update dialog is shown.
						if (hasUpdate) {
							Intent updateIntent = new Intent("com.jalvitro.parent.action.app_update");
							activity.sendBroadcast(updateIntent);
							UpdateDialog updateDialog = new UpdateDialog();
							updateDialog.showUpdateDialog(activity, versionBean);
						} else if (showFailure) {
							UpdateDialog updateDialog = new UpdateDialog();
							updateDialog.showLatestVersionDialog(activity);
						}
					}
				} else if (showFailure) {
					// A non-success status with showFailure set shows the same latest-version
					// dialog as the no-update case.
					UpdateDialog updateDialog = new UpdateDialog();
					updateDialog.showLatestVersionDialog(activity);
				} else {
					// Without showFailure, a responseError with userAutomaticType 1 starts
					// VideoActivityAutoRun1, but only if AutoRunHelper reports that auto-run is
					// needed; any other error is dropped.
					JSONObject errorObj = root.optJSONObject("responseError");
					if (errorObj != null && errorObj.optInt("userAutomaticType") == 1 && AutoRunHelper.isAutoRunNeeded()) {
						Intent autoRunIntent = new Intent(activity, VideoActivityAutoRun1.class);
						activity.startActivity(autoRunIntent);
					}
				}
			} catch (JSONException ex) {
				// Malformed JSON is only logged through LogUtil with the exception message, and no
				// dialog is shown.
				LogUtil.log(this.getClass(), "更新版本-异常：" + ex.getMessage());
			}
		}
	}
}

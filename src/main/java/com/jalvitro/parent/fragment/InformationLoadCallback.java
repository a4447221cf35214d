/*
 * Handles the news request for InformationFragment. onFinish() shows the tip and progress views,
 * and onResponse() parses a successful JSON reply with Gson into the fragment's informations list.
 * Its finally block then hides those views and shows either the refreshed list or the empty-state
 * image. Parse errors are logged and reported through AppErrorLogApi, and onFailure() does
 * nothing.
 */
package com.jalvitro.parent.fragment;

import android.view.View;

import com.google.gson.Gson;
import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.NewsRequest;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

class InformationLoadCallback implements NewsRequest.NewsCallback {

	final InformationFragment fragment;

	InformationLoadCallback(InformationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFinish() {
		fragment.tipView.setVisibility(View.VISIBLE);
		fragment.progressBar.setVisibility(View.VISIBLE);

	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// Only a responseStatus equal to ApiClient.ERRORCODE_SUCCESS with a responseData array
			// replaces the list; otherwise the previous informations stay.
			if (jsonObject.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
				JSONArray array = jsonObject.optJSONArray("responseData");

				if (array != null) {
					Gson gson = new Gson();
					fragment.informations = gson.fromJson(array.toString(),
							new InformationTypeToken(this).getType());

				}
			}
		} catch (Exception e) {
			LogUtil.log(this.getClass(), "获取资讯列表-异常：" + e.getMessage());
			if (e != null) {
				// 报送异常日志
				AppErrorLogApi log = new AppErrorLogApi(fragment.getActivity());
				log.logError(this.getClass().getName(), "getInformation()",
						e.getMessage(), (new AndroidUtil()).getVersionName(fragment.getActivity()),
						"P0701:获取资讯");

			}

		} finally {
			fragment.tipView.setVisibility(View.GONE);
			fragment.progressBar.setVisibility(View.GONE);

			// The empty-state choice uses the list as it stands after parsing, so a failed reply
			// still shows whatever was loaded earlier.
			if (fragment.informations != null && fragment.informations.size() > 0) {
				fragment.noMessageImage.setVisibility(View.GONE);
				fragment.adapter.notifyDataSetChanged();
			} else {
				fragment.noMessageImage.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onFailure() {

	}

}

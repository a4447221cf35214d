/*
 * Builds signed POST forms and runs them through RequestTask, with HttpHelper.postForm doing the
 * HTTP work inside the task's getUrl callback. send is the base path and only forwards raw
 * callbacks. post adds token, applyTime and the stored user before calling send. request parses
 * the reply itself and writes retCode, failMsg and resultData into this instance before notifying
 * the listener, which reads them through the getters, so each request needs its own ApiClient.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.ApiEndpoints;
import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.SignUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 通用的接口请求：向服务器地址（多为 ApiEndpoints.BASE_URL）+ 路径 POST 表单（带签名），在后台线程执行。
 */
public class ApiClient {

	/** responseStatus 为 0 表示成功 */
	public static final int ERRORCODE_SUCCESS = 0;

	final Context context;

	/**
	 * Stays -1 until a parsed reply carries responseStatus. A reply that fails to parse leaves the
	 * previous values in place.
	 */
	private int retCode = -1;
	private String failMsg = "";
	private Object resultData;

	public ApiClient(Context context) {
		this.context = context;
	}

	/** 返回的 responseStatus，没有时为 -1 */
	public int getRetCode() {
		return retCode;
	}

	/** 失败时返回的 responseError.errorMsg */
	public String getFailMsg() {
		return failMsg;
	}

	/** 返回的 responseData（fastjson 的 JSONObject 或 JSONArray） */
	public Object getResultData() {
		return resultData;
	}

	/**
	 * 带令牌、登录用户和时间戳的请求，返回内容原样交给 callback
	 */
	public void post(String path, String token, int time, final ApiCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("token", token);
		params.put("applyTime", time + "");
		// withUser returns a new map, so params itself does not receive userId or loginName.
		send(ApiEndpoints.BASE_URL, path, withUser(context, params), new Listener() {
			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onResult(String result) {
				callback.onSuccess(result);
				callback.onFinish();
			}

			// With no network the caller gets only onFinish, never onSuccess.
			@Override
			public void onNoNetwork() {
				callback.onFinish();
			}
		});
	}

	/**
	 * 签名后向 baseUrl + path 提交表单（path 也是签名的键），三个回调原样交给 listener
	 */
	public void send(String baseUrl, String path, Map<String, String> params, final Listener listener) {
		// Signing happens on the calling thread, before the task is built.
		final List<NameValuePair> pairs = sign(path, params);
		final String url = baseUrl + path;
		new RequestTask(context, new RequestTask.RequestCallback() {
			@Override
			public String getUrl() {
				// Returns the response body from postForm rather than a URL.
				return new HttpHelper(context).postForm(url, pairs);
			}

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onResult(String result) {
				listener.onResult(result);
			}

			@Override
			public void onNoNetwork() {
				listener.onNoNetwork();
			}
		}).start();
	}

	/** fields 加上登录用户（userId、loginName） */
	public static Map<String, String> withUser(Context context, Map<String, String> fields) {
		// Copies fields so the caller's map is untouched. A user not yet stored is sent as userId
		// 0 with an empty loginName.
		Map<String, String> params = new TreeMap<String, String>(fields);
		params.put("userId", ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0) + "");
		params.put("loginName", ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, ""));
		return params;
	}

	/**
	 * 请求 path，解析返回的 responseStatus/responseError/responseData 后通知 listener
	 */
	public void request(String path, Map<String, String> params, final ApiRequestListener listener) {
		final List<NameValuePair> pairs = sign(path, params);
		final String url = ApiEndpoints.BASE_URL + path;
		final ApiClient client = this;
		new RequestTask(context, new RequestTask.RequestCallback() {
			@Override
			public String getUrl() {
				String result = new HttpHelper(context).postForm(url, pairs);
				// Called right after postForm returns, in the same callback, before any parsing.
				listener.onBackground();
				return result;
			}

			@Override
			public void onStart() {
				listener.onPrepareRequest(client);
			}

			@Override
			public void onResult(String result) {
				boolean success = false;
				try {
					JSONObject response = JSON.parseObject(result);
					// For example, {"responseStatus":5} gives retCode 5, failMsg "" and a null
					// resultData. It still counts as success, because success only means the reply
					// parsed.
					retCode = response.containsKey("responseStatus") ? response.getIntValue("responseStatus") : -1;
					JSONObject error = response.getJSONObject("responseError");
					failMsg = error == null ? "" : error.getString("errorMsg");
					resultData = response.get("responseData");
					success = true;
				} catch (Exception e) {
					// 返回的不是 JSON（HttpHelper 出错时返回提示文字）
					listener.onError(e, result);
				}
				// onApiRequestOk runs only for a parsed reply, and onCompleteRequest runs in both
				// cases. The finally makes onFinally run even when a listener callback throws.
				try {
					if (success) {
						listener.onApiRequestOk(client);
					}
					listener.onCompleteRequest(success, client);
				} finally {
					listener.onFinally();
				}
			}

			@Override
			public void onNoNetwork() {
				try {
					// No network is reported as onError with a null exception, followed by a
					// failed completion.
					listener.onError(null, "no network");
					listener.onCompleteRequest(false, client);
				} finally {
					listener.onFinally();
				}
			}
		}).start();
	}

	/** params 的表单项，最后是 signature */
	public static List<NameValuePair> sign(String path, Map<String, String> params) {
		// Pairs follow the map's iteration order, which is sorted by key for a TreeMap. The
		// signature is computed over params and path and appended last, so it is never part of its
		// own input.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		pairs.add(new BasicNameValuePair("signature", SignUtil.signParams(params, path)));
		return pairs;
	}

	/** send 的回调：onStart 请求前，onResult 返回内容，onNoNetwork 没有网络 */
	public interface Listener {
		void onStart();

		void onResult(String response);

		void onNoNetwork();
	}

	/**
	 * post 的回调：onStart 在请求前，onSuccess 收到返回内容，onFinish 在最后
	 */
	public interface ApiCallback {
		void onStart();

		void onSuccess(String responseBody);

		void onFinish();
	}

	/**
	 * request 的回调，按顺序：onPrepareRequest（请求前）、onBackground（后台线程，请求完成后）、
	 * onApiRequestOk（收到并解析了返回，是否成功看 getRetCode）或 onError（没有网络或返回无法解析）、
	 * onCompleteRequest、onFinally（总会调用）
	 */
	public interface ApiRequestListener {
		void onPrepareRequest(ApiClient client);

		void onBackground();

		void onApiRequestOk(ApiClient client);

		void onError(Throwable exception, String message);

		void onCompleteRequest(boolean success, ApiClient client);

		void onFinally();
	}
}

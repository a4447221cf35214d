/*
 * AsyncTask that checks connectivity, then gets its result by calling the callback's getUrl on the
 * background thread. On the UI thread it shows a toast for connection-error texts and passes the
 * result to onResult. Any String arguments given to execute are ignored.
 */
package com.jalvitro.parent.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public class RequestTask extends AsyncTask {

	private Context context;
	private RequestCallback callback;

	@Override
	protected Object doInBackground(Object... params) {
		return requestContent((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((String) result);
	}

	public RequestTask(Context context, RequestCallback callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

	/**
	 * @说明 </p>执行前处理事件。
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!NetworkChecker.isNetworkAvailable(this.context)) {
			// AsyncTask skips onPostExecute for a cancelled task, so with no network the callback
			// gets onNoNetwork and never onResult.
			cancelTask();
			callback.onNoNetwork();
		} else
			callback.onStart();
	}

	/**
	 * @说明 </p>线程执行的方法。
	 */
	protected String requestContent(String... url) {
		return callback.getUrl();
	}

	/**
	 * @说明</p>Toast显示返回的信息，并且传递给回调函数。
	 */
	protected void showResult(String result) {
		if (result != null) {
			// The substrings match the timeout and failure texts HttpHelper returns, so "服务器响应超时"
			// is toasted while "IO异常" passes through silently.
			if (!result.equals("")
					&& (result.contains("连接超时") || result.contains("响应超时")
							|| result.contains("无响应") || result.contains("连接失败"))) {
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			}
		}
		callback.onResult(result);
	}

	/**
	 * @说明 </p>启动请求
	 */
	public void start() {
		// An AsyncTask can execute only once, so each request needs a new RequestTask.
		this.execute(new String[0]);
	}

	/**
	 * @说明 </p>取消请求
	 */
	public void cancelTask() {
		this.cancel(true);
	}

	/**
	 * @说明 </p>回调接口<br>
	 *            getUrl()处理请求的Url及参数<br>
	 *            onStart()开始执行的动作<br>
	 *            onResult(String result)动作完成后返回的信息<br>
	 */
	public interface RequestCallback {
		/**
		 * 获取url以及参数
		 */
		public String getUrl();

		/**
		 * 后台任务开始前执行
		 */
		public void onStart();

		/**
		 * 返回信息
		 */
		public void onResult(String result);

		/**
		 * 没有网络
		 */
		public void onNoNetwork();

	}
}

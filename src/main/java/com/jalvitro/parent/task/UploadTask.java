/*
 * AsyncTask that sends images, optional audio files and form fields in one multipart POST and
 * reports the reply text to an UploadCallback. When enough storage is available, it first
 * compresses each image into the temp directory under generated names; otherwise it sends the
 * original files. The first String passed to execute is the target URL. The result is either the
 * body text or a short Chinese error message, and a non-200 status becomes 响应码： followed by the
 * code.
 */
package com.jalvitro.parent.task;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.http.HttpClientFactory;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.FileUtils;
import com.jalvitro.parent.util.ImageCompressor;
import com.jalvitro.parent.util.ToastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.BasicHttpContext;

/**
 * 上传任务类<br>
 */
public class UploadTask extends AsyncTask {

	private Context context;
	/**
	 * Holds the generated names of the compressed copies in the same order as imagePaths, so index
	 * i names the copy of image i.
	 */
	ArrayList<String> fileNames = new ArrayList<String>();
	/**
	 * Must not be null, since postMultipart reads its size unconditionally; audioPaths may be
	 * null.
	 */
	private ArrayList<String> imagePaths ;
	private ArrayList<String> audioPaths ;

	// 上传参数
	private List<NameValuePair> params;

	private UploadCallback callback;

	@Override
	protected Object doInBackground(Object... params) {
		return doUpload((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((String) result);
	}

	public UploadTask(Context context, ArrayList<String> imagePaths,ArrayList<String> audioPaths,
			List<? extends NameValuePair> params, UploadCallback callback) {
		super();
		this.params = new ArrayList<NameValuePair>(params);
		this.callback = callback;
		this.context = context;
		this.imagePaths=imagePaths;
		this.audioPaths=audioPaths;
	}

	/**
	 * @说明 </p>执行前处理事件。
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!NetworkChecker.isNetworkAvailable(this.context)) {
			// Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so
			// onResult is never delivered.
			cancel(true);
			callback.onNoNetwork();
		} else {
			callback.onStart();
		}
	}

	/**
	 * @说明 </p>线程执行的方法。
	 */
	protected String doUpload(String... urls) {
		// Only the first execute argument is used; calling execute with no arguments fails here
		// with an index error.
		return postMultipart(urls[0], this.params);
	}

	protected void showResult(String result) {
		super.onPostExecute(result);
		if (result != null) {
			if (!result.equals("")
					&& (result.contains("连接超时") || result.contains("响应超时")
							|| result.contains("无响应") || result.contains("连接失败"))) {
				ToastManager.getInstance().showShortToast(context, result);
			}

			// Unlike RequestTask, a null result reaches no callback.
			if (callback != null) {
				callback.onResult(result);
			}
		}
	}

	/**
	 * @说明 </p>取文件名
	 * @param url
	 *            </p>文件路径
	 */
	private String nextFileName(String url) {
		// Locks on the context so reading the size and adding the name stay together, which keeps
		// the index in each name unique within this task.
		synchronized (context) {
			String name = url.substring(url.lastIndexOf("/") + 1);
			// The extension keeps its dot: for "/x/photo.jpg" at time T with no earlier names, the
			// result is "T_0.jpg". A name without a dot makes substring throw, and postMultipart
			// then returns that exception's message.
			String ext = name.substring(name.lastIndexOf("."));
			String fileName = System.currentTimeMillis() + "_" + fileNames.size() + ext;
			fileNames.add(fileName);
			return fileName;
		}
	}

	/**
	 * @说明 </p>处理自定义上传文件名和参数,上传文件到服务器。
	 * @param url
	 *            </p>自定义上传文件服务器地址
	 * @param params
	 *            </p>自定义上传附带参数
	 */

	private String postMultipart(String url, List<NameValuePair> params) {
		String msg = "服务器连接超时";
		try {
			HttpClient httpclient = HttpClientFactory.createClient();
			BasicHttpContext httpContext = new BasicHttpContext();
			HttpPost httpost = new HttpPost(url);
			File cacheFileDir=null;
			// When hasEnoughStorage(20) returns false, cacheFileDir stays null and the original
			// images are sent.
			if (new AndroidUtil().hasEnoughStorage(20)) {
				FileUtils fileUtil = new FileUtils();
				cacheFileDir = fileUtil.createDirectory(AppPaths.TEMP_DIR);
				ImageCompressor bmpUtil = new ImageCompressor();
				for (int i = 0; i < imagePaths.size(); i++) {
					// The size arguments passed are 1080 and 1920.
					bmpUtil.compressImageFile(imagePaths.get(i), 360 * 3,
							640 * 3,
							cacheFileDir + "/" + nextFileName(imagePaths
									.get(i)));

				}
			}
			MultipartEntity multipartContent = new MultipartEntity();
			if(audioPaths!=null){
				for (int j = 0; j < audioPaths.size(); j++) {
					File item = new File(audioPaths.get(j));
					multipartContent.addPart("noteAudio", new FileBody(item,
							"multipart/form-data", "utf-8"));
				}
			}
		
			// Image parts are added after the audio parts and before the form fields, all under
			// the part name noteImg.
			for (int i = 0; i < imagePaths.size(); i++) {
				File item;
				if (cacheFileDir != null) {
					item = new File(cacheFileDir + "/"
							+ fileNames.get(i));
				} else {
					item = new File(imagePaths.get(i));
				}
				multipartContent.addPart("noteImg", new FileBody(item,
						"multipart/form-data", "utf-8"));
			}
			for (int i = 0; i < params.size(); i++) {
				// Field values are sent as UTF-8 text parts.
				StringBody mpEntity = new StringBody(
						params.get(i).getValue(), Charset.forName("UTF-8"));
				multipartContent.addPart(params.get(i).getName(), mpEntity);
			}
			httpost.setEntity(multipartContent);
			HttpResponse response = httpclient.execute(httpost, httpContext);
			// The temp directory is cleared once the request returns, before the reply is read; an
			// exception from execute skips this step.
			new FileUtils().clearDirectory(AppPaths.TEMP_DIR);
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream in = response.getEntity().getContent();

				if (in == null || in.equals(""))
					return "返回空";

				// collect all bytes first so multi-byte characters are not split between reads
				ByteArrayOutputStream buff = new ByteArrayOutputStream();
				byte[] bt = new byte[1024];
				int length = -1;
				try {
					while ((length = in.read(bt)) != -1) {
						buff.write(bt, 0, length);
					}
					in.close();
					msg = buff.toString("UTF-8");
					return msg;
				} catch (IOException e) {
					msg = "有异常" + e.getMessage();
					return msg;
				}
			} else {
				// For example, a 500 reply gives 响应码：500, which the toast check in showResult does
				// not match.
				msg = "响应码：" + response.getStatusLine().getStatusCode();
				return msg;
			}

		} catch (ConnectTimeoutException e) {
			return msg;
		} catch (SocketTimeoutException e) {
			return "服务器响应超时";
		} catch (NoHttpResponseException e) {
			return "服务器无响应";
		} catch (ClientProtocolException e) {
			msg = "服务器连接失败";
		} catch (IOException e) {
			msg = "IO异常";
		} catch (Exception e) {
			return e.getMessage() != null ? e.getMessage() : "有异常";
		}
		return msg;
	}

	/**
	 * @说明 </p>回调接口<br>
	 *            onStart()开始执行的动作<br>
	 *            onResult(String result)动作完成后返回的信息<br>
	 */

	public interface UploadCallback {

		/**
		 * 后台任务开始前执行
		 */
		public void onStart();

		/**
		 * 返回信息
		 * 
		 */
		public void onResult(String result);

		/**
		 * 没有网络
		 */
		public void onNoNetwork();
	}

}

/*
 * Streams an HTTP GET response body into a file and returns the number of bytes written in this
 * call. It can resume a download through a Range header and unpack gzip bodies, and it reports
 * percentage progress to an optional listener. Any status other than 200, and any I/O error, ends
 * with an exception after the streams and the connection manager are closed.
 */
package com.jalvitro.parent.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileDownloader {
	public interface DownloadListener {
		void onProgress(int progress);

		void onFinish();
	}

	private static final int CONNECT_TIMEOUT = 10000;// 连接超时(默认10秒)

	private static final int SOCKET_TIMEOUT = 40000;// 数据传输超时(默认40秒)

	private static final int BUFFER_SIZE = 8192;// 缓冲区大小

	public static long download(String reqUrl, File destFile, boolean supportRange, DownloadListener listener) throws Exception {
		long resumePos = 0;// 续点位置
		// 删除无效的续点文件
		if (!supportRange || !destFile.isFile()) {// 如果不支持续传,则删除原先破损的文件
			destFile.delete();
		}
		// 获取续点位置
		if (supportRange && destFile.exists()) {
			// A partial file of 66,621 bytes gives resumePos 66621 and the header "bytes=66621-".
			resumePos = destFile.length();
		}
		// 请求对象
		HttpGet httpGet = new HttpGet(reqUrl);
		// 设置续传时bytes=66621-
		if (resumePos > 0)
			httpGet.addHeader("RANGE", "bytes=" + resumePos + "-");

		// 连接超时与数据传输超时
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);

		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpResponse httpResponse;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		// -1 marks that no 200 response was handled; the check after finally turns it into an
		// exception.
		long downSize = -1;
		try {
			httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 200
				// 文件输入流
				inputStream = httpResponse.getEntity().getContent();
				// 文件大小
				long totalSize = httpResponse.getEntity().getContentLength();
				// 处理gzip
				Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					inputStream = new GZIPInputStream(inputStream);
					totalSize = -1;// 解压后长度未知
				}
				// 保存到本地文件
				outputStream = new FileOutputStream(destFile, supportRange);
				downSize = 0;// 下载文件长度
				byte[] buffer = new byte[BUFFER_SIZE];// 缓冲区
				int bytesRead;
				while ((bytesRead = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, bytesRead);
					outputStream.flush();// 清空缓冲区
					downSize += bytesRead;
					if (listener != null && totalSize > 0) {
						// This is computed in long, so large files do not overflow; 4,096 of 8,192
						// bytes gives 50.
						int prog = (int) (100 * downSize / totalSize);// 百分比
						listener.onProgress(prog);
					}
				}
				if (downSize < 0) {// 未读到数据时记为0
					downSize = 0;
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			// Runs on success and failure alike, and releases the connections this call's client
			// opened.
			httpClient.getConnectionManager().shutdown();// 关闭链接
		}
		if (downSize < 0) {
			throw new Exception("Download file fail: " + reqUrl);
		} else {
			if (listener != null) {
				// onFinish fires only after a successful 200 transfer.
				listener.onFinish();
			}
			return downSize;
		}
	}

}

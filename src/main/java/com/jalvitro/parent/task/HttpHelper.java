/*
 * Wraps one HttpClient from HttpClientFactory for form POSTs and GETs that return the response
 * body as a String. A status of 200 gives the body, any other status gives an empty string, and
 * timeouts or I/O failures give a short Chinese message. RequestTask matches those messages by
 * substring to decide whether to show a toast. lastResponse is overwritten on each call.
 */
package com.jalvitro.parent.task;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;

import com.jalvitro.parent.http.HttpClientFactory;

public class HttpHelper {
	private HttpClient client;
	private HttpResponse lastResponse;

	public HttpHelper(Context context) {
		this.client = HttpClientFactory.createClient();

	}

	public String postForm(String url, List<? extends NameValuePair> params) {
		String msg = "服务器连接超时";
		// The timeout catches below must come before the IOException catch, because both timeout
		// types extend IOException and Java rejects a subclass catch placed after its superclass.
		try {
			HttpPost post = new HttpPost(url);
			// Parameters are percent-encoded as UTF-8, matching the UTF-8 used to decode the
			// reply.
			UrlEncodedFormEntity uef = new UrlEncodedFormEntity(params, "utf-8");// HttpEntity
			uef.setContentType("application/x-www-form-urlencoded");
			post.setEntity(uef);
			this.lastResponse = client.execute(post);

			if (this.lastResponse.getStatusLine().getStatusCode() == 200) {
				InputStream in = this.lastResponse.getEntity().getContent();
				if (in == null ||in.equals(""))
				   return "";
				StringBuffer buff = new StringBuffer();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			
				String temp = null;
				// readLine strips line endings and nothing puts them back, so a body with lines
				// "a" and "b" comes back as "ab".
				while ((temp = reader.readLine()) != null) {
					buff.append(temp);
				}
				in.close();
				msg = buff.toString();
				return msg;
			} else {
				return "";
			}
		}catch (ConnectTimeoutException e) {
			return msg;
		}catch (SocketTimeoutException e){
			return "服务器响应超时";
		}catch (NoHttpResponseException e){
			return "服务器无响应";
		}catch (ClientProtocolException e) {
			// Unlike the timeout cases, this case and the IOException case fall through to the
			// final return of msg.
			msg="服务器连接失败";
		} catch (IOException e) {
			msg="IO异常";
		}catch (Exception e) {
			// getMessage may be null, so this branch can return null, which RequestTask passes on
			// to its callback.
			return e.getMessage();
		}
		return msg;
	}

	/**
	 * Follows the same result rules as postForm.
	 */
	public String get(String url) {
		String msg = "服务器连接超时";
		try {
			HttpGet get = new HttpGet(url);
			this.lastResponse = client.execute(get);

			if (this.lastResponse.getStatusLine().getStatusCode() == 200) {
				InputStream in = this.lastResponse.getEntity().getContent();
				if (in == null ||in.equals(""))
				   return "";
				StringBuffer buff = new StringBuffer();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String str = null;
				while ((str = reader.readLine()) != null) {
					buff.append(str);
				}
				in.close();
				msg = buff.toString();
			} else {
				return "";
			}
		} catch (ConnectTimeoutException e) {
			return msg;
		}catch (SocketTimeoutException e){
			return "服务器响应超时";
		}catch (NoHttpResponseException e){
			return "服务器无响应";
		}catch (ClientProtocolException e) {
			msg="服务器连接失败";
		} catch (IOException e) {
			msg="IO异常";
		}catch (Exception e) {
			return e.getMessage();
		}

		return msg;
	}
}

package com.jalvitro.parent.request;

import android.content.Context;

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
 * 微信支付下单：为课程新建订单，或按 orderNumber 支付已有的订单。成功时 responseData 为调起微信支付的参数
 * （appid, partnerid, prepayid, noncestr, timestamp, package, sign）
 */
public class PayApi {
	private static final String PATH = "order/createOrder";
	private final Context context;

	public interface PayCallback {
		void onStart();

		void onNoNetwork();

		void onResult(String result);
	}

	public PayApi(Context context) {
		this.context = context;
	}

	public void createOrder(String advertisementsId, String clientId, int applyTime, String companyId,
			String totalFee, String resourcesId, String orderNumber, String orderSource, final PayCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("userId", ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0) + "");
		params.put("loginName", ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, ""));
		params.put("advertisementsId", advertisementsId);
		params.put("uuid", clientId);
		params.put("applyTime", applyTime + "");
		params.put("companyId", companyId);
		params.put("totalFee", totalFee);
		params.put("resourcesId", resourcesId);
		params.put("orderNumber", orderNumber);
		params.put("orderSource", orderSource);
		final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		pairs.add(new BasicNameValuePair("signature", SignUtil.signParams(params, PATH)));
		new RequestTask(context, new RequestTask.RequestCallback() {
			@Override
			public String getUrl() {
				return new HttpHelper(context).postForm(ApiEndpoints.BASE_URL + PATH, pairs);
			}

			@Override
			public void onStart() {
				callback.onStart();
			}

			@Override
			public void onResult(String result) {
				callback.onResult(result);
			}

			@Override
			public void onNoNetwork() {
				callback.onNoNetwork();
			}
		}).start();
	}
}

package com.jalvitro.parent.request;

import android.content.Context;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.task.ApiEndpoints;

import java.util.Map;
import java.util.TreeMap;

/**
 * 微信支付下单：为课程新建订单，或按 orderNumber 支付已有的订单。成功时 responseData 为调起微信支付的参数
 * （appid, partnerid, prepayid, noncestr, timestamp, package, sign）
 */
public class PayApi {
	private static final String PATH = "order/createOrder";
	private final Context context;

	public interface PayCallback extends ApiClient.Listener {
		void onStart();

		void onNoNetwork();

		void onResult(String result);
	}

	public PayApi(Context context) {
		this.context = context;
	}

	public void createOrder(String advertisementsId, String clientId, int applyTime, String companyId,
			String totalFee, String resourcesId, String orderNumber, String orderSource, PayCallback callback) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("advertisementsId", advertisementsId);
		params.put("uuid", clientId);
		params.put("applyTime", applyTime + "");
		params.put("companyId", companyId);
		params.put("totalFee", totalFee);
		params.put("resourcesId", resourcesId);
		params.put("orderNumber", orderNumber);
		params.put("orderSource", orderSource);
		new ApiClient(context).send(ApiEndpoints.BASE_URL, PATH, ApiClient.withUser(context, params), callback);
	}
}

/*
 * Builds a WeChat PayReq from the server's order reply and sends it through an IWXAPI that is
 * created and registered with WxConfig.APP_ID on every call.
 */
package com.jalvitro.parent.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付：用服务器下单返回的参数调起微信，结果由 WXPayEntryActivity 向服务器查询
 */
public class PayConstants {

	/** 查询订单状态的接口（ApiClient 的路径） */
	public static final String ORDER_QUERY_PATH = "order/getOrderStatus";

	/**
	 * @param data 下单返回的 responseData：appid, partnerid, prepayid, noncestr, timestamp, package, sign
	 * @return 是否已交给微信
	 */
	public boolean startPay(Context context, JSONObject data) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, WxConfig.APP_ID);
		api.registerApp(WxConfig.APP_ID);
		PayReq req = new PayReq();
		// optString reads missing fields as empty strings, except appid, which falls back to the
		// configured id, and package, which falls back to "Sign=WXPay".
		req.appId = data.optString("appid", WxConfig.APP_ID);
		req.partnerId = data.optString("partnerid");
		req.prepayId = data.optString("prepayid");
		req.nonceStr = data.optString("noncestr");
		req.timeStamp = data.optString("timestamp");
		req.packageValue = data.optString("package", "Sign=WXPay");
		req.sign = data.optString("sign");
		return api.sendReq(req);
	}
}

/*
 * Reads error and message fields from server JSON replies. getErrorCode and getErrorMessage look
 * inside the nested "responseError" object and fall back to 0 and "" when the reply or that object
 * is missing.
 */
package com.jalvitro.parent.util;

import org.json.JSONObject;

public class ResponseErrorUtil {
    /**
     * 判断返回的json里面错误码
     */
    public static int getErrorCode(JSONObject response) {
        int errorCode = 0;
        if (response != null) {
            JSONObject res_error = response.optJSONObject("responseError");
            if (res_error != null) {
                // optInt also yields 0 when "errorCode" is absent or not numeric, so 0 covers both
                // "no error" and "no code"; e.g. {"responseError":{"errorCode":401}} gives 401.
                errorCode = res_error.optInt("errorCode");
            }
        }
        return errorCode;
    }

    public static String getErrorMessage(JSONObject response) {
        String res_msg = "";
        if (response != null) {
            JSONObject res_error = response.optJSONObject("responseError");
            if (res_error != null) {
                res_msg = res_error.optString("errorMsg");
            }
        }
        return res_msg;
    }

    /**
     * 成功返回（responseStatus 为 0）时服务器给的提示文字
     */
    public static String getResultMessage(JSONObject response) {
        // A null reply or a missing "responseMsg" both give "".
        return response == null ? "" : response.optString("responseMsg");
    }
}

/*
 * Receives WeChat pay results and shows the outcome in a dialog that cannot be cancelled. A
 * successful SDK result is not shown as final: it triggers a server order query, and the order
 * status returned drives the dialog and the broadcasts to the rest of the app. Dismissing any
 * result dialog runs its optional callback and then finishes the activity.
 */
package com.jalvitro.parent.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent expects onCreate to have run.
     */
    IWXAPI api;

    /**
     * Holds the dialog most recently shown, so the OK button can dismiss it; each showResultDialog
     * call replaces it.
     */
    AlertDialog dialog;

    /**
     * Runs after the result dialog is dismissed and just before the activity finishes.
     */
    interface ResultCallback {
        void onComplete();
    }

    private void queryOrderStatus() {
        // The timestamp sent is in whole seconds, e.g. 12,345,678 ms becomes 12,345.
        new ApiClient(this).post(PayConstants.ORDER_QUERY_PATH, new AndroidUtil().getToken(this), (int) (System.currentTimeMillis() / 1000), new ApiClient.ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject result = new JSONObject(responseBody);
                    int status = result.optInt("responseStatus");
                    if (status == ApiClient.ERRORCODE_SUCCESS) {
                        // optJSONObject returns null when responseData is absent, and the
                        // exception that follows is caught below and shown as a failure.
                        int loadType = result.optJSONObject("responseData").optInt("loadType");
                        final String loadUrl = result.optJSONObject("responseData").optString("loadUrl");
                        int orderStatus = result.optJSONObject("responseData").optInt("orderStrStatus");
                        // Status 1, 7 or 8 shows the failure text, and 2 or 3 shows success; any
                        // other value shows no dialog.
                        if (orderStatus == 1) {
                            showResultDialog(getResources().getString(R.string.pay_failed1), null);
                        } else if (orderStatus == 2 || orderStatus == 3) {
                            showResultDialog(getResources().getString(R.string.pay_success), new ResultCallback() {
                                @Override
                                public void onComplete() {
                                    // For loadType 1 the URL is broadcast only once the user
                                    // dismisses the success dialog.
                                    if (loadType == 1) {
                                        // 跳转
                                        Intent intent = new Intent("com.jalvitro.action.pay_callback");
                                        intent.putExtra("url", loadUrl);
                                        sendBroadcast(intent);
                                    }

                                }
                            });
                        } else if (orderStatus == 7) {
                            showResultDialog(getResources().getString(R.string.pay_failed1), null);
                        } else if (orderStatus == 8) {
                            showResultDialog(getResources().getString(R.string.pay_failed1), null);
                        }

                        // For loadType 0 the broadcast goes out at once for any order status,
                        // carrying a JSON text in single quotes, e.g. status 2 and trade number A1
                        // give '{"payment_status":2, "out_trade_no":"A1"}'.
                        if (loadType == 0) {
                            String jsStr = "'{\"payment_status\":" + orderStatus + ", \"out_trade_no\":\"" + result.optJSONObject("responseData").optString("outTradeNo") + "\"}'";
                            Intent intent = new Intent("com.jalvitro.action.pay_callback_js");
                            intent.putExtra("js", jsStr);
                            intent.putExtra("status", orderStatus);
                            intent.putExtra("orderTime", result.optJSONObject("responseData").optString("orderTime") );
                            sendBroadcast(intent);
                        }

                    } else {
                        // A responseStatus other than success shows the message ResponseErrorUtil
                        // derives from the server reply.
                        showResultDialog(ResponseErrorUtil.getErrorMessage(result), null);
                    }

                } catch (Exception e) {
                    LogUtil.debug(getClass(), e.getMessage());
                    showResultDialog(getResources().getString(R.string.pay_failed1), null);
                }
            }


        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payentry);
        api = WXAPIFactory.createWXAPI(this, WxConfig.APP_ID);
        // Dispatches the launching intent to onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    private void showResultDialog(String result, final ResultCallback callback) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.pay_result));
        alertDialog.setMessage(result);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Dismissing here fires the dismiss listener set below, which is what
                        // finishes the activity.
                        dialog.dismiss();
                    }
                });
        dialog = alertDialog.create();
        dialog.show();
        // The dismiss listener is attached right after show, before the user can press OK.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onComplete();
                }
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are handled: errCode 0 leads to the server query, -2 shows the cancel
        // text, and any other code shows the general failure text.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case 0:
                    //交给服务器查询
                    queryOrderStatus();
                    break;
                case -2:
                    showResultDialog(getResources().getString(R.string.pay_cancel), null);
                    break;
                default:
                    showResultDialog(getResources().getString(R.string.pay_failed), null);
                    break;
            }
        }
    }
}

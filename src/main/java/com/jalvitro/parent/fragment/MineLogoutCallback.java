/*
 * Receives the result of the logout request sent by MineFragment.logout(). onSuccess() parses the
 * JSON reply and logs success only when responseStatus equals ApiClient.ERRORCODE_SUCCESS. Any
 * parse error is logged and reported through AppErrorLogApi with the app version. onStart() and
 * onFinish() do nothing, and nothing here changes app state.
 */
package com.jalvitro.parent.fragment;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.LogoutApi;
import com.jalvitro.parent.util.LogUtil;

import org.json.JSONObject;

class MineLogoutCallback implements
        LogoutApi.LogoutCallback {

    final MineFragment fragment;

    MineLogoutCallback(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // A reply without responseStatus reads as 0 through optInt, so it is logged as a
            // failure unless 0 is the success code.
            if (jsonObject.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {

                LogUtil.log(this.getClass(), "退出登录成功..........");

            } else {

                LogUtil.log(this.getClass(), "退出登录失败..........");
            }

        } catch (Exception e) {
            LogUtil.log(this.getClass(), "退出登录-异常：" + e.getMessage());
            if (e != null) {
                // 报送异常日志
                AppErrorLogApi log = new AppErrorLogApi(fragment.getActivity());
                log.logError(this.getClass().getName(), "logout()",
                        e.getMessage(), fragment.deviceUtil.getVersionName(fragment.getActivity()),
                        "P0105：退出登录");

            }
        }

    }

    @Override
    public void onFinish() {

    }

}

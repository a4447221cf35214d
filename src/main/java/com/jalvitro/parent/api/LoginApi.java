/*
 * Sends the login request in two ways. The callback form signs only loginName and password for
 * user/login, then runs a LoginRequest on a RequestTask, and that request posts every field
 * itself. The listener form puts the same fields, plus systemName "android", into one sorted map
 * and passes it with ApiEndpoints.LOGIN to ApiClient.request. Both forms send keyType2 under the
 * key keyType1.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.task.ApiEndpoints;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Login request API
 * <p/>
 * Makes the actual HTTP login request to the server.
 */
public class LoginApi {
    Context context;

    public LoginApi(Context context) {
        this.context = context;
    }

    public void login(String loginName, String password, String jpushKey, String appType, String uuid, String systemVersion, String appVersion, String ip, String address, int keyType, String pushKey, int keyType2, LoginCallback callback) {
        // Only loginName and password are signed here, and the TreeMap hands them to SignUtil in
        // that key order.
        Map<String, String> inputMap = new TreeMap<String, String>();
        inputMap.put("loginName", loginName);
        inputMap.put("password", password);
        String signature = SignUtil.signParams(inputMap, "user/login");
        RequestTask task = new RequestTask(context, new LoginRequest(this, callback, loginName, password, jpushKey, appType, uuid, systemVersion, appVersion, ip, address, keyType, pushKey, keyType2, signature));
        task.start();
    }

    /**
     * The same login through ApiClient: the listener reads the parsed reply (responseData.info).
     */
    public void login(String loginName, String password, String jpushKey, String appType, String uuid, String systemVersion, String appVersion, String ip, String address, int keyType, String pushKey, int keyType2, ApiClient.ApiRequestListener listener) {
        // This overload computes no signature of its own; the whole map, sorted by key, goes to
        // ApiClient.request.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("loginName", loginName);
        params.put("password", password);
        params.put("jpushParentClientKey", jpushKey);
        params.put("appType", appType);
        params.put("uuid", uuid);
        params.put("systemName", "android");
        params.put("systemVersion", systemVersion);
        params.put("appVersion", appVersion);
        params.put("ip", ip);
        params.put("address", address);
        params.put("keyType", keyType + "");
        params.put("pushKey", pushKey);
        // The keyType2 argument is sent under the name keyType1, the same form name that
        // LoginRequest posts.
        params.put("keyType1", keyType2 + "");
        new ApiClient(context).request(ApiEndpoints.LOGIN, params, listener);
    }

    public interface LoginCallback {
        public void onStart();

        public void onSuccess(String result);

        public void onFinish();
    }
}

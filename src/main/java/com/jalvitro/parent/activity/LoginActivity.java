/*
 * Runs the login screen. It checks a phone number and password, gathers device, network and
 * location details, and sends them through LoginApi. When the server reports success, it stores
 * the login name, child id and role in ConfigPrefs and then opens MainActivity. initViews wires
 * the views and the focus and text listeners and fills the phone field from the stored login name;
 * onActivityResume does that fill again. The request callback drives the loading state:
 * onPrepareRequest calls showLoading and onFinally calls hideLoading. If the returned child id or
 * role differs from an earlier stored one, a dialog lets the user take the new identity or leave
 * the app.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.jalvitro.parent.R;
import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.LoginApi;
import com.jalvitro.parent.config.AppConfig;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.custom.DelegatingTextWatcher;
import com.jalvitro.parent.task.NetworkChecker;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.PhoneTextUtil;
import com.jalvitro.parent.util.PushIdHelper;
import com.jalvitro.parent.util.TipDisplay;
import com.umeng.analytics.MobclickAgent;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 功能：登录
 *
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    Button loginButton;
    private TextView registView,forgetPasswordText;
    /**
     * 顶部提示信息区域
     */
    ImageView iconView;
    RelativeLayout warningLayout;
    TextView warningText;
    /**
     * Every validation message and server error on this screen goes through this helper into the
     * top warning area (warningLayout and warningText).
     */
    TipDisplay warningHelper = new TipDisplay();
    /** 主体部分 **/
    EditText phoneEdit, passwordEdit;

    private ImageView eyeIcon;
    RelativeLayout deleteLayout, eyeLayout;

    /**loading**/
    private RelativeLayout loadingLayout;

    private TextView linkToParentText;

    /**
     * Shared by doLogin for location and device details; showLoading and hideLoading create their
     * own AndroidUtil instances instead.
     */
    AndroidUtil deviceHelper = new AndroidUtil();

    /**
     * 初切始化数据
     */
    @Override
    public void initViews() {
        super.initViews();
        // Every findViewById below depends on this layout being set first; lookups before it would
        // return null.
        setContentView(R.layout.activity_login);
        registView = (TextView) findViewById(R.id.tv_regist);
        registView.setOnClickListener(this);

        iconView = (ImageView) findViewById(R.id.iv_icon);
        warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
        warningText = (TextView) findViewById(R.id.tv_warning);

        loginButton = (Button) findViewById(R.id.bt_login);
        phoneEdit = (EditText) findViewById(R.id.et_phoneNum);
        passwordEdit = (EditText) findViewById(R.id.et_psdNum);
        deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete);
        eyeLayout = (RelativeLayout) findViewById(R.id.rl_eye);
        eyeIcon = (ImageView) findViewById(R.id.iv_eye);
        forgetPasswordText = (TextView)findViewById(R.id.tv_forget_password);

        deleteLayout.setOnClickListener(this);
        eyeLayout.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        phoneEdit.clearFocus();

        // The clear button shows whenever the phone field gains focus, even when the field is
        // empty; the text watcher below then hides it once the text becomes empty.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    deleteLayout.setVisibility(View.VISIBLE);
                } else {
                    deleteLayout.setVisibility(View.GONE);
                }
            }
        });

        // Same pattern for the password field: the show/hide toggle exists only while the field
        // has focus.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    eyeLayout.setVisibility(View.VISIBLE);
                } else {
                    eyeLayout.setVisibility(View.GONE);
                }
            }
        });
        phoneEdit.addTextChangedListener(new DelegatingTextWatcher(new DelegatingTextWatcher.TextChangeListener() {

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onAfterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is updated only while the field has focus, so the prefill in
                // initViews and onActivityResume cannot show the clear button on an unfocused
                // field.
                boolean b = phoneEdit.hasFocus();
                if (b) {
                    if (s.length() == 0) {
                        deleteLayout.setVisibility(View.GONE);
                    } else {
                        deleteLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }));

        passwordEdit.addTextChangedListener(new DelegatingTextWatcher(new DelegatingTextWatcher.TextChangeListener() {

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onAfterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the phone watcher: an empty, focused password field hides the toggle,
                // and a non-empty one shows it.
                boolean b = passwordEdit.hasFocus();

                if (b) {
                    if (s.length() == 0) {
                        eyeLayout.setVisibility(View.GONE);
                    } else {
                        eyeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }));

        loadingLayout = (RelativeLayout) findViewById(R.id.rl_logining);

        linkToParentText = (TextView)findViewById(R.id.tv_linkToParent);
        linkToParentText.setOnClickListener(this);

        // saveAndEnterMain stores the name without spaces, so PhoneTextUtil formats it again for
        // display; the null check also covers a null from getString.
        String num = ConfigPrefs.getString(this, PrefKeys.LOGIN_NAME,"");
        if (num != null && !num.equals(""))
            phoneEdit.setText(PhoneTextUtil.formatPhone(this , num));

    }

    @Override
    public void onActivityResume() {
        MobclickAgent.onPageStart("LoginActivity");
        // Runs again on every resume, so the field shows the stored name each time the screen
        // returns and replaces whatever was typed.
        String num = ConfigPrefs.getString(this, PrefKeys.LOGIN_NAME,"");
        if (num != null && !num.equals(""))
            phoneEdit.setText(PhoneTextUtil.formatPhone(this , num));
        super.onActivityResume();

    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();

        MobclickAgent.onPageEnd("LoginActivity");
    }

    /**
     * Hides the keyboard, dims the window to 0.6 alpha and shows the overlay. It also makes the
     * fields unfocusable and disables the buttons, so no second login or navigation can start
     * while the request is running.
     */
    final void showLoading() {
        new AndroidUtil().hideSoftInput(LoginActivity.this);
        new AndroidUtil().setWindowAlpha(this, 0.6f);
        loadingLayout.setVisibility(View.VISIBLE);
        phoneEdit.setFocusable(false);
        passwordEdit.setFocusable(false);
        deleteLayout.setEnabled(false);
        eyeLayout.setEnabled(false);
        loginButton.setEnabled(false);
        forgetPasswordText.setEnabled(false);
    }

    final void hideLoading() {
        new AndroidUtil().setWindowAlpha(this, 1f);
        loadingLayout.setVisibility(View.GONE);
        // setFocusableInTouchMode(true) also makes the view focusable, which undoes the
        // setFocusable(false) calls in showLoading.
        phoneEdit.setFocusableInTouchMode(true);
        passwordEdit.setFocusableInTouchMode(true);
        deleteLayout.setEnabled(true);
        eyeLayout.setEnabled(true);
        loginButton.setEnabled(true);
        forgetPasswordText.setEnabled(true);
    }

    private void openRegistActivity() {
        Intent intent = new Intent(this, RegistActivity.class);
        startActivity(intent);
    }



    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.rl_delete:
                phoneEdit.setText("");
                break;
            case R.id.rl_eye:
                // Switches the field between the two input types, and sets the matching icon
                // alongside each. Any type other than 144, such as the layout's starting one,
                // falls to the else branch and becomes 144.
                if (passwordEdit.getInputType() == 144) {
                    passwordEdit.setInputType(129);
                    eyeIcon.setBackgroundResource(R.drawable.login_closeeye);
                } else {
                    passwordEdit.setInputType(144);
                    eyeIcon.setBackgroundResource(R.drawable.login_openeye);
                }
                break;
            case R.id.tv_forget_password:
                // The displayed number is formatted with spaces, so they are removed before it is
                // passed on; the extra is added only when something remains.
                String loginName = phoneEdit.getText().toString().replace(" ", "");
                Intent intent = new Intent(this , ForgetPasswordActivity.class);
                if (!loginName.equals(""))
                    intent.putExtra("loginName" , loginName);
                startActivity(intent);

                break;
            case R.id.bt_login:
                // Checks run in order and the first failure shows its message and stops. For
                // example, an empty phone field with no network shows the network message.
                // Emptiness is tested on trimmed text, while the phone format is tested with all
                // spaces removed.
                if (!NetworkChecker.isNetworkAvailable(getApplicationContext())) {
                    warningHelper.showWarning(warningLayout, warningText, "网络连接似乎有问题，请重试！");
                } else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    warningHelper.showWarning(warningLayout, warningText, "手机号不能为空");
                } else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                    warningHelper.showWarning(warningLayout, warningText, "密码不能为空");
                } else if (!PhoneTextUtil.isPhoneNumber(phoneEdit.getText().toString().replace(" ", ""))) {
                    warningHelper.showWarning(warningLayout, warningText, "请输入正确的手机号");
                } else if (!PhoneTextUtil.isValidPassword(passwordEdit.getText().toString().trim())) {
                    warningHelper.showWarning(warningLayout, warningText, "密码必须是6-18位的数字或字母");
                } else {
                    doLogin();
                }

                break;
            case R.id.tv_regist:
                openRegistActivity();

                break;
            case R.id.tv_linkToParent:
                // Hands the fixed web address to whichever app handles ACTION_VIEW.
                Uri uri = Uri.parse("http://www.school-notes.example");
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent1);
                break;
        }

    }

    @Override
    public void onBackPressed()
    {
       // Lets the default back handling run first, then calls exitApp to leave the app.
       super.onBackPressed();
        BaseApplication.exitApp(LoginActivity.this);
    }

    /**
     * 登录成功
     * @param childId 孩子id
     * @param parentTypeId 亲情关系
     */
    void saveAndEnterMain(int childId, String parentTypeId){
        // Stores the name with all spaces removed, matching what doLogin sent. finish() removes
        // this screen, so pressing back in MainActivity does not return to it.
        ConfigPrefs.putString(context, PrefKeys.LOGIN_NAME, phoneEdit.getText().toString().replaceAll(" " , ""));
        ConfigPrefs.putInt(context, PrefKeys.CHILD_ID, childId);
        ConfigPrefs.putString(context, PrefKeys.PARENT_TYPE_ID, parentTypeId);
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

    public void doLogin() {
        // Trimmed in the same way as the validation in onClick, so surrounding spaces are never
        // sent.
        String loginName = phoneEdit.getText().toString().replace(" ", "");
        String password = passwordEdit.getText().toString().trim();
        String localIP="";


        // Uses the Wi-Fi address when on Wi-Fi, and otherwise the first non-loopback IPv4
        // interface address. With no network the value stays an empty string; getLocalIp can also
        // return null.
        if(NetworkChecker.isNetworkAvailable(this)){
            if(NetworkChecker.isWifiConnected(this))//wifi
            {
                localIP=getWifiIp();
            }else
            {
                localIP=this.getLocalIp();
            }
        }
        //位置信息
        String location = "";
        try
        {
            // Any exception while reading the position or resolving the address leaves location
            // empty, and a null address is also turned into an empty string, so the request always
            // gets a non-null location.
            double latlng[] =  deviceHelper.getLocation(this) ;
            location = deviceHelper.getAddress(this, latlng[0], latlng[1], "");
            if (location == null) location = "";
        }catch (Exception e)
        {
            location = "";
        }
        new LoginApi(context).login(loginName, password, PushIdHelper.getPushId(context), deviceHelper.getDeviceModel(), deviceHelper.getDeviceId(this),deviceHelper.getOsVersion(),deviceHelper.getAppVersion(this),
                localIP, location, PushIdHelper.getPushChannel(), PushIdHelper.getXiaomiId(getApplicationContext()),3, new ApiClient.ApiRequestListener() {
            @Override
            public void onError(Throwable exception, String message) {
                // Falls back to the login_in_failed_des string when the error carries no message.
                warningHelper.showWarning(warningLayout, warningText, TextUtils.isEmpty(message) ? getString(R.string.login_in_failed_des) : message);
            }

            @Override
            public void onApiRequestOk(ApiClient client) {

                // A non-success return code shows the server's failure text, or the default text
                // when that is empty, and returns before any result data is read.
                if (client.getRetCode() != ApiClient.ERRORCODE_SUCCESS) {
                    String message = client.getFailMsg();
                    if (TextUtils.isEmpty(message)){
                        warningHelper.showWarning(warningLayout, warningText, getString(R.string.login_in_failed_des));
                    }else
                        warningHelper.showWarning(warningLayout, warningText, message);
                    return;
                }
                // The result is read as a JSON object whose "info" entry gives the role name and
                // "id"; that id is saved as the child id.
                JSONObject data = (JSONObject) client.getResultData();
                JSONObject info = (JSONObject)data.get("info");
                String roleName   = info.getString("roleName");

                int ischildId = info.getIntValue("id");
                // Using the new roleName as the default means that with no stored role the role
                // comparison below matches, so only a changed child id can raise the prompt. A
                // missing child id reads as 0, which skips the prompt entirely.
                String localParentTypeId = ConfigPrefs.getString(context, PrefKeys.PARENT_TYPE_ID, roleName);
                int localIschildId = ConfigPrefs.getInt(context, PrefKeys.CHILD_ID, 0);

                // The switch-identity prompt appears only when an earlier login left a non-zero
                // child id and the role is not the default role. It appears when the child id or
                // the role differs from the stored one (kept under the type id key). In every other
                // case the new identity is saved directly.
                if(localParentTypeId != null && localIschildId != 0 && (!roleName.equals(AppConfig.DEFAULT_ROLE))){
                    if((ischildId != localIschildId) || (!localParentTypeId.equals(roleName))){
                        // Choosing exit saves the new identity and opens MainActivity; choosing
                        // cancel leaves the app without saving, so the stored identity stays as it
                        // was.
                        new MaterialDialog.Builder(context)
                                .titleColorRes(R.color.black)
                                .title("提示")
                                .content("您已切换到其他身份进行登录，是否需要退出原身份？")
                                .positiveText("退出")
                                .negativeText("取消")
                                .contentColorRes(R.color.black)
                                .rightColorRes(R.color.text_gray_color)
                                .callback(
                                        new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                saveAndEnterMain(ischildId, roleName);
                                            }

                                            @Override
                                            public void onNegative(MaterialDialog dialog) {
                                                super.onNegative(dialog);
                                                BaseApplication.exitApp(LoginActivity.this);
                                            }


                                        }).show();
                    }else{
                        saveAndEnterMain(ischildId, roleName);
                    }
                }else{
                    saveAndEnterMain(ischildId, roleName);
                }

            }

            @Override
            public void onBackground() {

            }

            @Override
            public void onPrepareRequest(ApiClient client) {
                // Disables the form before the request goes out.
                showLoading();
            }

            @Override
            public void onCompleteRequest(boolean success, ApiClient client) {

            }

            @Override
            public void onFinally() {
                // The form is re-enabled only here, not in onError or onApiRequestOk.
                hideLoading();
            }
        });
    }

    /*  --------------------  获取IP地址 start   ------------------------*/
    @SuppressLint("DefaultLocale")
    private String getWifiIp() {
        // Reads the current Wi-Fi connection info from the system service to get its IPv4 address
        // as an int.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));
        return ip;
    }

    private String getLocalIp() {
        try {
            // Walks every interface and each of its addresses and returns the first non-loopback
            // IPv4 address found in enumeration order; IPv6 addresses are skipped. It returns null
            // when none is found, or when an exception is thrown, in which case the stack trace is
            // printed.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()&&inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /*  --------------------  获取IP地址 end   ------------------------*/


}

/*
 * Signs in with the typed account and password. login sends them to the API held in api and parses
 * the JSON answer on the request's callback, then moves to the main thread through handler to
 * store the user or show the failure. After success it goes on to BindingActivity unless
 * "IS_LOGIN_SIGLE" is set, then returns RESULT_OK and closes. RegisterActivity reuses the whole
 * flow by changing api.
 */
package com.alderen.alpha1s.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.ResponseValidator;
import com.alderen.alpha1s.data.model.BaseResponseModel;
import com.alderen.alpha1s.data.model.UserInfo;
import com.alderen.alpha1s.net.http.request.RequestClient;
import com.alderen.alpha1s.net.http.request.RequestParams;
import com.alderen.alpha1s.net.http.request.RequestParams.ApiPath;
import com.alderen.alpha1s.net.http.request.ResultCallback;
import com.alderen.alpha1s.utils.GsonProvider;
import com.google.gson.reflect.TypeToken;

/**
 * Signs a user in at the web service and keeps them in AlphaApplication; then returns to the
 * screen that asked ("IS_LOGIN_SIGLE"), or else goes on to binding a robot. "Forgot password" opens the recovery, by email when the
 * account typed is an address, else by phone.
 */
public class LoginActivity extends BaseActivity {

    /** The request that signs the user in. */
    protected ApiPath api = ApiPath.login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleText(getString(R.string.ui_login_title));
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is trimmed but the password is not, so spaces around the password
                // are sent as typed.
                login(((EditText) findViewById(R.id.edt_account)).getText().toString().trim(),
                        ((EditText) findViewById(R.id.edt_password)).getText().toString());
            }
        });
        findViewById(R.id.txt_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recovery starts by phone unless the account field contains "@". The text is read
                // when the link is tapped, untrimmed.
                startActivity(new Intent(LoginActivity.this, FindPwdActivity.class).putExtra("isPhoneLogin",
                        !((EditText) findViewById(R.id.edt_account)).getText().toString().contains("@")));
            }
        });
    }

    private void login(String account, String password) {
        // Only an empty account is stopped here. An empty password is still sent.
        if (account.isEmpty()) {
            showToast("ui_login_prompt_empty_username");
            return;
        }
        // The ApiPath's ordinal serves as the request id, and buildParams receives the values in
        // the order account, password.
        RequestClient.request(api.ordinal(), RequestParams.getUrl(api),
                RequestParams.buildParams(new String[]{account, password}, api, this), new ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, String result, long apiId) {
                        // Validating and parsing happen on the callback's thread, before anything
                        // touches the screen.
                        final boolean valid = ResponseValidator.isValid(result);
                        // A null result leaves answer null, which the main-thread step reports as
                        // a network error.
                        final BaseResponseModel<UserInfo> answer = result == null ? null : GsonProvider.get().<BaseResponseModel<UserInfo>>fromJson(
                                result, new TypeToken<BaseResponseModel<UserInfo>>() {
                                }.getType());
                        // Toasts, the result and finish must run on the main thread, so the rest
                        // is posted through handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!valid) {
                                    // When validation fails, the server's info text is shown.
                                    // showToast looks it up as a resource name and shows the text
                                    // itself when there is no such resource.
                                    showToast(answer == null ? "ui_common_network_error" : answer.info);
                                    return;
                                }
                                ((AlphaApplication) getApplication()).setUserInfo(answer.models);
                                showToast("ui_login_success");
                                // A screen that only needed a signed-in user passes IS_LOGIN_SIGLE
                                // true and just gets RESULT_OK back.
                                if (!getIntent().getBooleanExtra("IS_LOGIN_SIGLE", false)) {
                                    startActivity(new Intent(LoginActivity.this, BindingActivity.class));
                                }
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                });
    }
}

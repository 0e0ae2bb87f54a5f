package com.alderen.alpha1s.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
 * Signs a new user up at the web service and keeps them, signed in, in AlphaApplication; then
 * goes on to binding a robot. It uses the sign-in page's layout, without its "forgot password".
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleText(getString(R.string.ui_register_title));
        Button register = (Button) findViewById(R.id.btn_login);
        register.setText(R.string.ui_register_title);
        findViewById(R.id.txt_forget_pwd).setVisibility(View.GONE);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(((EditText) findViewById(R.id.edt_account)).getText().toString().trim(),
                        ((EditText) findViewById(R.id.edt_password)).getText().toString());
            }
        });
    }

    private void register(String account, String password) {
        if (account.isEmpty()) {
            showToast("ui_login_prompt_empty_username");
            return;
        }
        RequestClient.request(ApiPath.register.ordinal(), RequestParams.getUrl(ApiPath.register),
                RequestParams.buildParams(new String[]{account, password}, ApiPath.register, this), new ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, String result, long apiId) {
                        final boolean valid = ResponseValidator.isValid(result);
                        final BaseResponseModel<UserInfo> answer = result == null ? null : GsonProvider.get().<BaseResponseModel<UserInfo>>fromJson(
                                result, new TypeToken<BaseResponseModel<UserInfo>>() {
                                }.getType());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!valid) {
                                    showToast(answer == null ? "ui_common_network_error" : answer.info);
                                    return;
                                }
                                ((AlphaApplication) getApplication()).setUserInfo(answer.models);
                                showToast("ui_login_success");
                                startActivity(new Intent(RegisterActivity.this, BindingActivity.class));
                                finish();
                            }
                        });
                    }
                });
    }
}

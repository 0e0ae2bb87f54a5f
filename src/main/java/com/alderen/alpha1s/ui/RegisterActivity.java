/*
 * Reuses the sign-in screen for sign-up. It points the request at register, then relabels the
 * title and button and hides the recovery link.
 */
package com.alderen.alpha1s.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.net.http.request.RequestParams.ApiPath;

/**
 * Signs a new user up at the web service and keeps them, signed in, in AlphaApplication; then
 * goes on to binding a robot. It is the sign-in page, without its "forgot password".
 */
public class RegisterActivity extends LoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // login reads api when the button is tapped, so every request from this screen goes to
        // register.
        api = ApiPath.register;
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.ui_register_title));
        ((Button) findViewById(R.id.btn_login)).setText(R.string.ui_register_title);
        // GONE also removes the link's space from the layout.
        findViewById(R.id.txt_forget_pwd).setVisibility(View.GONE);
    }
}

/*
 * Shows the signed-in user's name and country code on two lines of the simple layout, or a prompt
 * to sign in when the application holds no user.
 */
package com.alderen.alpha1s.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.model.UserInfo;

/**
 * The signed-in user's information: name and country.
 */
public class PrivateInfoShowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        setTitleText(getStringByName("ui_my_info"));
        // The user is read once, so a sign-in made elsewhere shows only when the screen is created
        // again.
        UserInfo user = ((com.alderen.alpha1s.AlphaApplication) getApplication()).getUserInfo();
        ((TextView) findViewById(R.id.txt_content)).setText(user == null ? getStringByName("ui_leftmenu_click_to_login")
                : user.userName + "\n" + user.countryCode);
    }
}

/*
 * Runs the "find password" first step: the user enters a phone number or an email address, and the
 * fragment sends that account to the injected FindPwdPresenter while a loading dialog is shown.
 * The constructor registers this fragment as the presenter's view, so every presenter callback
 * below lands here. Phone input gets the picked country code, without its leading character, put
 * in front of it. A country comes back through onActivityResult after the host starts
 * CountryActivity. Presenter callbacks close the dialog, show an error toast, or tell
 * FindPwdActivity to show the phone step.
 */
package com.alderen.alpha1s.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.country.CountryActivity;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.BaseActivity;
import com.alderen.alpha1s.ui.FindPwdActivity;
import com.alderen.alpha1s.ui.dialog.ActionLoadCallback;
import com.alderen.alpha1s.ui.dialog.LoadingDialog;
import com.alderen.alpha1s.ui.presenter.FindPwdPresenter;
import com.alderen.alpha1s.ui.presenter.FindPwdView;

import org.json.JSONObject;

/**
 * The lint suppression covers the constructor that takes an argument instead of the default
 * no-argument one.
 */
@SuppressLint("ValidFragment")
public class FindPwdFragment extends BaseFragment implements ActionLoadCallback, FindPwdView {
    private View rootView;
    private FindPwdPresenter presenter;
    /**
     * Chosen once in onCreateView from the arguments, and it decides which input field initViews
     * makes active.
     */
    private boolean isPhoneLogin;
    private LoadingDialog loadingDialog;
    private Button nextButton;
    /**
     * Points at whichever field, phone or email, is in use, so the click handler reads one field
     * in both modes.
     */
    private EditText inputField;
    private RelativeLayout countryLayout;
    private TextView countryNumView;
    private TextView countryCodeView;
    /**
     * Stays null until a country is picked; the click handler then falls back to a default code.
     */
    private String countryCode;

    public FindPwdFragment(FindPwdPresenter presenter) {
        this.presenter = presenter;
        presenter.setView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_find_pwd, null);
        // getArguments() must be non-null here; if the key is missing, phone mode is used.
        isPhoneLogin = getArguments().getBoolean("isPhoneLogin", true);
        initViews();
        initListeners();
        return rootView;
    }

    @Override
    protected void initViews() {
        nextButton = rootView.findViewById(R.id.btn_start_find);
        countryLayout = rootView.findViewById(R.id.lay_contory);
        countryNumView = rootView.findViewById(R.id.txt_country_num);
        countryCodeView = rootView.findViewById(R.id.txt_country_code);
        if (isPhoneLogin) {
            // INVISIBLE keeps the hidden field's space in the layout, so the visible parts do not
            // shift between the two modes.
            rootView.findViewById(R.id.edt_email_address).setVisibility(View.INVISIBLE);
            inputField = rootView.findViewById(R.id.edt_phone_num);
        } else {
            rootView.findViewById(R.id.lay_contory).setVisibility(View.INVISIBLE);
            inputField = rootView.findViewById(R.id.edt_email_address);
        }
    }

    @Override
    protected void initListeners() {
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CountryActivity.class);
                // The request goes through the activity, so the result reaches this fragment only
                // when the host passes it on.
                getActivity().startActivityForResult(intent, 1001);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = inputField.getText().toString();
                // Any input without "@" is treated as a phone number and prefixed. For example,
                // "+44" and "7700900123" become "447700900123".
                if (!inputField.getText().toString().contains("@")) {
                    // 未选择国家时默认使用 +86
                    if (countryCode == null || countryCode.equals("")) {
                        countryCode = "+86";
                    }
                    // substring(1) drops the first character of the code, so the code must not be
                    // empty by this point, and the default above makes sure of that.
                    account = countryCode.substring(1) + account;
                }
                // The empty check uses the raw field text, not the prefixed account, so an empty
                // phone field shows a toast instead of sending just the country digits.
                if (inputField.getText().toString().equals("")) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                    ((BaseActivity) getActivity()).showToast("ui_login_prompt_empty_username");
                } else {
                    // The dialog is created only once and then reused, with this fragment as its
                    // ActionLoadCallback.
                    presenter.requestFindPassword(account);
                    if (loadingDialog == null) {
                        loadingDialog = LoadingDialog.create(getActivity(), FindPwdFragment.this);
                    }
                    loadingDialog.show();
                }
            }
        });
    }

    /** The country picked in CountryActivity, which the host hands on: its code prefixes the number. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            countryCode = data.getStringExtra("countryNumber");
            countryCodeView.setText(countryCode);
            countryNumView.setText(data.getStringExtra("countryName"));
        }
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onLoginResult(boolean result, FindPwdPresenter.LoginInfo loginInfo, JSONObject json) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    @Override
    public void onLoginFailed(String result, FindPwdPresenter.LoginInfo loginInfo) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onCheckDone(Boolean isPhone) {
        // Only a true result moves the host to the phone step. A false result leaves the screen as
        // it is and the dialog still open.
        if (isPhone) {
            ((FindPwdActivity) getActivity()).showPhoneStep();
        }
    }

    @Override
    public void onFindError(FindPwdPresenter.FindPwdError error) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }

        // Only no_account gets its own message; every other error shows the general failure toast.
        if (error == FindPwdPresenter.FindPwdError.no_account) {
            ((BaseActivity) getActivity()).showToast("ui_login_account_not_exsit");
        } else {
            ((BaseActivity) getActivity()).showToast("ui_login_forget_find_fail");
        }
    }
}

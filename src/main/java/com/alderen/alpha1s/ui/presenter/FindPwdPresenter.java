/*
 * Drives password recovery. requestFindPassword sends the account to the email or phone path and,
 * for a phone, remembers it in phone; sendCode and verifyCode then run the SMS step against the
 * same service. Each answer becomes FindPwdView calls on the view set by setView. setView must
 * come before any request, because the answers call view without a null check.
 */
package com.alderen.alpha1s.ui.presenter;

import android.content.Context;

import com.alderen.alpha1s.data.model.BaseResponseModel;
import com.alderen.alpha1s.net.http.request.RequestParams.ApiPath;

/**
 * Password recovery at the web service: by email, or by phone once a verification code sent by
 * SMS comes back. The recovery step that is shown is the view.
 */
public class FindPwdPresenter extends BasePresenter {

    /** Why a recovery failed. */
    public enum FindPwdError {
        no_account, failed
    }

    /** The account that a recovery is for. */
    public static class LoginInfo {
        public final String account;

        LoginInfo(String account) {
            this.account = account;
        }
    }

    /** The phone number that the codes go to: the country's code and the number, digits only. */
    public String phone;
    /**
     * Set after construction through setView, and null until then.
     */
    private FindPwdView view;

    public FindPwdPresenter(Context context) {
        super(context);
    }

    public void setView(FindPwdView view) {
        this.view = view;
    }

    /**
     * Recovers the account: by email when it has "@", else it is a phone number that goes on to
     * its code. onLoginResult and onCheckDone(isPhone), or onFindError.
     */
    public void requestFindPassword(final String account) {
        // The "@" is the only test: "a@b" goes by email, while "123" and even "abc" go by phone.
        final boolean isPhone = !account.contains("@");
        call(isPhone ? ApiPath.find_pwd_phone : ApiPath.find_pwd_email, new String[]{account}, String.class, new Answer<String>() {
            @Override
            public void on(BaseResponseModel<String> answer) {
                // A failed or missing answer ends here, and phone is left unchanged.
                if (answer == null || !answer.status) {
                    // Only that exact info text maps to no_account; a null answer, or any other
                    // text, gives failed.
                    view.onFindError(answer != null && answer.info.equals("ui_login_account_not_exsit") ? FindPwdError.no_account : FindPwdError.failed);
                    return;
                }
                if (isPhone) {
                    // Kept for the code steps; an email recovery leaves any earlier phone as it
                    // was.
                    phone = account;
                }
                // onLoginResult comes first, then onCheckDone, both carrying null json.
                view.onLoginResult(true, new LoginInfo(account), null);
                view.onCheckDone(isPhone);
            }
        });
    }

    /** Sends a verification code to the phone by SMS: onCodeSent. */
    public void sendCode(final String phone) {
        call(ApiPath.send_code, new String[]{phone}, String.class, new Answer<String>() {
            @Override
            public void on(BaseResponseModel<String> answer) {
                // Success needs an answer present with status true; every other case is false,
                // with no separate error call.
                view.onCodeSent(answer != null && answer.status, new LoginInfo(phone), null);
            }
        });
    }

    /** The right code recovers the phone's account (onCodeVerified); any other, onVerifyCodeFailed. */
    public void verifyCode(final String phone, final String code) {
        call(ApiPath.check_code, new String[]{phone, code}, String.class, new Answer<String>() {
            @Override
            public void on(BaseResponseModel<String> answer) {
                if (answer != null && answer.status) {
                    // The code is handed back to the view together with the account.
                    view.onCodeVerified(code, new LoginInfo(phone));
                } else {
                    view.onVerifyCodeFailed();
                }
            }
        });
    }
}

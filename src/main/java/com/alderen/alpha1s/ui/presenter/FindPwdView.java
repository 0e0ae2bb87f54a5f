/*
 * Every callback has an empty default, so each recovery step overrides only the calls it cares
 * about, and a step that lacks a handler simply ignores that call. Some defaults are never called
 * by FindPwdPresenter, and a step may leave them as they are.
 */
package com.alderen.alpha1s.ui.presenter;

import org.json.JSONObject;

/**
 * A password recovery step, as {@link FindPwdPresenter} reports to it on the main thread. Each step
 * takes the calls of its own requests; the json of an answer is null, as the answers carry no more.
 */
public interface FindPwdView {

    default void onPrepared() {
    }

    /** The account's recovery went ahead. */
    default void onLoginResult(boolean result, FindPwdPresenter.LoginInfo loginInfo, JSONObject json) {
    }

    default void onLoginFailed(String result, FindPwdPresenter.LoginInfo loginInfo) {
    }

    default void onFinish() {
    }

    /** The account was found; a phone's recovery goes on to its code. */
    default void onCheckDone(Boolean isPhone) {
    }

    /**
     * Receives no_account only for the service's account-not-found answer, and failed for every
     * other failure, including no answer.
     */
    default void onFindError(FindPwdPresenter.FindPwdError error) {
    }

    /** The code was right: the account's recovery is sent. */
    default void onCodeVerified(String code, FindPwdPresenter.LoginInfo loginInfo) {
    }

    /**
     * success is false both for a refused request and for no answer at all.
     */
    default void onCodeSent(boolean success, FindPwdPresenter.LoginInfo loginInfo, JSONObject json) {
    }

    default void onVerifyCodeFailed() {
    }

    default void onPhoneChecked(Boolean phoneChecked) {
    }

    default void onVerifyResult(FindPwdPresenter.FindPwdError error) {
    }
}

/*
 * Gives every presenter the application's robot and user, and one path to the web service. call()
 * sends a request through RequestClient, parses the reply text into a BaseResponseModel of the
 * wanted model type, and posts the parsed answer to the main-thread handler. Subclasses therefore
 * handle answers on the UI thread. needsLogin and text() turn the service's info field, a
 * string-resource name, into a login check or displayable text.
 */
package com.alderen.alpha1s.ui.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.data.model.BaseResponseModel;
import com.alderen.alpha1s.data.model.UserInfo;
import com.alderen.alpha1s.net.http.request.RequestClient;
import com.alderen.alpha1s.net.http.request.RequestParams;
import com.alderen.alpha1s.net.http.request.RequestParams.ApiPath;
import com.alderen.alpha1s.net.http.request.ResultCallback;
import com.alderen.alpha1s.utils.GsonProvider;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ubtechinc.robot.Robot;

import java.lang.reflect.Type;
import java.util.concurrent.Future;

/**
 * Base of the presenters and controllers that a screen holds: the connected robot and the web
 * service.
 */
public class BasePresenter {

    /** The web service's answer, or null when none came, on the main thread. */
    protected interface Answer<T> {
        void on(BaseResponseModel<T> answer);
    }

    protected final Context context;
    /**
     * Bound to the main looper, so anything posted runs on the UI thread whichever thread posts
     * it.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public BasePresenter(Context context) {
        this.context = context;
    }

    /** The connected robot, or null. */
    protected Robot getRobot() {
        return ((AlphaApplication) context.getApplicationContext()).getRobot();
    }

    public boolean isRobotDisconnected() {
        return getRobot() == null;
    }

    public boolean isLoggedIn() {
        // Signed in means the stored user has a non-null token; a user record without a token
        // counts as a guest.
        return token() != null;
    }

    /** A guest uses the app without an account. */
    public boolean isGuest() {
        return !isLoggedIn();
    }

    /** The signed-in user, or null. */
    public UserInfo getUserInfo() {
        return ((AlphaApplication) context.getApplicationContext()).getUserInfo();
    }

    /** The signed-in user's token, or null. */
    protected String token() {
        UserInfo user = getUserInfo();
        return user == null ? null : user.token;
    }

    /** Asks the web service; its answer, with models of modelType, goes to done. The Future cancels it. */
    protected <T> Future<?> call(ApiPath api, String[] values, final Type modelType, final Answer<T> done) {
        // The API's ordinal is sent as the request id.
        return RequestClient.request(api.ordinal(), RequestParams.getUrl(api), RequestParams.buildParams(values, api, context), new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, String result, long apiId) {
                BaseResponseModel<T> parsed;
                try {
                    // The reply is parsed whatever isSuccess says; a parse failure yields null,
                    // the same as no answer.
                    parsed = GsonProvider.get().fromJson(result, TypeToken.getParameterized(BaseResponseModel.class, modelType).getType());
                } catch (JsonParseException e) {
                    parsed = null;
                }
                final BaseResponseModel<T> answer = parsed;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        done.on(answer);
                    }
                });
            }
        });
    }

    /** True for the service's refusal of a request that wants a signed-in user. */
    protected static boolean needsLogin(BaseResponseModel<?> answer) {
        // Matches a failed status whose info is exactly that resource name; any other failure is
        // an ordinary false result.
        return answer != null && !answer.status && "ui_action_need_login_title".equals(answer.info);
    }

    /** The text of the string resource with this name. */
    protected String text(String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier gives 0 for an unknown name, so the name itself is returned; e.g. a
        // service message that is not a resource name shows as sent.
        return id == 0 ? name : context.getString(id);
    }
}

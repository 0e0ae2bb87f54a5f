/*
 * Builds a request's address from baseUrl and an ApiPath, then its parameters as either a URL
 * query or a JSON body. In both, the i-th value goes under the api's i-th key, so callers pass
 * values in the key order given in the enum.
 */
package com.alderen.alpha1s.net.http.request;

import android.content.Context;
import android.net.Uri;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.data.model.UserInfo;
import com.alderen.alpha1s.utils.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The web service's addresses and the parameters of each request.
 */
public class RequestParams {

    /** The service's requests: the path under the base address and the names of its parameters. */
    public enum ApiPath {
        action_list("action/list", "actionType", "page", "pageSize"),
        action_detail("action/detail", "actionId"),
        comments("action/comments", "actionId"),
        comment_add("action/comment/add", "actionId", "content"),
        praise("action/praise", "actionId"),
        share("action/share", "actionId"),
        collect_add("collect/add", "actionId"),
        collect_remove("collect/remove", "actionId"),
        collect_list("collect/list"),
        user_info("user/info"),
        messages("user/messages"),
        get_bana_imgs("banner/list", "count"),
        getScheme("scheme/get", "countryCode"),
        scan_robot_gest("help/scan", "country"),
        login("user/login", "account", "password"),
        register("user/register", "account", "password"),
        bind("robot/bind", "serial"),
        find_pwd_email("user/password/email", "email"),
        find_pwd_phone("user/password/phone", "phone"),
        send_code("user/code/send", "phone"),
        check_code("user/code/check", "phone", "code");

        final String path;
        final String[] keys;

        ApiPath(String path, String... keys) {
            this.path = path;
            this.keys = keys;
        }
    }

    /** The service's base address, from the app's base_url setting. */
    public static String baseUrl = "";

    public static String getUrl(ApiPath api) {
        // Joined with no separator, so baseUrl must end with a slash; while baseUrl is empty, only
        // the path is returned.
        return baseUrl + api.path;
    }

    /** The query of a GET address: "?name=value&…" with each value under its parameter's name. */
    public static String getParams(String[] values, ApiPath api) {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // Each value is percent-encoded: action_list with {"3", "1", "20"} gives
            // "?actionType=3&page=1&pageSize=20". Fewer values than keys leave the rest out, more
            // values than keys throw ArrayIndexOutOfBoundsException, and no values give an empty
            // string.
            query.append(i == 0 ? '?' : '&').append(api.keys[i]).append('=').append(Uri.encode(values[i]));
        }
        return query.toString();
    }

    /** The request's JSON body: each value under its parameter's name, and the signed-in user's token. */
    public static String buildParams(String[] values, ApiPath api, Context context) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            // Same pairing as getParams, with the same limit on extra values.
            params.put(api.keys[i], values[i]);
        }
        // The application object must be an AlphaApplication or this cast throws; with no user,
        // the body carries no token.
        UserInfo user = ((AlphaApplication) context.getApplicationContext()).getUserInfo();
        if (user != null) {
            params.put("token", user.token);
        }
        // The map is a HashMap, so key order in the JSON does not follow the order of keys.
        return GsonProvider.get().toJson(params);
    }
}

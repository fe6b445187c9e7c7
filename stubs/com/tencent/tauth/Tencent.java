/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth.Tencent): QQ sign-in, a sign-in service, not rebuilt.
 * login starts QQ's login screen for result 11101; onActivityResultData turns the result QQ sends back
 * (extra "response": the JSON answer, or "error_code" / "error_msg") into onComplete, onError or onCancel.
 * A session holds while the last answer's access_token has not expired (expires_in seconds).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 11101;

    public static String accessToken;
    public static long sessionExpiresAt;

    public String appId;

    public Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < sessionExpiresAt;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        if (data.hasExtra("error_code")) {
            listener.onError(new UiError(data.getIntExtra("error_code", -1), data.getStringExtra("error_msg"), null));
            return true;
        }
        try {
            JSONObject response = new JSONObject(String.valueOf(data.getStringExtra("response")));
            if (response.has("access_token")) {
                accessToken = response.getString("access_token");
                sessionExpiresAt = System.currentTimeMillis() + response.optLong("expires_in") * 1000L;
            }
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "response is not JSON", e.getMessage()));
        }
        return true;
    }
}

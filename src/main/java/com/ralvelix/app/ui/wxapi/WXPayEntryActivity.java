/*
 * Receives WeChat SDK payment callbacks. onCreate and onNewIntent hand the intent to the SDK.
 * onResp serializes the response with Gson, logs it and stores the JSON in
 * WebViewFragment.pendingResult, but only for pay responses, and then finishes.
 */
package com.ralvelix.app.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvelix.app.ui.web.WebViewFragment;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.google.gson.Gson;

import timber.log.Timber;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent pointing at the latest callback delivered to this
        // reused instance.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String res = new Gson().toJson(baseResp);
        Timber.d("wx onPayFinish, res = %s", res);
        // Responses of any other type are logged and dropped, leaving pendingResult untouched, yet
        // the activity still finishes.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WebViewFragment.pendingResult = res;
        }
        finish();
    }
}

/*
 * Receives WeChat SDK callbacks and sets no layout of its own. onCreate and onNewIntent pass the
 * incoming intent to the SDK, which calls back onReq or onResp. onResp stores the response as JSON
 * in a static field of WebViewFragment and closes the activity.
 */
package com.ralvelix.app.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvelix.app.ui.web.WebViewFragment;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.google.gson.Gson;

import timber.log.Timber;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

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
        // setIntent keeps getIntent in step with the newest delivery, because the existing
        // instance is reused rather than recreated.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Every response type is stored, replacing whatever value pendingResult already held.
        String res = new Gson().toJson(resp);
        Timber.d("wx WXEntryActivity, type=%d", resp.getType());
        WebViewFragment.pendingResult = res;
        finish();
    }
}

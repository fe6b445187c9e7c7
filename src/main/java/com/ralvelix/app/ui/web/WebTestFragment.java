/*
 * A test screen with a URL field and three buttons; each button opens an address in a new
 * WebViewFragment added to the host, passed under the bundle key "url": the typed text, a fixed
 * http address, or the bundled asset web.html.
 */
package com.ralvelix.app.ui.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.fjhrt.hulanxiangcun.R;
import com.ralvelix.app.ui.base.BaseActivity;

import app.ui.fragment.BaseFragment;

public class WebTestFragment extends BaseFragment {

    @BindView(R.id.editTextUrl)
    public EditText editTextUrl;

    @OnClick(R.id.buttonConnect)
    public void openWebView() {
        // The typed text is passed unchanged, with no prefix or check; an empty field passes an
        // empty string.
        openUrl(editTextUrl.getText().toString());
    }

    @OnClick(R.id.buttonOpenX5Debug)
    public void openX5Debug() {
        openUrl("http://debugtbs.qq.com");
    }

    @OnClick(R.id.buttonLoadLocal)
    public void loadLocal() {
        openUrl("file:///android_asset/web.html");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_test, container, false);
    }

    // 在新的 WebViewFragment 中打开地址
    private void openUrl(String url) {
        // The host activity must be a BaseActivity, or the cast fails.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        ((BaseActivity) getActivity()).addCenterFragment(new WebViewFragment(), bundle);
    }
}

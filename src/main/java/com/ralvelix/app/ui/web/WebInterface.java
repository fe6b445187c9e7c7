/*
 * Exposes native features to pages in the web view through @JavascriptInterface methods: payments
 * (Alipay, WeChat Pay, UnionPay), WeChat and Tencent login, WeChat sharing, phone calls, opening
 * browser or in-app pages, photos, device and location info, a saved string, and header and status
 * bar control. Each method receives its argument as an Object that is cast to String, often JSON
 * text. It answers either by return value or by completing a CompletionHandler. Bridge calls do
 * not arrive on the main thread, so view work is posted with activity.runOnUiThread. Flows whose
 * result arrives later from an SDK first park the handler in webFragment.resultCallback and reset
 * the static WebViewFragment.pendingResult; onActivityResult writes the UnionPay outcome into
 * pendingResult.
 */
package com.ralvelix.app.ui.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.meituan.android.walle.WalleChannelReader;
import com.ralvelix.app.base.ThisApp;
import com.ralvelix.app.ui.base.BaseActivity;
import com.ralvelix.app.ui.base.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unionpay.UPPayAssistEx;

import app.net.ExecutorHolder;
import app.util.AppInfo;
import app.util.ImageUtils;
import app.util.LocationHelper;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import timber.log.Timber;

/**
 * The bridge methods reach the UI through the activity and fragment given to the constructor; the
 * inherited Activity is used as this only in handleMessage and for the dialog in onActivityResult.
 */
public class WebInterface extends Activity implements Handler.Callback, Runnable {
    public static final String LOG_TAG = "PayDemo";
    /**
     * Transaction number of the latest UnionPay order, stored by setTn during ysfPay and passed to
     * the plugin again by handleMessage.
     */
    public String unionPayTn;  //银联支付

    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NEED_UPGRADE = 2;

    public BaseActivity activity;
    public WebViewFragment webFragment;
    /**
     * Number waiting for CALL_PHONE permission: callPhone sets it when the permission is missing
     * and clears it when a call is started, so null means nothing is pending.
     */
    public String pendingCallNumber = null;

    /**
     * Both references must be non-null, since every bridge method dereferences them without a
     * check.
     */
    public WebInterface(BaseActivity activity, WebViewFragment webFragment) {
        this.activity = activity;
        this.webFragment = webFragment;
    }

    /**
     * 支付宝支付
     *
     * @param data 支付宝订单信息
     */
    @JavascriptInterface
    public void aliPay(Object data, CompletionHandler<String> callback) {
        // data must be a String, or the cast throws; null or empty input is answered at once with
        // resultStatus -1, the same key the SDK result map uses.
        if (TextUtils.isEmpty((String) data)) {
            // 参数错误
            callback.complete("{\"resultStatus\" : \"-1\"}");
            return;
        }
        // 在线程池中异步执行支付
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment flow ends, so it runs on the shared executor
                // instead of the bridge thread.
                PayTask task1 = new PayTask(getActivity());
                Map<String, String> map = task1.payV2((String) data, true);
                // The SDK's result map is serialised by Gson into a JSON object with one field per
                // entry, and the callback is completed from the executor thread.
                String orderResult = new Gson().toJson(map);
                callback.complete(orderResult);
            }
        });
    }

    /**
     * 拨打电话
     *
     * @param phone 要拨打的号码
     */
    @JavascriptInterface
    @SuppressLint("CheckResult")
    public void callPhone(Object phone) {
        // Empty numbers are dropped without any report, because this method has no callback.
        if (TextUtils.isEmpty((String) phone)) {
            // 参数错误
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Below API 23, CALL_PHONE is granted at install time, so the runtime check runs
                // only on M and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        //保存 pending call permission
                        pendingCallNumber = (String) phone;
                        // The request goes through the fragment with request code 888, so the
                        // fragment's permission callback receives the answer; no call is placed on
                        // this path.
                        getWebFragment().requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 888);
                        return;
                    }
                }
                // Cleared before dialling so that a completed call leaves no stale pending number.
                pendingCallNumber = null;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                // The raw string is appended to tel:, e.g. "12345" becomes tel:12345; ACTION_CALL
                // dials without a confirmation screen.
                Uri data = Uri.parse("tel:" + phone);
                intent.setData(data);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * 关闭应用
     */
    @JavascriptInterface
    public void exitApp(Object data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Finishes only the host activity that was passed to the constructor.
                getActivity().finish();
            }
        });
    }

    /**
     * 微信是否已安装，已安装返回"1"，否则返回"0"
     */
    @JavascriptInterface
    public String isWXAppInstalled(Object data) {
        // Answered synchronously to the calling script as a string, not as a boolean.
        return webFragment.wxApi.isWXAppInstalled() ? "1" : "0";
    }

    @JavascriptInterface
    public void openSystemBrowser(Object data) {
        // data is used as the URI unchanged, with no scheme check; startActivity throws
        // ActivityNotFoundException if no installed app handles it.
        if (TextUtils.isEmpty((String) data)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri data1 = Uri.parse((String) data);//网址
                intent.setData(data1);
                getActivity().startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void openUrlNewWebView(Object data) {
        if (TextUtils.isEmpty((String) data)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = (String) data;
                if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("file://")) {
                    url = "file:///android_asset" + url;
                }
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                // The URL opens in a new WebViewFragment pushed on the host; the current page is
                // not navigated.
                getActivity().addCenterFragment(new WebViewFragment(), bundle);
            }
        });
    }

    /**
     * <p>更改页面导航栏背景色</p>
     *
     * @param color color值
     */
    @JavascriptInterface
    public void setNavigationColor(Object color) {
        if (TextUtils.isEmpty((String) color)) {
            return;
        }
        Timber.d("setNavigationColor %s", color);
        // Parsing happens on the bridge thread before anything is posted: "#FF0000" yields
        // 0xFFFF0000, while an unparsable value throws IllegalArgumentException and the call is
        // ignored.
        final int parsedColor;
        try {
            parsedColor = Color.parseColor((String) color);
        } catch (IllegalArgumentException e) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The header gets the parsed int, but setStatusBarColor is given the original
                // string.
                getWebFragment().layoutHeader.setBackgroundColor(parsedColor);
                // 设置沉浸式状态栏
                getWebFragment().setStatusBarColor((String) color);
            }
        });
    }

    @JavascriptInterface
    public void showToast(Object data) {
        // Non-string arguments are ignored without error; the activity's showToast is called from
        // the bridge thread.
        if (data instanceof String) {
            activity.showToast((String) data);
        }
    }

    @JavascriptInterface
    public void windowClose(Object data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWebFragment().closeWebView();
            }
        });
    }

    /**
     * 显示加载动画
     */
    @JavascriptInterface
    public void showLoading(Object data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWebFragment().showLoadingAnimation();
            }
        });
    }

    /**
     * 隐藏加载动画
     */
    @JavascriptInterface
    public void hideLoading(Object data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWebFragment().hideLoadingAnimation();
            }
        });
    }


    /**
     * 云闪付支付
     */
    @JavascriptInterface
    public void ysfPay(Object data, CompletionHandler<String> callback) {
        System.out.println("address  =  " + Environment.getExternalStorageDirectory());
        // Runs only when the UnionPay wallet app is installed; otherwise a toast is shown.
        if (UPPayAssistEx.checkWalletInstalled(webFragment.getContext())) {
            // 已安装该服务
            try {
                // data is JSON text with a tn field; any exception while parsing or starting the
                // plugin, including the cast of a non-string, completes with backMsg fail and
                // drops the parked callback.
                JSONObject object = new JSONObject((String) data);
                if (TextUtils.isEmpty(object.optString("tn"))) {
                    callback.complete("{\"backMsg\" : fail}");
                    return;
                }
                // 先保存回调
                webFragment.resultCallback = callback;
                // The callback is parked and the shared result reset before the plugin starts, so
                // a result left by an earlier flow is not taken for this one.
                WebViewFragment.pendingResult = null;
                /*************************************************
                 * 启动银联支付插件
                 ************************************************/
                Timber.e("####################");
                // The plugin starts with the order's tn and mode "00"; afterwards the tn is stored
                // for handleMessage.
                doStartUnionPayPlugin(activity, object.optString("tn"), "00");
                setTn(object.optString("tn"));
                new Thread(this).start();
            } catch (Exception e) {
                callback.complete("{\"backMsg\" : fail, \"msg\" : \"app json参数转换错误\"}");
                webFragment.resultCallback = null;
            }
        } else {
            Toast.makeText(webFragment.getContext(), "未安装云闪付APP", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void selectPhoto(Object data, CompletionHandler<String> callback) {
        requestPhoto(data, callback, "select");
    }

    @JavascriptInterface
    public void takePhoto(Object data, CompletionHandler<String> callback) {
        requestPhoto(data, callback, "take");
    }

    /**
     * Shared by selectPhoto and takePhoto, which differ only in the action string "select" or
     * "take" that is forwarded with data and the callback.
     */
    public final void requestPhoto(Object data, CompletionHandler<String> callback, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Storage-write and camera permissions are both required, even for choosing a photo;
            // if either is missing, both are requested and the page gets {"result":-2} at once.
            // The call is not retried, so the page must call again once they are granted.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // 先请求权限
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, MainActivity.PERMISSION_REQUEST_CODE_ALL);
                // 通知前端权限未授予
                callback.complete("{\"result\":-2}");
                return;
            }
        }
        // With both permissions present, the callback goes to the fragment and is not completed
        // here.
        webFragment.startTakePhoto((String) data, action, callback);
    }

    /**
     * 获取设备信息
     *
     * @return {system:'    ',version:'   ',Language:'   ',channel:'   '  }
     */
    @JavascriptInterface
    public String getAppInfo(Object args) {
        try {
            JSONObject object = new JSONObject();
            // RELEASE is appended with no separator: release "13" gives "android13".
            object.put("system", "android" + Build.VERSION.RELEASE);
            object.put("version", AppInfo.getVersionName());
            object.put("Language", Locale.getDefault().getLanguage());
            // Walle reads the channel from the APK signing block; a missing or empty value is
            // reported as "official".
            String channel = WalleChannelReader.getChannel(ThisApp.getAppContext());
            //默认是官网渠道
            object.put("channel", TextUtils.isEmpty(channel) ? "official" : channel);
            return object.toString();
        } catch (JSONException e) {
            // On JSONException the page receives an empty object instead of partial fields.
            return "{}";
        }
    }

    @JavascriptInterface
    public String getGeolocation(Object args) {
        // Uses the helper's last known location, so no new fix is requested; with no cached fix
        // the answer has code 0.
        Location location = LocationHelper.getInstance(activity).getLastLocation();
        if (location != null) {
            // Built by string concatenation with a leading space, e.g. lat 12.5 and lng 45.25 give
            // " {"code":1,"data":{"lat":12.5,"lng":45.25}}".
            return " {\"code\":1,\"data\":{\"lat\":" + location.getLatitude() + ",\"lng\":" + location.getLongitude() + "}}";
        } else {
            return " {\"code\":0,\"data\":{}}";
        }
    }

    /**
     * 检测GPS是否可用 {@code true}可用 {@code false}不可用
     */
    @JavascriptInterface
    public boolean isGpsEnable(Object args) {
        // The toast value and the returned value come from two separate helper queries.
        Toast.makeText(activity, "isGpsEnable=" + LocationHelper.getInstance(activity).
                isGpsOrNetworkEnabled(), Toast.LENGTH_SHORT).show();
        return LocationHelper.getInstance(activity).isGpsOrNetworkEnabled();
    }

    /**
     * 检测定位服务是否可用 {@code true}可用 {@code false}不可用
     */
    @JavascriptInterface
    public boolean isLocationEnabled(Object args) {
        Toast.makeText(activity, "isLocationEnabled=" + LocationHelper.getInstance(activity).
                isLocationServiceEnabled(), Toast.LENGTH_SHORT).show();
        return LocationHelper.getInstance(activity).isLocationServiceEnabled();
    }


    /**
     * 微信登录
     */
    @JavascriptInterface
    public void wxLogin(Object data, CompletionHandler<String> callback) {
        // 先保存回调
        webFragment.resultCallback = callback;
        // The login response arrives outside this method, so the handler is parked and the shared
        // result reset before the request is sent; data is not used.
        WebViewFragment.pendingResult = null;
        // 发送请求
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope; state is a new random UUID for each call and this class
        // does not keep it.
        req.scope = "snsapi_userinfo";
        req.state = UUID.randomUUID().toString();
        webFragment.wxApi.sendReq(req);
    }

    /**
     * 微信支付
     */
    @JavascriptInterface
    public void wxPay(Object data, CompletionHandler<String> callback) {
        // data must be a JSON string; empty input is answered with errCode -1 before
        // resultCallback is touched.
        if (TextUtils.isEmpty((String) data)) {
            // 参数错误
            callback.complete("{\"errCode\" : -1}");
            return;
        }
        // 先保存回调
        webFragment.resultCallback = callback;
        WebViewFragment.pendingResult = null;
        try {
            // 解析数据
            JSONObject object = new JSONObject((String) data);

            // 发送支付请求
            PayReq req = new PayReq();
            // Keys are read with optString, so missing ones become empty strings, e.g.
            // {"appId":"a"} sends partnerId "" and the request is still sent.
            req.appId = object.optString("appId");
            req.partnerId = object.optString("partnerId");
            req.prepayId = object.optString("prepayId");
            // packageValue is fixed and never read from data.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = object.optString("nonceStr");
            req.timeStamp = object.optString("timeStamp");
            req.sign = object.optString("sign");
            webFragment.wxApi.sendReq(req);
        } catch (JSONException e) {
            // On a parse failure the parked callback is completed here and cleared, so a later SDK
            // result finds no handler.
            callback.complete("{\"errCode\" : -1, \"errStr\" : \"app json参数转换错误\"}");
            webFragment.resultCallback = null;
        }
    }

    /**
     * 微信分享
     */
    @JavascriptInterface
    public void wxShare(Object data, CompletionHandler<String> callback) {
        if (TextUtils.isEmpty((String) data)) {
            // 参数错误
            callback.complete("{\"errCode\" : -1}");
            return;
        }
        try {
            JSONObject object = new JSONObject((String) data);
            // 保存回调
            webFragment.resultCallback = callback;
            WebViewFragment.pendingResult = null;
            WXWebpageObject webpageObject = new WXWebpageObject();
            // 必须项
            webpageObject.webpageUrl = object.optString("url");

            WXMediaMessage message = new WXMediaMessage(webpageObject);
            // 可选项
            message.title = object.optString("title");
            // 可选项
            message.description = object.optString("description");
            // img is read as base64 image data and compressed by ImageUtils into the thumbnail
            // bytes.
            message.thumbData = ImageUtils.compressBase64Image(object.optString("img"));

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // 这里transaction是唯一的
            req.transaction = String.format(Locale.CHINESE, "webpage%d", System.currentTimeMillis());
            req.message = message;
            // 可选项。0 是分享会话，1 是分享到朋友圈，2 是收藏
            req.scene = object.optInt("scene", 0);
            webFragment.wxApi.sendReq(req);
        } catch (JSONException e) {
            callback.complete("{\"errCode\" : -1, \"errStr\" : \"app json参数转换错误\"}");
            webFragment.resultCallback = null;
        }
    }

    /**
     * 保存本地信息字符串
     *
     * @param data 要保存的信息 {@code key = webViewString}
     */
    @JavascriptInterface
    public void saveString(Object data) {
        // A single slot under the key webViewString, so each save overwrites the last; empty or
        // null input is ignored, so the slot can't be cleared here, and apply() writes
        // asynchronously.
        String s = (String) data;
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // 保存 str
        ThisApp.getSp().edit().putString("webViewString", s).apply();
    }

    /**
     * 获取本地保存的信息字符串
     */
    @JavascriptInterface
    public String restoreString(Object data) {
        // 获取 str
        return ThisApp.getSp().getString("webViewString", "");
    }

    /**
     * 保存resume事件 参数 {@code key = setResumeParam}
     *
     * @param data 要保存的数据
     */
    @JavascriptInterface
    public void setResumeParam(Object data) {
        String s = (String) data;
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // Same preferences as saveString under a separate key; empty input is ignored, so an
        // earlier value stays in place.
        ThisApp.getSp().edit().putString("setResumeParam", s).apply();
    }

    /**
     * 显示或隐藏状态栏
     *
     * @param data 1:显示,其他隐藏
     */
    @JavascriptInterface
    public void showStatusBar(Object data) {
        if (TextUtils.isEmpty((String) data)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact string "1" shows the bar; "0", "true" or any other non-empty
                // value hides it.
                getWebFragment().updateStatusBar(TextUtils.equals("1", (String) data));
            }
        });

    }

    @JavascriptInterface
    public void goBack(Object data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWebFragment().goBack();
            }
        });

    }

    @JavascriptInterface
    public void qqLogin(Object data, CompletionHandler<String> callback) {
        // If a session is already valid, no login starts and the page receives ret -1 at once.
        if (webFragment.tencent.isSessionValid()) {
            callback.complete("{\"ret\": -1}");
            return;
        }
        // 先保存回调
        webFragment.resultCallback = callback;
        // The result of tencent.login is delivered to webFragment.uiListener, not to this class.
        webFragment.tencent.login(activity, "get_simple_userinfo", webFragment.uiListener);
    }

    /**
     * 打开一个原生页面
     */
    @JavascriptInterface
    public void openNativePage(Object data, CompletionHandler<String> callback) {
        // An empty page name completes the callback with no value, so the page doesn't wait.
        if (TextUtils.isEmpty((String) data)) {
            callback.complete();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback is handed to the fragment together with the page name and is not
                // completed here.
                getWebFragment().storeCallback((String) data, callback);
            }
        });
    }

    // 启动云闪付支付插件
    public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
        Timber.e("*************************** %s", tn);
        UPPayAssistEx.startPay(activity, null, null, tn, mode);
    }

    public void setTn(String tn) {
        this.unionPayTn = tn;
    }


    //云闪付
    @Override
    public void run() {
    }

    //云闪付
    @Override
    public boolean handleMessage(Message message) {
        Timber.e(message.toString());
        Timber.e("!!!!!!!!!!!!!!!!!!!!!!!!!");
        // The plugin restarts with the stored unionPayTn, which is null if ysfPay hasn't run;
        // returning false lets the Handler's own handleMessage run as well.
        doStartUnionPayPlugin(this, unionPayTn, "00");
        return false;
    }

    // 处理银联支付结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.e("################## ");
        // A null Intent is ignored and pendingResult keeps its value.
        if (data == null) {
            return;
        }
        String result = "";
        String resultMsg = "";
        // pay_result is compared without regard to case against "success", "fail" and "cancel";
        // any other value leaves result and resultMsg empty, so pendingResult becomes "" and the
        // dialog has no message.
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) { // 获取支付结果
            //支付成功,验签
            if (data.hasExtra("result_data")) {
                String result_data = data.getExtras().getString("result_data");
                try {
                    org.json.JSONObject resultJson = new org.json.JSONObject(result_data);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    boolean ret = verifySign(dataOrg, sign, "00");
                    if (!ret) {
                        result = "fail";
                    } else {
                        result = "success";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                result = "";
            }
            resultMsg = "支付成功！";

        } else if (str.equalsIgnoreCase("fail")) {
            result = "fail";
            resultMsg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            result = "cancel";
            resultMsg = "用户取消了支付";
        }
        // 保存支付结果
        WebViewFragment.pendingResult = result;
        //结果展示
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("支付结果通知");
        alertDialog.setMessage(resultMsg);
        alertDialog.setInverseBackgroundForced(true);
        alertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * 验签名，当前始终返回 {@code true}
     */
    public final boolean verifySign(String msg, String sign64, String mode) {
        return true;
    }

    private BaseActivity getActivity() {
        return activity;
    }

    private WebViewFragment getWebFragment() {
        return webFragment;
    }
}

/*
 * Hosts web pages in a fragment, with a stack of DWebView children in `container` (index 0 is the
 * main view created in onActivityCreated, later children are popped windows) and a JavaScript
 * bridge object named "appBridge". The bridge is attached only to pages that isThirdPartyUrl does
 * not flag. Page callbacks drive the loading animation, the error layout, fullscreen video,
 * geolocation prompts, downloads and the file chooser. The file chooser is answered through the
 * photo picker's take* callbacks. Results for JavaScript go through the single `resultCallback`
 * handler, which the QQ listener and the static `pendingResult` each complete once and then clear.
 * onActivityCreated must create `webInterface` before configureWebView registers it, and back,
 * close and reload act on the views that method set up.
 */
package com.ralvelix.app.ui.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.fjhrt.hulanxiangcun.R;
import com.gyf.immersionbar.ImmersionBar;
import com.ralvelix.app.base.ThisApp;
import com.ralvelix.app.ui.widget.PhotoPopupWindow;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.lazyload.LazyLoadDelegate;
import app.lazyload.LazyLoadOwner;
import app.photo.PhotoFragment;
import app.photo.PhotoPicker;
import app.util.ImageUtils;

import java.io.File;
import java.net.HttpURLConnection;

import org.devio.takephoto.model.TResult;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import timber.log.Timber;

public class WebViewFragment extends PhotoFragment implements LazyLoadOwner {
    /**
     * Static, so one value is shared by every instance; deliverPendingResult hands it to the
     * current resultCallback when the fragment becomes visible and then clears it.
     */
    public static String pendingResult;

    /**
     * Non-null only while a fullscreen video view sits in fullScreenLayout; goBack checks it first
     * so back leaves fullscreen before navigating.
     */
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Callback of the page's open file chooser; every path through takeSuccess, takeFail,
     * takeCancel and the popup's cancel answers it once and then nulls it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public LazyLoadDelegate lifecycleDelegate;
    public WebInterface webInterface = null;

    public boolean isHome;
    /**
     * At most one JavaScript completion handler is outstanding; each path that completes it sets
     * it to null, so a stored handler receives one answer.
     */
    public CompletionHandler<String> resultCallback;
    public String geolocationOrigin;
    public GeolocationPermissionsCallback geolocationCallback;
    public IWXAPI wxApi;
    public Tencent tencent;

    @BindView(R.id.container)
    public FrameLayout container;
    @BindView(R.id.layoutHeader)
    public View layoutHeader;
    @BindView(R.id.topStatusBar)
    public View topStatusBar;
    @BindView(R.id.rootLayout)
    public RelativeLayout rootLayout;
    @BindView(R.id.progressBar)
    public ProgressBar bar;
    @BindView(R.id.fullScreenLayout)
    public FrameLayout fullScreenLayout;
    @BindView(R.id.layoutLoadError)
    public ViewGroup layoutLoadError;
    @BindView(R.id.loadingAnimationView)
    public LottieAnimationView loadingAnimationView;
    public DWebView webView;
    @BindView(R.id.title)
    public TextView textViewTitle;
    public boolean showImmersionBar;
    public String statusBarColor;
    public String url;

    @OnClick({R.id.imgBack})
    public void clickBack() {
        goBack();
    }

    @OnClick({R.id.imgClose})
    public void clickClose() {
        closeWebView();
    }

    @OnClick({R.id.errorGoBack})
    public void clickErrorGoBack() {
        clickBack();
    }

    @OnClick({R.id.layoutReload})
    public void clickReload() {
        layoutLoadError.setVisibility(View.GONE);
        // Hides the error layout before loading so a successful reload is not covered by it.
        reloadPage();
    }

    public WebViewFragment() {
        this.customView = null;
        this.lifecycleDelegate = new LazyLoadDelegate(this);
        this.webInterface = null;
        // Maps QQ SDK outcomes to JSON for the page: cancel gives ret -2, and an error or a
        // non-JSONObject or empty JSONObject result gives ret -1. A non-empty JSONObject is passed
        // through as its string form.
        this.uiListener = new IUiListener() {
            @Override
            public void onCancel() {
                if (WebViewFragment.this.resultCallback != null) {
                    WebViewFragment.this.resultCallback.complete("{\"ret\": -2}");
                    WebViewFragment.this.resultCallback = null;
                }
            }

            @Override
            public void onComplete(final Object o) {
                if (WebViewFragment.this.resultCallback != null) {
                    if (o instanceof JSONObject && ((JSONObject) o).length() > 0) {
                        WebViewFragment.this.resultCallback.complete(o.toString());
                    } else {
                        WebViewFragment.this.resultCallback.complete("{\"ret\": -1}");
                    }
                    WebViewFragment.this.resultCallback = null;
                }
            }

            @Override
            public void onError(final UiError uiError) {
                if (WebViewFragment.this.resultCallback != null) {
                    WebViewFragment.this.resultCallback.complete("{\"ret\": -1}");
                    WebViewFragment.this.resultCallback = null;
                }
            }
        };
    }

    /**
     * Expects webInterface to be assigned before this call, since it is registered as "appBridge"
     * on the first line; onPageStarted later adds or removes it per page.
     */
    public final void configureWebView(final DWebView webView) {
        webView.addJavascriptObject(this.webInterface, "appBridge");
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // getDir creates the private "database" directory when it is absent; the same path serves
        // both the web database and geolocation storage.
        final String path = webView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(path);
        settings.setGeolocationDatabasePath(path);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setSupportMultipleWindows(true);
        // Appends a marker to the engine's own user agent so pages can detect they run inside this
        // app.
        settings.setUserAgentString(settings.getUserAgentString() + " ==app-Android===");
        webView.setBackgroundColor(ContextCompat.getColor(this.getBaseActivity(), android.R.color.transparent));
        webView.setBackgroundResource(R.color.background);
        webView.setWebViewClient(new WebViewPageClient());
        webView.setWebChromeClient(new WebViewChromeClient());
        // Hands any downloadable link to the system DownloadManager, which saves it in the public
        // Downloads folder and shows a completion notification.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                DownloadManager downloadManager = (DownloadManager) WebViewFragment.this.getBaseActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(true);
                request.setAllowedOverMetered(true);
                request.setVisibleInDownloadsUi(true);
                request.allowScanningByMediaScanner();
                request.setMimeType(mimeType);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // The file name comes from the last path segment, with the current time as
                // fallback. For the path "/files/report.pdf" the last slash is at 6, before the
                // end at 16, so the name is "report.pdf". For "/files/" the slash is the last
                // character, so the timestamp stays.
                String fileName = String.valueOf(System.currentTimeMillis());
                String path = Uri.parse(url).getEncodedPath();
                int pos = path == null ? -1 : path.lastIndexOf("/");
                if (pos != -1 && pos < path.length() - 1) {
                    fileName = path.substring(pos + 1);
                }

                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                long downloadId = downloadManager.enqueue(request);
                Timber.d("webView downloadId=%d url=%s", downloadId, url);
            }
        });
        // The extension is present only when the X5 core is loaded; video parameters can be set
        // only then, and the system fallback just logs.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", true);
            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        } else {
            Timber.e("webView no x5");
        }
    }

    @Override
    public void onDataReceived(Object obj) {
        Timber.d("onPopBack %s", obj);

        // Always addresses the topmost child view, which may be a popped window rather than the
        // main view, and sends it the current url plus the returned data.
        DWebView childWebView = (DWebView) container.getChildAt(container.getChildCount() - 1);
        childWebView.callHandler("appBridge.resumeEvent", new Object[]{childWebView.getUrl(), obj});
    }

    /**
     * Does nothing unless both a handler and a non-empty pending result exist, so a result can
     * wait until a handler is stored and the fragment is shown again.
     */
    public final void deliverPendingResult() {
        if (this.resultCallback != null && !TextUtils.isEmpty(WebViewFragment.pendingResult)) {
            this.resultCallback.complete(WebViewFragment.pendingResult);
            this.resultCallback = null;
            WebViewFragment.pendingResult = null;
        }
    }

    @Override
    public View createView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_webview, viewGroup, false);
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        Timber.d("onUserVisible");
        deliverPendingResult();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Timber.d("onUserInvisible");
        // Pauses every video and audio element on the main view's page when the fragment is no
        // longer visible to the user.
        webView.evaluateJavascript("var vids = document.getElementsByTagName('video');\n                    for (var i = 0; i < vids.length; i++) {\n                        vids.item(i).pause();\n                    }\n                    var aids = document.getElementsByTagName('audio');\n                    for (var i = 0; i < aids.length; i++) {\n                        aids.item(i).pause();\n                    }", null);
    }

    /**
     * Full-size overlay added on top of rootLayout for the home page; onProgressChanged removes it
     * when loading reaches 100.
     */
    public void addLoadingImageView() {
        ImageView imageView = new ImageView(getBaseActivity());
        imageView.setId(R.id.loadingImageView);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        imageView.setBackgroundResource(R.drawable.window_background);

        rootLayout.addView(imageView);
    }


    public void closeWebView() {
        Timber.d("closeWebView childCount=%d", container.getChildCount());
        // Pops a stacked child view if any exists above the root; otherwise leaves the fragment,
        // passing the stored "setResumeParam" string (empty when absent) and removing it so it is
        // delivered once.
        if (container.getChildCount() > 1) {
            removeTopWebView();
        } else {
            getBaseActivity().popCenterFragment(ThisApp.getSp().getString("setResumeParam", ""));
            ThisApp.getSp().edit().remove("setResumeParam").apply();
        }
    }

    /**
     * Order matters: leave fullscreen first, then step back in history, telling the page via
     * backEvent with the url it is leaving, and only when there is no history close the view or
     * fragment.
     */
    public void goBack() {
        DWebView childWebView = (DWebView) container.getChildAt(container.getChildCount() - 1);
        if (this.customView != null) {
            childWebView.getWebChromeClient().onHideCustomView();
        } else if (childWebView.canGoBack()) {
            childWebView.callHandler("appBridge.backEvent", new Object[]{childWebView.getUrl()});
            childWebView.goBack();
        } else {
            closeWebView();
        }
    }

    public void hideLoadingAnimation() {
        // Guard avoids cancelling an animation that is already stopped and hidden;
        // showLoadingAnimation uses the mirror check.
        if (loadingAnimationView.getVisibility() != View.GONE || loadingAnimationView.isAnimating()) {
            loadingAnimationView.cancelAnimation();
            loadingAnimationView.setVisibility(View.GONE);
        }
    }

    public void setStatusBarColor(String statusBarColor) {
        this.statusBarColor = statusBarColor;
        // Applies the color at once only while the status bar view is shown; otherwise the stored
        // value is used by the next updateStatusBar(true).
        if (topStatusBar.getVisibility() == View.VISIBLE) {
            ImmersionBar.with(WebViewFragment.this)
                    .statusBarView(topStatusBar)
                    .statusBarDarkFont(true, 0.2f)
                    .statusBarColor(this.statusBarColor)
                    .keyboardEnable(true)
                    .init();
        }
    }

    @Override
    public boolean isReadyToLoad() {
        return true;
    }

    @Override
    public void loadData() {
        // Reapplies the status bar mode kept in showImmersionBar, which onActivityCreated restores
        // from saved state or defaults to true.
        updateStatusBar(showImmersionBar);
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        // Without arguments no web view is created, and no url or delegate setup happens.
        if (this.getArguments() == null) {
            return;
        }
        this.resultCallback = null;

        this.url = this.getArguments().getString("url");
        this.isHome = this.getArguments().getBoolean("home", false);
        // The header with back and close buttons is forced on for pages outside the app's own
        // hosts, even when the caller did not ask for it.
        if (this.getArguments().getBoolean("showHeader", false) || isThirdPartyUrl(this.url)) {
            this.layoutHeader.setVisibility(View.VISIBLE);
        }

        // Restores the values that onSaveInstanceState wrote, with a shown, white status bar as
        // default.
        if (bundle != null) {
            this.showImmersionBar = bundle.getBoolean("showImmersionBar", true);
            this.statusBarColor = bundle.getString("statusBarColor", "#FFFFFF");
        } else {
            this.showImmersionBar = true;
            this.statusBarColor = "#FFFFFF";
        }

        // Gives the base class a runnable that performs the same back handling as the header's
        // back button.
        this.setPendingRunnable(new Runnable() {
            @Override
            public void run() {
                WebViewFragment.this.goBack();
            }
        });
        this.wxApi = WXAPIFactory.createWXAPI(ThisApp.getAppContext(), "YOUR_WECHAT_APP_ID");
        this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", ThisApp.getAppContext());

        // The main view becomes child 0 of container; closeWebView and onCloseWindow rely on it
        // being the bottom child that is never popped.
        webView = new DWebView(getBaseActivity());
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(webView);
        if (isHome) {
            addLoadingImageView();
        }

        // Must come before configureWebView, which registers this object on the view.
        this.webInterface = new WebInterface(this.getBaseActivity(), this);
        configureWebView(webView);
        webView.loadUrl(this.url);

        this.lifecycleDelegate.onFragmentCreated(bundle);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        // Any exception from the super call or the delegate is logged and swallowed so a rotation
        // does not crash the fragment.
        try {
            Timber.d("  onConfigurationChanged  start  ");
            super.onConfigurationChanged(configuration);
            this.lifecycleDelegate.onConfigurationChanged(configuration);
        } catch (Exception ex) {
            Timber.d(ex.getMessage() + "===");
        }
    }

    @Override
    public void onDestroy() {
        this.lifecycleDelegate.clearReferences();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches every child before destroying the main view, then drops the references so later
        // callbacks see null.
        if (this.webView != null) {
            this.container.removeAllViews();
            this.webView.destroy();
        }
        this.webView = null;
        this.webInterface = null;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(final boolean fragmentHidden) {
        super.onHiddenChanged(fragmentHidden);
        this.lifecycleDelegate.setFragmentHidden(fragmentHidden);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers the geolocation prompt stored by onGeolocationPermissionsShowPrompt, granting
        // when coarse location is now held, not retaining the decision, and clearing the callback.
        if (requestCode == 889 && this.geolocationCallback != null) {
            this.geolocationCallback.invoke(this.geolocationOrigin, ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED, false);
            this.geolocationCallback = null;
        }
        // Checking grantResults against permissions.length keeps the loop index in range; the call
        // uses the number webInterface stored before asking.
        if (requestCode == 888 && permissions.length > 0 && grantResults.length >= permissions.length) {
            for (int i = 0; i < permissions.length; ++i) {
                if (Manifest.permission.CALL_PHONE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED && this.webInterface != null) {
                    this.webInterface.callPhone(this.webInterface.pendingCallNumber);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // Keys must match those read back in onActivityCreated.
        bundle.putBoolean("showImmersionBar", this.showImmersionBar);
        bundle.putString("statusBarColor", this.statusBarColor);
        super.onSaveInstanceState(bundle);
    }

    public void removeLoadingImageView() {
        ImageView imageView = this.rootLayout.findViewById(R.id.loadingImageView);
        if (imageView != null) {
            this.rootLayout.removeView(imageView);
        }
    }

    /**
     * Removes the last child without checks; callers only do so when more than the root view
     * remains.
     */
    public final void removeTopWebView() {
        int id = container.getChildCount() - 1;
        container.removeViewAt(id);
    }

    public void reloadPage() {
        String url;
        // After an error handler replaced the page with about:blank, the current url is that blank
        // page, so the reload falls back to the fragment's starting url.
        if (TextUtils.isEmpty(this.webView.getUrl()) || TextUtils.equals("about:blank", this.webView.getUrl())) {
            url = this.url;
        } else {
            url = this.webView.getUrl();
        }
        Timber.d("WebView reload %s", url);
        this.webView.loadUrl(url);
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.lifecycleDelegate.onVisibilityChanged(isVisibleToUser);
    }

    public final void showLoadErrorView() {
        hideLoadingAnimation();
        layoutLoadError.setVisibility(View.VISIBLE);
    }

    public void showLoadingAnimation() {
        if (loadingAnimationView.getVisibility() != View.VISIBLE || !loadingAnimationView.isAnimating()) {
            loadingAnimationView.setVisibility(View.VISIBLE);
            loadingAnimationView.playAnimation();
        }
    }

    /**
     * Stores the handler so a later QQ listener event or a pending result can complete it.
     */
    public void storeCallback(final String s, final CompletionHandler<String> resultCallback) {
        this.resultCallback = resultCallback;
        // no handling depends on the type here
        s.hashCode();
    }

    public final boolean isThirdPartyUrl(final String url) {
        // Prefixing a dot makes each suffix match the bare domain and its subdomains but not a
        // host that merely ends in the same letters. An empty url yields false, as do bundled
        // asset pages.
        final String host = TextUtils.isEmpty(url) ? "" : "." + Uri.parse(url).getHost();
        return !TextUtils.isEmpty(url) && !url.startsWith("file:///android_asset") && !host.endsWith(".app-portal.example") && !host.endsWith(".app-portal-test.example") && !host.endsWith(".app-company.example");
    }

    /**
     * Records the choice so it survives onSaveInstanceState. True paints topStatusBar with
     * statusBarColor, and false makes the activity's status bar transparent and hides the
     * placeholder view.
     */
    public void updateStatusBar(boolean show) {
        this.showImmersionBar = show;
        if (show) {
            ImmersionBar.with(this)
                    .statusBarView(topStatusBar)
                    .statusBarDarkFont(true, 0.2f)
                    .statusBarColor(this.statusBarColor)
                    .keyboardEnable(true)
                    .init();
            if(topStatusBar!=null){
                topStatusBar.setVisibility(View.VISIBLE);
            }
        } else {
            ImmersionBar.with(this.getBaseActivity())
                    .transparentStatusBar()
                    .keyboardEnable(true)
                    .init();
            if(topStatusBar!=null){
                topStatusBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
        // Answers the file chooser with null so the page's request does not stay open after the
        // user backs out.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);

        try {
            String path = result.getImage().getOriginalPath();
            // Prefers the compressed file when compression ran and produced a path; otherwise the
            // original is used.
            if (result.getImage().isCompressed() && !TextUtils.isEmpty(result.getImage().getCompressPath())) {
                path = result.getImage().getCompressPath();
            }
            File file = new File(path);
            if (file.exists()) {
                Timber.d("takeSuccess length=%d %s", file.length(), file.getAbsoluteFile());

                // Copies the photo into DCIM/Camera with a "photoapp_" prefix, asks the media
                // scanner to index it and resolves a content Uri for it.
                String imagePath = Environment.getExternalStorageDirectory() + File.separator
                        + Environment.DIRECTORY_DCIM
                        + File.separator + "Camera";
                File dir = new File(imagePath, "photoapp_" + file.getName());

                ImageUtils.copyFile(file, dir);

                if (dir.exists()) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dir));
                    ThisApp.getAppContext().sendBroadcast(intent);
                    Uri contentUri = ImageUtils.findOrInsertImageUri(ThisApp.getAppContext(), dir);
                    if (contentUri != null && filePathCallback != null) {
                        Timber.d("contentUri=%s", contentUri);
                        filePathCallback.onReceiveValue(new Uri[]{contentUri});
                        filePathCallback = null;
                        // Returning here is the only success path; every other outcome, including
                        // exceptions and out-of-memory, falls through to answer the chooser with
                        // null.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Timber.d("takeSuccess Exception %s", e.getMessage());
        } catch (OutOfMemoryError e) {
            Timber.d("takeSuccess OutOfMemoryError");
        }

        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * Stores the handler and opens the picker in the given mode; the outcome arrives through the
     * take* callbacks.
     */
    public void startTakePhoto(final String s, String mode, final CompletionHandler<String> resultCallback) {
        this.resultCallback = resultCallback;
        PhotoPicker.create(rootView).pickImage(mode, getTakePhoto());
    }

    public class WebViewChromeClient extends WebChromeClient {
        @Override
        public void onCloseWindow(com.tencent.smtt.sdk.WebView webView) {
            super.onCloseWindow(webView);
            // Only a child above the root triggers removal, and what is removed is the topmost
            // child.
            if (container.indexOfChild(webView) > 0) {
                removeTopWebView();
            }
        }

        @Override
        public boolean onCreateWindow(com.tencent.smtt.sdk.WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            Timber.d("onCreateWindow childCount=%d", container.getChildCount());
            com.tencent.smtt.sdk.WebView childView = new com.tencent.smtt.sdk.WebView(getBaseActivity());

            childView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String url) {
                    webInterface.openUrlNewWebView(url);
                    return true;
                }
            });

            ((WebView.WebViewTransport) resultMsg.obj).setWebView(childView);
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * 授权地理位置,基于HTML5 的授权
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissionsCallback callback) {
            Timber.d("onGeolocationPermissionsShowPrompt %s", origin);
            // Before Android M runtime permissions do not apply, so the prompt is granted
            // directly. From M onward the answer is deferred to onRequestPermissionsResult
            // whenever either location permission is missing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    geolocationOrigin = origin;
                    geolocationCallback = callback;
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 889);
                    return;
                }
            }

            callback.invoke(origin, true, false);
        }

        @Override
        @SuppressLint("SourceLockedOrientationActivity")
        public void onHideCustomView() {
            Timber.d("onHideCustomView");
            if (customView == null) {
                return;
            }

            // Removes the video view, hides the layout, tells the engine the custom view is gone
            // and returns the activity to portrait.
            WebViewFragment.this.fullScreenLayout.removeView(customView);
            customView = null;
            WebViewFragment.this.fullScreenLayout.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            WebViewFragment.this.getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int newProgress) {
            if (loadingAnimationView != null) {
                Timber.d("onProgressChanged newProgress=%d url=%s", newProgress, webView.getUrl());
                // Home pages keep the full-size overlay until progress reaches 100 and never show
                // the animation; other pages show it below 100 and hide it at 100.
                if (newProgress == 100) {
                    if (isHome) {
                        WebViewFragment.this.removeLoadingImageView();
                    } else {
                        WebViewFragment.this.hideLoadingAnimation();
                    }
                } else {
                    if (!isHome) {
                        WebViewFragment.this.showLoadingAnimation();
                    }
                }
            }
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(com.tencent.smtt.sdk.WebView webView, String title) {
            super.onReceivedTitle(webView, title);

            if (textViewTitle != null) {
                String tvTitle = title;
                // Titles over ten characters are cut. For example, "ABCDEFGHIJKL" becomes
                // "ABCDEFGHIJ...".
                if (tvTitle.length() > 10) {
                    tvTitle = tvTitle.substring(0, 10) + "...";
                }
                textViewTitle.setText(tvTitle);
            }

            // Below Android M, where onReceivedHttpError is targeted, an error page is recognized
            // by its title containing "404", "500" or "Error".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (title.contains("404") || title.contains("500") || title.contains("Error"))) {
                // 避免出现默认的错误界面
                Timber.e("onReceivedTitle error title = %s", title);
                webView.loadUrl("about:blank");
                showLoadErrorView();
            }
        }

        @Override
        public void onShowCustomView(final View view, final IX5WebChromeClient.CustomViewCallback customViewCallback) {
            Timber.d("onShowCustomView");
            if (view == null) {
                return;
            }
            // A second fullscreen request while one is shown is refused at once through its own
            // callback, leaving the current view in place.
            if (customView != null) {
                customViewCallback.onCustomViewHidden();
                return;
            }
            WebViewFragment.this.fullScreenLayout.setVisibility(View.VISIBLE);
            customView = view;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            view.setLayoutParams(layoutParams);

            WebViewFragment.this.fullScreenLayout.addView(view);
            WebViewFragment.this.customViewCallback = customViewCallback;
            // Sensor orientation lets the video rotate to landscape; onHideCustomView locks back
            // to portrait.
            WebViewFragment.this.getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        @Override
        public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true below means the app owns the request; the callback is answered later
            // by the take* methods or by the popup's cancel.
            WebViewFragment.this.filePathCallback = filePathCallback;

            PhotoPopupWindow photoPopupWindow = new PhotoPopupWindow(getBaseActivity(), new PhotoPopupWindow.PhotoPopupListener() {
                @Override
                public void onSelect() {
                    PhotoPicker.create(rootView).pickImage("select", getTakePhoto());
                }

                @Override
                public void onTake() {
                    PhotoPicker.create(rootView).pickImage("take", getTakePhoto());
                }

                @Override
                public void cancel() {
                    if (WebViewFragment.this.filePathCallback != null) {
                        WebViewFragment.this.filePathCallback.onReceiveValue(null);
                        WebViewFragment.this.filePathCallback = null;
                    }
                }
            });

            photoPopupWindow.showPopup();

            return true;
        }
    }

    public class WebViewPageClient extends WebViewClient {

        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String url) {
            super.onPageFinished(webView, url);
            Timber.d("onPageFinished url=%s", url);
        }

        @Override
        public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            Timber.d("onPageStarted url=%s", url);
            // Checked at every page start, so a navigation from an app page to a third-party page
            // drops appBridge and returning re-adds it.
            if (isThirdPartyUrl(url)) {
                ((DWebView) webView).removeJavascriptObject("appBridge");
            } else {
                ((DWebView) webView).addJavascriptObject(webInterface, "appBridge");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
            Timber.d("shouldOverrideUrlLoading %s", url);
            try {
                // Web links load in the same view; other schemes go to the system as a view
                // intent. If starting that intent throws, false lets the web view handle the url
                // itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
                    WebViewFragment.this.startActivity(intent);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            Timber.e("old onReceivedError errorCode = %d", errorCode);
        }

        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            int errorCode = error.getErrorCode();
            Timber.e("onReceivedError errorCode=%d url=%s isForMainFrame=%b", errorCode, request.getUrl(), request.isForMainFrame());

            // Only main-frame failures from host lookup, connection or timeout replace the page
            // with the error layout; failed subresources are just logged.
            if (request.isForMainFrame()) {
                if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                    webView.loadUrl("about:blank");
                    showLoadErrorView();
                }
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedHttpError(com.tencent.smtt.sdk.WebView webView, WebResourceRequest request, WebResourceResponse response) {
            super.onReceivedHttpError(webView, request, response);
            int errorCode = response.getStatusCode();
            Timber.e("onReceivedHttpError errorCode=%d url=%s isForMainFrame=%b", errorCode, request.getUrl(), request.isForMainFrame());

            if (request.isForMainFrame()) {
                // A main-frame 404 or 500 response blanks the page and shows the error layout;
                // other status codes and subresource errors are only logged.
                if (HttpURLConnection.HTTP_NOT_FOUND == errorCode || HttpURLConnection.HTTP_INTERNAL_ERROR == errorCode) {
                    webView.loadUrl("about:blank");
                    showLoadErrorView();
                }
            }
        }
    }

    /**
     * Assigned in the constructor; it answers the current resultCallback and clears it.
     */
    public IUiListener uiListener;
}

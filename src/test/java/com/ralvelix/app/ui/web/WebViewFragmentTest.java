/*
 * Checks how WebViewFragment drives its header, loading view, error screen, popups, downloads,
 * full-screen video, geolocation prompts and saved state by invoking the WebView's client and
 * chrome callbacks by hand. open() pushes a fragment through addCenterFragment and returns it once
 * the looper is idled. request() and error() build minimal resource request and error objects so
 * each error path can be picked by main-frame flag and error code.
 */
package com.ralvelix.app.ui.web;

import static com.ralvelix.app.Host.idle;
import static com.ralvelix.app.Host.shadowWeb;
import static com.ralvelix.app.Host.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ralvelix.app.Host;
import com.ralvelix.app.ui.base.MainActivity;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    /**
     * The fragment reads "url" and "showHeader" from its arguments; after idling, top() returns
     * the fragment just added.
     */
    static WebViewFragment open(MainActivity activity, String url, boolean showHeader) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("showHeader", showHeader);
        activity.addCenterFragment(new WebViewFragment(), args);
        idle();
        return top(activity);
    }

    /**
     * Only getUrl and isForMainFrame matter to the checks; the other methods return fixed
     * defaults.
     */
    static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://shop.example/item"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    static WebResourceError error(final int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "failed"; }
        };
    }

    @Test
    public void thirdPartyPageShowsHeaderTitleLoadingAndLoadError() {
        MainActivity activity = Host.startAgain();
        WebViewFragment page = open(activity, "https://shop.example/item", false);
        assertEquals("https://shop.example/item", page.webView.getUrl());
        // An outside address shows the header and a status bar spacer of positive height even
        // though showHeader is false.
        assertEquals(View.VISIBLE, page.layoutHeader.getVisibility());
        assertEquals(View.VISIBLE, page.topStatusBar.getVisibility());
        assertTrue(page.topStatusBar.getLayoutParams().height > 0);

        // Long titles are cut to ten characters followed by "...", so "A very long page title"
        // becomes "A very lon...".
        page.webView.getWebChromeClient().onReceivedTitle(page.webView, "A very long page title");
        assertEquals("A very lon...", page.textViewTitle.getText().toString());
        // Progress below 100 shows and animates the loading view; 100 hides it.
        page.webView.getWebChromeClient().onProgressChanged(page.webView, 40);
        assertEquals(View.VISIBLE, page.loadingAnimationView.getVisibility());
        assertTrue(page.loadingAnimationView.isAnimating());
        page.webView.getWebChromeClient().onProgressChanged(page.webView, 100);
        assertEquals(View.GONE, page.loadingAnimationView.getVisibility());

        WebViewClient client = page.webView.getWebViewClient();
        // Only a main-frame ERROR_HOST_LOOKUP blanks the page and shows the error layout; a
        // subframe error or ERROR_UNKNOWN leaves it hidden.
        client.onReceivedError(page.webView, request(false), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals(View.GONE, page.layoutLoadError.getVisibility());
        client.onReceivedError(page.webView, request(true), error(WebViewClient.ERROR_UNKNOWN));
        assertEquals(View.GONE, page.layoutLoadError.getVisibility());
        client.onReceivedError(page.webView, request(true), error(WebViewClient.ERROR_HOST_LOOKUP));
        assertEquals("about:blank", page.webView.getUrl());
        assertEquals(View.VISIBLE, page.layoutLoadError.getVisibility());

        // Reload hides the error layout and loads the original address again.
        page.rootView.findViewById(com.fjhrt.hulanxiangcun.R.id.layoutReload).performClick();
        idle();
        assertEquals(View.GONE, page.layoutLoadError.getVisibility());
        assertEquals("https://shop.example/item", page.webView.getUrl());

        // A main-frame HTTP error such as 500 also shows the error layout, and its go-back button
        // pops the page.
        client.onReceivedHttpError(page.webView, request(true), new WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null));
        assertEquals(View.VISIBLE, page.layoutLoadError.getVisibility());
        page.rootView.findViewById(com.fjhrt.hulanxiangcun.R.id.errorGoBack).performClick();
        idle();
        assertTrue(top(activity) != page);
    }

    @Test
    public void ownPagesHideTheHeaderUnlessAsked() {
        MainActivity activity = Host.startAgain();
        // Local asset pages and the portal origin hide the header unless showHeader is true; the
        // home page, tagged "centerRoot", keeps the loading view hidden even mid-load.
        assertEquals(View.GONE, open(activity, "file:///android_asset/web.html", false).layoutHeader.getVisibility());
        assertEquals(View.GONE, open(activity, "https://app-portal.example/a", false).layoutHeader.getVisibility());
        assertEquals(View.VISIBLE, open(activity, "file:///android_asset/web.html", true).layoutHeader.getVisibility());
        WebViewFragment home = (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("centerRoot");
        home.webView.getWebChromeClient().onProgressChanged(home.webView, 40);
        assertEquals(View.GONE, home.loadingAnimationView.getVisibility());
    }

    @Test
    public void linksNewWindowsAndDownloads() {
        MainActivity activity = Host.startAgain();
        WebViewFragment page = open(activity, "https://shop.example/item", false);
        WebViewClient client = page.webView.getWebViewClient();

        // Ordinary https links load in the same WebView, while other schemes such as tel: go to
        // the system as ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://shop.example/next"));
        assertEquals("https://shop.example/next", page.webView.getUrl());
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "tel:10086"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:10086", view.getDataString());

        // onCreateWindow fills the transport with a child WebView; after closing it only the main
        // WebView stays in the container, and a link loaded in the child opens as a new fragment
        // on top.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = page.webView.new WebViewTransport();
        assertTrue(page.webView.getWebChromeClient().onCreateWindow(page.webView, false, true, message));
        WebView child = ((WebView.WebViewTransport) message.obj).getWebView();
        page.webView.getWebChromeClient().onCloseWindow(child);
        assertEquals(1, page.container.getChildCount());
        assertSame(page.webView, page.container.getChildAt(0));
        child.getWebViewClient().shouldOverrideUrlLoading(child, "https://shop.example/popup");
        idle();
        WebViewFragment opened = top(activity);
        assertNotSame(page, opened);
        assertEquals("https://shop.example/popup", opened.webView.getUrl());

        // A download start queues exactly one request with the system DownloadManager.
        shadowWeb(opened.webView).getDownloadListener().onDownloadStart("https://shop.example/files/menu.pdf", "ua", "", "application/pdf", 10);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void fullScreenVideoGeolocationAndHiddenPage() {
        MainActivity activity = Host.startAgain();
        WebViewFragment page = open(activity, "https://shop.example/video", false);
        View video = new View(activity);
        final boolean[] hidden = {false};
        // A custom view fills fullScreenLayout and allows sensor rotation; back then fires the
        // hidden callback, empties the layout and returns to portrait without popping the page.
        page.webView.getWebChromeClient().onShowCustomView(video, new IX5WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertEquals(View.VISIBLE, page.fullScreenLayout.getVisibility());
        assertSame(video, page.fullScreenLayout.getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, page.fullScreenLayout.getVisibility());
        assertEquals(0, page.fullScreenLayout.getChildCount());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertSame(page, top(activity));

        // The prompt requests fine location as the second permission of the request and answers
        // only once that request is answered: denial gives false, the grant true, and a prompt
        // after the grant answers true; retain is false each time.
        Host.answerPermissions(activity, false);
        final List<String> answers = new ArrayList<>();
        GeolocationPermissionsCallback callback = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        page.webView.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://shop.example", callback);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        assertTrue(answers.isEmpty());
        Host.answerPermissions(activity, false);
        page.webView.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://shop.example", callback);
        Host.answerPermissions(activity, true);
        page.webView.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://shop.example", callback);
        assertEquals(Arrays.asList("https://shop.example false false", "https://shop.example true false", "https://shop.example true false"), answers);

        // Hiding the fragment evaluates a script that pauses every video element on the page.
        activity.getSupportFragmentManager().beginTransaction().hide(page).commitNow();
        assertTrue(shadowWeb(page.webView).getLastEvaluatedJavascript().contains("vids.item(i).pause()"));
    }

    @Test
    public void statusBarStateSurvivesAStateSaveAndNetworkReturnReloads() {
        MainActivity activity = Host.startAgain();
        WebViewFragment page = open(activity, "https://shop.example/item", false);
        // Header visibility, the immersion flag and the status bar color go into the saved state,
        // so a new fragment given that state restores them with only "url" in its arguments.
        page.updateStatusBar(false);
        page.setStatusBarColor("#123456");
        Fragment.SavedState state = activity.getSupportFragmentManager().saveFragmentInstanceState(page);
        activity.onBackPressed();
        idle();
        WebViewFragment restored = new WebViewFragment();
        restored.setInitialSavedState(state);
        Bundle args = new Bundle();
        args.putString("url", "https://shop.example/item");
        activity.addCenterFragment(restored, args);
        idle();
        assertEquals("#123456", restored.statusBarColor);
        assertEquals(false, restored.showImmersionBar);
        assertEquals(View.GONE, restored.topStatusBar.getVisibility());

        // The first connectivity broadcast leaves about:blank in place; only the second reloads
        // the fragment's original address.
        restored.webView.loadUrl("about:blank");
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.sendBroadcast(change);
        idle();
        assertEquals("about:blank", restored.webView.getUrl());
        activity.sendBroadcast(change);
        idle();
        assertEquals("https://shop.example/item", restored.webView.getUrl());
    }
}

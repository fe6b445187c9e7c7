/*
 * Exercises the "appBridge" object that pages call through the DWebView bridge. call() builds the
 * argument JSON a page script would send and invokes the interface registered as "_dsbridge"
 * directly, returning the parsed reply whose "code" is 0 on success and -1 when the bridge
 * refuses. answer() asserts success and unwraps "data" as a string. Asynchronous methods reply by
 * evaluating "window.<callback> && window.<callback>(...)", which lastScript() reads back from the
 * shadow WebView.
 */
package com.ralvelix.app.ui.web;

import static com.ralvelix.app.Host.idle;
import static com.ralvelix.app.Host.shadowWeb;
import static com.ralvelix.app.Host.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;

import com.ralvelix.app.Host;
import com.ralvelix.app.base.ThisApp;
import com.ralvelix.app.ui.base.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import app.util.LocationHelper;
import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /** Calls "appBridge.method" the way the page's script does; a callback name makes the call asynchronous. */
    public static JSONObject call(WebViewFragment page, String method, Object data, String callback) throws Exception {
        // JSONObject.put with a null value would drop the key, so JSONObject.NULL keeps "data"
        // present for methods that take no argument.
        JSONObject args = new JSONObject().put("data", data == null ? JSONObject.NULL : data);
        if (callback != null) {
            args.put("_dscbstub", callback);
        }
        // Calling the interface object directly bypasses any JavaScript engine, so the reply comes
        // back synchronously as the JSON string a page would receive.
        DWebView.Bridge bridge = (DWebView.Bridge) shadowWeb(page.webView).getJavascriptInterface("_dsbridge");
        return new JSONObject(bridge.call("appBridge." + method, args.toString()));
    }

    static String answer(WebViewFragment page, String method, Object data) throws Exception {
        JSONObject result = call(page, method, data, null);
        assertEquals(0, result.getInt("code"));
        // A null "data" becomes Java null; any other value, objects included, becomes its string
        // form, so object results must be parsed again by the caller.
        return result.isNull("data") ? null : result.get("data").toString();
    }

    public static String lastScript(WebViewFragment page) {
        return shadowWeb(page.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void appInfoStoredStringsAndTheResumeParam() throws Exception {
        WebViewFragment page = top(Host.startAgain());
        JSONObject info = new JSONObject(answer(page, "getAppInfo", null));
        // "system" is "android" plus the release string, and the language sits under the
        // capitalized key "Language".
        assertEquals("android" + Build.VERSION.RELEASE, info.getString("system"));
        assertEquals("1.0.0", info.getString("version"));
        assertEquals(Locale.getDefault().getLanguage(), info.getString("Language"));
        assertEquals("official", info.getString("channel"));

        // restoreString yields "" both before any save and after saving "", while setResumeParam
        // with "" removes the key rather than storing an empty value.
        assertEquals("", answer(page, "restoreString", null));
        answer(page, "saveString", "");
        assertEquals("", answer(page, "restoreString", null));
        answer(page, "saveString", "{\"cart\":3}");
        assertEquals("{\"cart\":3}", answer(page, "restoreString", null));
        answer(page, "setResumeParam", "");
        assertFalse(ThisApp.getSp().contains("setResumeParam"));
        answer(page, "setResumeParam", "refresh");
        assertEquals("refresh", ThisApp.getSp().getString("setResumeParam", null));
    }

    @Test
    public void theBridgeAnswersOnlyJavascriptInterfaceMethodsOfKnownObjects() throws Exception {
        WebViewFragment page = top(Host.startAgain());
        // Unknown names, the not-exposed setTn, and any namespace other than "appBridge" all reply
        // with code -1.
        assertEquals(-1, call(page, "noSuchMethod", null, null).getInt("code"));
        assertEquals(-1, call(page, "setTn", "123", null).getInt("code"));
        DWebView.Bridge bridge = (DWebView.Bridge) shadowWeb(page.webView).getJavascriptInterface("_dsbridge");
        assertEquals(-1, new JSONObject(bridge.call("other.getAppInfo", "{}")).getInt("code"));

        // The loaded origin governs access: after onPageStarted reports the outside shop address
        // even getAppInfo is refused, and after the portal address it works again.
        page.webView.getWebViewClient().onPageStarted(page.webView, "https://shop.example/item", null);
        assertEquals(-1, call(page, "getAppInfo", null, null).getInt("code"));
        page.webView.getWebViewClient().onPageStarted(page.webView, "https://app-portal.example/a", null);
        assertEquals(0, call(page, "getAppInfo", null, null).getInt("code"));
    }

    @Test
    public void pageControlsReachTheFragment() throws Exception {
        MainActivity activity = Host.startAgain();
        WebViewFragment home = top(activity);
        answer(home, "showToast", "已收藏");
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

        answer(home, "openUrlNewWebView", "");
        assertSame(home, top(activity));
        answer(home, "openUrlNewWebView", "/pages/detail.html");
        idle();
        WebViewFragment page = top(activity);
        assertEquals("file:///android_asset/pages/detail.html", page.webView.getUrl());
        answer(page, "openUrlNewWebView", "https://shop.example/a");
        idle();
        assertEquals("https://shop.example/a", ((WebViewFragment) top(activity)).webView.getUrl());
        answer(top(activity), "windowClose", null);
        idle();
        assertSame(page, top(activity));

        answer(page, "showLoading", null);
        assertEquals(View.VISIBLE, page.loadingAnimationView.getVisibility());
        answer(page, "hideLoading", null);
        assertEquals(View.GONE, page.loadingAnimationView.getVisibility());
        // setNavigationColor paints the header and records the color; the three-digit "#F80"
        // leaves the recorded "#FF8800" unchanged.
        answer(page, "setNavigationColor", "#FF8800");
        assertEquals(0xFFFF8800, ((ColorDrawable) page.layoutHeader.getBackground()).getColor());
        assertEquals("#FF8800", page.statusBarColor);
        answer(page, "setNavigationColor", "#F80");
        assertEquals("#FF8800", page.statusBarColor);
        answer(page, "showStatusBar", "0");
        assertEquals(View.GONE, page.topStatusBar.getVisibility());
        answer(page, "showStatusBar", "1");
        assertEquals(View.VISIBLE, page.topStatusBar.getVisibility());

        answer(page, "goBack", null);
        idle();
        assertSame(home, top(activity));
        answer(home, "exitApp", null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browserNativePageAndPhoneCall() throws Exception {
        MainActivity activity = Host.startAgain();
        WebViewFragment home = top(activity);
        shadowOf(activity).clearNextStartedActivities();
        answer(home, "openSystemBrowser", "https://shop.example/outside");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/outside", browser.getDataString());

        // An empty native page name completes the callback at once with no argument and keeps
        // nothing pending; "scan" stores resultCallback, whose complete() later passes its value
        // as a quoted string.
        call(home, "openNativePage", "", "cb1");
        assertEquals("window.cb1 && window.cb1()", lastScript(home));
        assertNull(home.resultCallback);
        call(home, "openNativePage", "scan", "cb2");
        home.resultCallback.complete("done");
        assertEquals("window.cb2 && window.cb2(\"done\")", lastScript(home));

        // Host.answerPermissions decides how permission requests are answered; while denied,
        // callPhone only starts the permission request, and the grant lets the pending call start
        // ACTION_CALL with a tel: address.
        Host.answerPermissions(activity, false);
        answer(home, "callPhone", "10086");
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Host.answerPermissions(activity, true);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        // Once granted, a later call starts the dial intent with no new request.
        answer(home, "callPhone", "95555");
        assertEquals("tel:95555", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void geolocationComesFromTheLastKnownLocation() throws Exception {
        // LocationHelper keeps a static instance, so clearing it makes each phase read the current
        // permissions and providers.
        LocationHelper.instance = null;
        WebViewFragment home = top(Host.startAgain());
        // Without permission or a stored fix, getGeolocation answers code 0 with an empty data
        // object inside a string that starts with a space.
        assertEquals(" {\"code\":0,\"data\":{}}", answer(home, "getGeolocation", null));
        LocationManager locations = (LocationManager) home.getActivity().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("false", answer(home, "isGpsEnable", null));
        // isGpsEnable and isLocationEnabled also show their result as a toast in the form
        // name=value.
        assertEquals("isGpsEnable=false", ShadowToast.getTextOfLatestToast());

        LocationHelper.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) home.getActivity().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLocationEnabled(true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(25.43);
        location.setLongitude(119.01);
        // With fine location granted and GPS on, the last known GPS fix is reported as code 1 with
        // lat and lng copied from it, here 25.43 and 119.01.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        assertEquals(" {\"code\":1,\"data\":{\"lat\":25.43,\"lng\":119.01}}", answer(home, "getGeolocation", null));
        assertEquals("true", answer(home, "isGpsEnable", null));
        assertEquals("true", answer(home, "isLocationEnabled", null));
        assertEquals("isLocationEnabled=true", ShadowToast.getTextOfLatestToast());
    }
}

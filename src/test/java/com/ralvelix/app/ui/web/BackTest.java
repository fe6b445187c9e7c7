/*
 * Checks how back presses walk a page's history, close the page and finally leave the app, and
 * that the web test screen loads the addresses it is given. Host.startAgain() yields an activity
 * already past first start with the home WebViewFragment on top; open() from WebViewFragmentTest
 * pushes a second page over it.
 */
package com.ralvelix.app.ui.web;

import static com.ralvelix.app.Host.idle;
import static com.ralvelix.app.Host.shadowWeb;
import static com.ralvelix.app.Host.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fjhrt.hulanxiangcun.R;
import com.ralvelix.app.Host;
import com.ralvelix.app.base.ThisApp;
import com.ralvelix.app.ui.base.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

    @Test
    public void backWalksTheHistoryThenClosesThePageHandingOnTheResumeParamThenExits() {
        MainActivity activity = Host.startAgain();
        WebViewFragment home = top(activity);
        WebViewFragment page = WebViewFragmentTest.open(activity, "file:///android_asset/web.html", false);

        // While the WebView reports history, back first sends backEvent with the page's escaped
        // URL, then calls goBack once and keeps the same fragment on top.
        shadowWeb(page.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals("window.appBridge && window.appBridge.backEvent && window.appBridge.backEvent(\"file:\\/\\/\\/android_asset\\/web.html\")",
                shadowWeb(page.webView).getLastEvaluatedJavascript());
        assertEquals(1, shadowWeb(page.webView).getGoBackInvocations());
        assertSame(page, top(activity));

        // With no history, back pops the page and hands the stored "setResumeParam" value to
        // home's resumeEvent along with home's URL, then removes it so it is delivered once.
        shadowWeb(page.webView).setCanGoBack(false);
        ThisApp.getSp().edit().putString("setResumeParam", "order=7").commit();
        activity.onBackPressed();
        idle();
        assertSame(home, top(activity));
        assertEquals("window.appBridge && window.appBridge.resumeEvent && window.appBridge.resumeEvent(\"file:\\/\\/\\/android_asset\\/home\\/app.html\",\"order=7\")",
                shadowWeb(home.webView).getLastEvaluatedJavascript());
        assertFalse(ThisApp.getSp().contains("setResumeParam"));

        // Back on the home page uses the same two-press exit as the first-start guide.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exitToast), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webTestScreenOpensTheTypedUrlTheX5DebugPageAndTheLocalPage() {
        MainActivity activity = Host.startAgain();
        activity.addCenterFragment(new WebTestFragment(), null);
        idle();
        WebTestFragment screen = top(activity);

        ((EditText) activity.findViewById(R.id.editTextUrl)).setText("https://shop.example/typed");
        activity.findViewById(R.id.buttonConnect).performClick();
        idle();
        assertEquals("https://shop.example/typed", ((WebViewFragment) top(activity)).webView.getUrl());

        // openX5Debug and loadLocal each push a new WebViewFragment at their fixed address.
        screen.openX5Debug();
        idle();
        assertEquals("http://debugtbs.qq.com", ((WebViewFragment) top(activity)).webView.getUrl());

        screen.loadLocal();
        idle();
        assertEquals("file:///android_asset/web.html", ((WebViewFragment) top(activity)).webView.getUrl());
    }
}

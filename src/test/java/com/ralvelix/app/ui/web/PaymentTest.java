/*
 * Covers the bridge's two payment methods. aliPay with order data finishes off the calling thread,
 * so the test polls the shadow WebView for the callback script; ysfPay requires the com.unionpay
 * package, starts it for result with request code 10, and reaches the page only when a result with
 * extras arrives. The static WebViewFragment.pendingResult is expected to be null after each step,
 * so a stale value never reaches the page.
 */
package com.ralvelix.app.ui.web;

import static com.ralvelix.app.Host.idle;
import static com.ralvelix.app.Host.top;
import static com.ralvelix.app.ui.web.BridgeTest.call;
import static com.ralvelix.app.ui.web.BridgeTest.lastScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ralvelix.app.Host;
import com.ralvelix.app.ui.base.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void aliPayRunsOnTheExecutorAndAnswersUnpaid() throws Exception {
        WebViewFragment page = top(Host.startAgain());
        // Empty order data answers at once with resultStatus "-1".
        call(page, "aliPay", "", "a0");
        assertEquals("window.a0 && window.a0(\"{\\\"resultStatus\\\" : \\\"-1\\\"}\")", lastScript(page));

        call(page, "aliPay", "app_id=2021&biz_content=order", "a1");
        // Polls for up to 5000 ms, idling the main looper on each pass so the result posted back
        // from the worker thread can run.
        for (long end = System.currentTimeMillis() + 5000; !lastScript(page).startsWith("window.a1") && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
        String script = lastScript(page);
        // The callback argument is a JSON string literal; wrapping it as {"v": ...} lets org.json
        // unescape it before the inner object is parsed, giving status "4000".
        JSONObject result = new JSONObject(new JSONObject("{\"v\":" + script.substring(script.indexOf('(') + 1, script.length() - 1) + "}").getString("v"));
        assertEquals("4000", result.getString("resultStatus"));
    }

    @Test
    public void unionPayNeedsTheWalletAndItsAnswerReachesThePageOnce() throws Exception {
        // Marks first start as done so setup lands on the home page, while the controller is kept
        // for pause and resume below.
        Host.firstStartSeen();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        WebViewFragment page = top(activity);
        call(page, "ysfPay", "{\"tn\":\"1\"}", "u0");
        assertEquals("未安装云闪付APP", ShadowToast.getTextOfLatestToast());

        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.unionpay";
        shadowOf(activity.getPackageManager()).installPackage(wallet);
        // With the package present, "{}" without a tn answers fail with no message, and data that
        // is not JSON adds a msg field.
        call(page, "ysfPay", "{}", "u1");
        assertEquals("window.u1 && window.u1(\"{\\\"backMsg\\\" : fail}\")", lastScript(page));
        call(page, "ysfPay", "not json", "u2");
        assertTrue(lastScript(page).startsWith("window.u2 && window.u2(\"{\\\"backMsg\\\" : fail, \\\"msg\\\""));

        String[][] answers = {{"success", "支付成功！"}, {"fail", "支付失败！"}, {"cancel", "用户取消了支付"}};
        for (String[] answer : answers) {
            WebViewFragment.pendingResult = "stale";
            call(page, "ysfPay", "{\"tn\":\"201912\"}", "u3");
            assertNull(WebViewFragment.pendingResult);
            ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
            // Other activities may have started earlier, so entries are drained until the one
            // aimed at the wallet package appears.
            while (!"com.unionpay".equals(pay.intent.getPackage())) {
                pay = shadowOf(activity).getNextStartedActivityForResult();
            }
            assertEquals(10, pay.requestCode);
            assertEquals("201912 00", pay.intent.getStringExtra("tn") + " " + pay.intent.getStringExtra("mode"));

            main.pause();
            // Results arrive while the activity is paused: one with no data leaves pendingResult
            // null, and the one carrying pay_result is reported after resume with its mapped
            // message, for example "cancel" with its own text.
            shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, null);
            assertNull(WebViewFragment.pendingResult);
            shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", answer[0])
                    .putExtra("result_data", "{\"sign\":\"c2lnbg==\",\"data\":\"pay_result=" + answer[0] + "\"}"));
            main.resume();
            assertEquals("window.u3 && window.u3(\"{\\\"backMsg\\\" :  \\\"" + answer[0] + "\\\", \\\"msg\\\" : \\\"" + answer[1] + "\\\"}\")", lastScript(page));
            assertNull(WebViewFragment.pendingResult);
        }
    }
}

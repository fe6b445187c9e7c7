/*
 * Drives the page's WeChat and QQ bridge calls end to end under Robolectric and checks the
 * JavaScript each answer produces. A proxy replaces the IWXAPI that the page holds and records, in
 * order, each request sent to WeChat in sentToWeChat. weChatAnswers plays WeChat's reply: it
 * starts the entry activity with the reply's bundle and hands it the same reply while the main
 * activity is paused. QQ replies go through Robolectric's started-activity-for-result shadow into
 * the Tencent stub, whose static token is cleared before each step that needs QQ's login screen.
 */
package com.ralvelix.app.ui.wxapi;

import static com.ralvelix.app.Host.top;
import static com.ralvelix.app.ui.web.BridgeTest.call;
import static com.ralvelix.app.ui.web.BridgeTest.lastScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.ralvelix.app.Host;
import com.ralvelix.app.ui.base.MainActivity;
import com.ralvelix.app.ui.web.WebViewFragment;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WeChatQqTest {

    /**
     * Only the proxy's sendReq adds to this, so index 0, 1 and 2 in the first test are the login,
     * pay and share requests, in the order the page made them.
     */
    private final List<Object> sentToWeChat = new ArrayList<>();

    /** The WeChat API as WeChat's app would take the requests; the real one has no WeChat here. */
    private void weChatTakesRequests(WebViewFragment page) {
        page.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sentToWeChat.add(args[0]);
            }
            // Methods returning boolean, such as sendReq and isWXAppInstalled, answer true, so the
            // page acts as if WeChat is installed and took the request; every other method answers
            // null.
            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
        });
    }

    /** WeChat's answer to the entry activity that its intent starts; the app comes back to the page. */
    private static void weChatAnswers(Class<? extends Activity> entry, BaseResp resp, ActivityController<MainActivity> main) {
        Bundle bundle = new Bundle();
        // The reply goes into the starting intent's extras through the SDK's toBundle, so the
        // entry activity is created with it.
        resp.toBundle(bundle);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(entry, new Intent().putExtras(bundle)).setup();
        // Pausing the main activity before the reply and resuming it after mirrors leaving the app
        // for WeChat and coming back.
        main.pause();
        ((com.tencent.mm.opensdk.openapi.IWXAPIEventHandler) controller.get()).onResp(resp);
        // The entry activity has to close itself once it has handled the reply, so that the page
        // is on top again.
        assertTrue(controller.get().isFinishing());
        main.resume();
    }

    @Test
    public void weChatLoginPayAndShareGoOutAndTheAnswerReachesThePageOnce() throws Exception {
        Host.firstStartSeen();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        WebViewFragment page = top(main.get());
        // Before the proxy replaces wxApi, no WeChat is found here and the bridge answers "0".
        assertEquals("0", call(page, "isWXAppInstalled", null, null).getString("data"));
        weChatTakesRequests(page);

        call(page, "wxLogin", null, "login");
        SendAuth.Req auth = (SendAuth.Req) sentToWeChat.get(0);
        assertEquals("snsapi_userinfo", auth.scope);
        assertTrue(auth.state.length() > 0);
        SendAuth.Resp authResp = new SendAuth.Resp();
        authResp.code = "CODE42";
        // The reply carries back the state that the login request sent.
        authResp.state = auth.state;
        weChatAnswers(WXEntryActivity.class, authResp, main);
        assertTrue(lastScript(page).startsWith("window.login && window.login(\"{"));
        assertTrue(lastScript(page).contains("CODE42"));
        // pendingResult is back to null after delivery, so the answer is not kept for a later
        // resume, which is what makes the page get it once.
        assertNull(WebViewFragment.pendingResult);

        // An empty body and a body that is not JSON both fail at once with errCode -1, and the
        // second also carries an errStr; neither reaches WeChat, since index 1 below is the
        // PayReq.
        call(page, "wxPay", "", "pay0");
        assertEquals("window.pay0 && window.pay0(\"{\\\"errCode\\\" : -1}\")", lastScript(page));
        call(page, "wxPay", "not json", "pay1");
        assertTrue(lastScript(page).startsWith("window.pay1 && window.pay1(\"{\\\"errCode\\\" : -1, \\\"errStr\\\""));
        call(page, "wxPay", "{\"appId\":\"wx1\",\"partnerId\":\"p\",\"prepayId\":\"pp\",\"nonceStr\":\"n\",\"timeStamp\":\"t\",\"sign\":\"s\"}", "pay2");
        PayReq pay = (PayReq) sentToWeChat.get(1);
        // Each JSON field goes into the PayReq as it is, while packageValue is set to the fixed
        // "Sign=WXPay" rather than taken from the body.
        assertEquals("wx1 p pp Sign=WXPay n t s", String.join(" ", pay.appId, pay.partnerId, pay.prepayId, pay.packageValue, pay.nonceStr, pay.timeStamp, pay.sign));
        // A reply of the wrong type at the pay entry activity must not answer pay2: the last
        // script is still the one carrying pause(), not a pay2 callback.
        weChatAnswers(WXPayEntryActivity.class, new SendAuth.Resp(), main);
        assertTrue(lastScript(page).contains("pause()"));
        PayResp payResp = new PayResp();
        payResp.prepayId = "pp";
        // A PayResp with the order's prepayId does answer pay2, and the id shows up in its JSON.
        weChatAnswers(WXPayEntryActivity.class, payResp, main);
        assertTrue(lastScript(page).startsWith("window.pay2 && window.pay2(\"{"));
        assertTrue(lastScript(page).contains("pp"));

        // A 900 by 600 image of random pixels from a fixed seed makes a large JPEG that is the
        // same on every run, so the share has to shrink its thumbnail to fit.
        BufferedImage photo = new BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int x = 0; x < 900; x++) {
            for (int y = 0; y < 600; y++) {
                photo.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(photo, "jpg", jpeg);
        // NO_WRAP keeps the base64 on one line, so the data URI sits inside the JSON string
        // without line breaks.
        String img = "data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        call(page, "wxShare", "{\"url\":\"https://shop.example/a\",\"title\":\"T\",\"description\":\"D\",\"scene\":1,\"img\":\"" + img + "\"}", "share");
        SendMessageToWX.Req share = (SendMessageToWX.Req) sentToWeChat.get(2);
        assertEquals(1, share.scene);
        assertEquals("https://shop.example/a", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
        assertEquals("T D", share.message.title + " " + share.message.description);
        // The thumbnail must be non-empty and at most 32 × 1024 = 32768 bytes, however large the
        // source image.
        assertTrue(share.message.thumbData.length > 0 && share.message.thumbData.length <= 32 * 1024);
    }

    @Test
    public void qqLoginAnswersTheUserThenAValidSessionAndCancel() throws Exception {
        // The Tencent stub keeps its token in a static field that outlives a test; clearing it
        // makes the session invalid, so qqLogin opens QQ's login screen.
        Tencent.accessToken = null;
        MainActivity activity = Host.startAgain();
        WebViewFragment page = top(activity);
        call(page, "qqLogin", null, "qq1");
        // Robolectric records the login intent instead of starting QQ; the stub aims it at the QQ
        // package with the scope that the page asked for.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", login.getPackage());
        assertEquals("get_simple_userinfo", login.getStringExtra("scope"));
        // QQ's JSON answer comes back as the activity result: the stub stores token T1, sets the
        // expiry 7776000 s (90 days) ahead and calls onComplete, whose nickname reaches qq1.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("response", "{\"ret\":0,\"access_token\":\"T1\",\"expires_in\":7776000,\"nickname\":\"lan\"}"));
        assertTrue(lastScript(page).startsWith("window.qq1 && window.qq1(\"{"));
        assertTrue(lastScript(page).contains("lan"));

        call(page, "qqLogin", null, "qq2");
        // With that session still valid, the page answers ret -1 at once.
        assertEquals("window.qq2 && window.qq2(\"{\\\"ret\\\": -1}\")", lastScript(page));

        // Clearing the token again makes the next two calls open QQ's login screen.
        Tencent.accessToken = null;
        call(page, "qqLogin", null, "qq3");
        // A cancelled result with no data goes to the stub's onCancel, and the page answers ret
        // -2.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("window.qq3 && window.qq3(\"{\\\"ret\\\": -2}\")", lastScript(page));
        call(page, "qqLogin", null, "qq4");
        // An error_code extra goes to onError; the page answers ret -1 and passes on neither the
        // -6 nor the message.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("error_code", -6).putExtra("error_msg", "denied"));
        assertEquals("window.qq4 && window.qq4(\"{\\\"ret\\\": -1}\")", lastScript(page));
    }
}

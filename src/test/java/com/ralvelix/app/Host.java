package com.ralvelix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.fjhrt.hulanxiangcun.R;
import com.ralvelix.app.ui.base.MainActivity;
import com.ralvelix.app.ui.widget.AlertView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.net.RequestType;
import app.util.EventBus;
import io.reactivex.Observable;
import updateserver.UpdateServer;

import wendu.dsbridge.DWebView;

/**
 * Starts the app the way Android does, for the tests: ThisApp from the manifest, then MainActivity.
 */
public final class Host {

    private Host() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A start after the first: the stored flag says the first-start screens were seen. */
    public static void firstStartSeen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("hrt", 0).edit().putBoolean("APP_FIRST_START", false).commit();
    }

    public static MainActivity startAgain() {
        firstStartSeen();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Answers the activity's last permission request as the system's permission dialog does; Android takes
     * one request at a time and answers a second one at once with nothing.
     */
    public static void answerPermissions(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    /**
     * Starts the update server stand-in on this machine with the newest version it offers, and points the
     * app's "app.baseUrl" setting at it.
     */
    public static UpdateServer serveUpdates(String newestVersion, boolean force) throws IOException {
        UpdateServer server = UpdateServer.start(newestVersion, "http://localhost/apk/app-" + newestVersion + ".apk", "修复了一些问题", force);
        System.setProperty("app.baseUrl", server.getBaseUrl());
        return server;
    }

    /** Starts the app after its first start and lets the update check, 2 s in, finish. */
    public static MainActivity startAndCheck() throws InterruptedException {
        MainActivity activity = startAgain();
        CountDownLatch posted = new CountDownLatch(1);
        Observable<Object> check = EventBus.getInstance().getObservable(RequestType.CheckVersion.name());
        check.subscribe(value -> posted.countDown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(posted.await(10, TimeUnit.SECONDS));
        EventBus.getInstance().unregister(RequestType.CheckVersion.name(), check);
        idle();
        return activity;
    }

    /** The update dialog that the activity shows, if any. */
    public static AlertView shownDialog(Activity activity) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup instanceof AlertView && popup.isShowing() && ((AlertView) popup).context == activity ? (AlertView) popup : null;
    }

    /** Clicks, and lets a popup's closing animation end. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Lays out external storage as Android does, with the public dirs (Download, DCIM) under its root and
     * the storage mounted; Robolectric puts them elsewhere. FileProvider keeps the roots it read in a static
     * cache, which is dropped so that it reads them again.
     */
    public static void useAndroidStorageLayout() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T top(MainActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.layoutContainer);
    }

    /** The system WebView that the X5 WebView wraps when it has no X5 core, as here. */
    public static ShadowWebView shadowWeb(com.tencent.smtt.sdk.WebView webView) {
        return shadowOf((android.webkit.WebView) webView.getView());
    }
}

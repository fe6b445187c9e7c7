package com.ralvelix.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.fjhrt.hulanxiangcun.R;
import com.ralvelix.app.ui.base.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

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

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T top(MainActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.layoutContainer);
    }

    /** The system WebView that the X5 WebView wraps when it has no X5 core, as here. */
    public static ShadowWebView shadowWeb(com.tencent.smtt.sdk.WebView webView) {
        return shadowOf((android.webkit.WebView) webView.getView());
    }
}

/*
 * Robolectric tests of app start. A first start puts the home web page at the bottom of the back
 * stack as centerRoot, with a TopFragment over it in the container. The logging tree passes only
 * info and above to the Android log. A later start asks the update server and shows the dialog
 * when a newer version is offered.
 */
package com.ralvelix.app.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.fjhrt.hulanxiangcun.R;
import com.ralvelix.app.Host;
import com.ralvelix.app.base.ThisApp;
import com.ralvelix.app.ui.start.TopFragment;
import com.ralvelix.app.ui.web.WebViewFragment;
import com.ralvelix.app.ui.widget.AlertView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import timber.log.Timber;
import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartLoadsHomeAsCenterRootWithPrivacyPromptOnTop() {
        // There is no firstStartSeen call, so the stored flag is unset and this is a first start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(RuntimeEnvironment.getApplication(), ThisApp.getAppContext());
        assertNotNull(ThisApp.getSp());
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        WebViewFragment home = (WebViewFragment) fragmentManager.findFragmentByTag("centerRoot");
        assertEquals("centerRoot", fragmentManager.getBackStackEntryAt(0).getName());
        assertEquals("file:///android_asset/home/app.html", home.webView.getUrl());
        assertNotNull(home.rootLayout.findViewById(R.id.loadingImageView));
        assertTrue(fragmentManager.findFragmentById(R.id.layoutContainer) instanceof TopFragment);

        // Progress 100 removes the loading image.
        home.webView.getWebChromeClient().onProgressChanged(home.webView, 100);
        assertEquals(null, home.rootLayout.findViewById(R.id.loadingImageView));
    }

    @Test
    public void logTreeWritesInfoAndWorseToTheAndroidLog() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Startup logs are cleared first, so only the two lines below count, and the debug one
        // must not appear.
        ShadowLog.clear();
        Timber.d("hidden debug");
        Timber.i("shown info");
        assertFalse(ShadowLog.getLogs().isEmpty());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertEquals(Log.INFO, item.type);
            assertEquals("shown info", item.msg);
        }
    }

    @Test
    public void aLaterStartAsksTheUpdateServerAndAnOlderVersionGetsTheDialog() throws Exception {
        MainActivity activity;
        UpdateServer server = Host.serveUpdates("9.1.0", false);
        try {
            activity = Host.startAndCheck();
        } finally {
            server.stop();
            System.clearProperty("app.baseUrl");
        }
        AlertView dialog = Host.shownDialog(activity);
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.hasNewVersion), dialog.title.getText().toString());
        // The content is the release notes that Host.serveUpdates passes to the server.
        assertEquals("修复了一些问题", dialog.content.getText().toString());
        assertEquals("立即下载", dialog.ok.getText().toString());
        assertEquals("稍后更新", dialog.cancel.getText().toString());
        assertEquals(View.VISIBLE, dialog.cancel.getVisibility());

        // This test grants no storage permission, and ok then opens the APK URL with a view intent
        // instead of downloading; the activity keeps running.
        Host.click(dialog.ok);
        assertFalse(dialog.isShowing());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/apk/app-9.1.0.apk", browser.getDataString());
        assertFalse(activity.isFinishing());
    }
}

/*
 * Robolectric tests of the update check against a local update server: whether and how the update
 * dialog shows, what its buttons do, and how a finished download is installed. An ordinary offer
 * can be closed by cancel, an outside tap or back. A forced one closes only through ok, which
 * enqueues the download, records it in the UpdatePreferences file and finishes the activity. A
 * completion broadcast leads to the installer, going through the unknown-sources settings when
 * installs are not yet allowed. No dialog shows for the same version, a failed request or no
 * server, nor while the activity is paused.
 */
package app.update;

import static com.ralvelix.app.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

import com.fjhrt.hulanxiangcun.R;
import com.ralvelix.app.Host;
import com.ralvelix.app.store.checkupdate.CheckVersion;
import com.ralvelix.app.ui.base.MainActivity;
import com.ralvelix.app.ui.widget.AlertView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.net.RequestType;
import app.net.ValueHolder;
import app.util.EventBus;
import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private UpdateServer server;

    @After
    public void stopServer() {
        // Clearing the override keeps later tests from reaching this test's stopped server.
        System.clearProperty("app.baseUrl");
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Delivers a broadcast as Android does to a receiver that an activity registered: with the activity as its
     * context (Robolectric hands it a ContextImpl).
     */
    static void deliver(Activity activity, Intent intent) {
        // Every receiver whose filter lists the action gets the intent; other parts of the filter
        // are not checked.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.getIntentFilter().hasAction(intent.getAction())) {
                registered.getBroadcastReceiver().onReceive(activity, intent);
            }
        }
    }

    @Test
    public void cancelOutsideTapAndBackDismissAnOrdinaryUpdate() throws Exception {
        // An offer of 1.0.1 that is not forced brings an ordinary dialog.
        server = Host.serveUpdates("1.0.1", false);
        MainActivity activity = Host.startAndCheck();
        AlertView dialog = Host.shownDialog(activity);
        Host.click(dialog.cancel);
        assertFalse(dialog.isShowing());

        dialog.showPopup();
        // The popup's root view stands for the area outside its content; with
        // dismissOnTouchOutside on, the tap closes it.
        Host.click(dialog.getPopupView());
        assertFalse(dialog.isShowing());

        // a focusable popup window takes the back key, which dismisses it
        assertTrue(dialog.isFocusable());
    }

    @Test
    public void aForcedUpdateOnlyClosesThroughOkWhichDownloadsAndFinishes() throws Exception {
        // A forced offer of 2.0.0 hides the cancel button and its divider and takes no focus, so
        // back cannot close it, and an outside tap leaves it showing.
        server = Host.serveUpdates("2.0.0", true);
        // Holding the storage permission lets ok download at once without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Host.startAndCheck();
        AlertView dialog = Host.shownDialog(activity);
        assertEquals(View.GONE, dialog.cancel.getVisibility());
        assertEquals(View.GONE, dialog.dividerBottom.getVisibility());
        assertFalse(dialog.isFocusable());
        Host.click(dialog.getPopupView());
        assertTrue(dialog.isShowing());

        SharedPreferences preferences = activity.getSharedPreferences("UpdatePreferences", Context.MODE_PRIVATE);
        // A stale id of 77 proves that ok stores the new download's id over it.
        preferences.edit().putLong("downloadId", 77).commit();
        Host.click(dialog.ok);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.updateStartDownload), ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = preferences.getLong("downloadId", -1);
        assertTrue(id != 77);
        // The request's URI is the offered APK URL, and the local file name ends with the version
        // and .apk inside Download.
        assertEquals("http://localhost/apk/app-2.0.0.apk", shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
        assertTrue(preferences.getString("localFile", "").endsWith("Download/assuredfoodstuff2.0.0.apk"));
        assertEquals("http://localhost/apk/app-2.0.0.apk", preferences.getString("uri", ""));
    }

    @Test
    public void theCompletedDownloadInstallsThroughTheFileProviderAfterUnknownSourcesAreAllowed() throws Exception {
        server = Host.serveUpdates("2.0.0", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Host.startAndCheck();
        Host.click(Host.shownDialog(activity).ok);
        SharedPreferences preferences = activity.getSharedPreferences("UpdatePreferences", Context.MODE_PRIVATE);
        long id = preferences.getLong("downloadId", -1);
        File apk = new File(preferences.getString("localFile", ""));

        // Moving the storage root to Android's layout puts the stored Download path under it,
        // where the file provider's external root can map it.
        Host.useAndroidStorageLayout();
        // Forgets the activities started so far, so the checks below see only what the broadcasts
        // start.
        shadowOf(activity).clearNextStartedActivities();
        // Installs are not allowed yet, so a completion must first open the settings screen.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        Intent other = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1);
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        // A completion for another download id starts nothing.
        deliver(activity, other);
        assertNull(shadowOf(activity).getNextStartedActivity());

        deliver(activity, done);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.fjhrt.hulanxiangcun", settings.getDataString());

        // Once installs are allowed, the settings result opens the installer view for the
        // provider's content URI, with read permission granted.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.fjhrt.hulanxiangcun.fileprovider/external/Download/assuredfoodstuff2.0.0.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With the APK gone, the same completion starts nothing.
        assertTrue(apk.delete());
        shadowOf(activity).clearNextStartedActivities();
        deliver(activity, done);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noUpdateAnHttpErrorOrNoServerShowNothing() throws Exception {
        server = Host.serveUpdates("1.0.0", false);
        assertNull(Host.shownDialog(Host.startAndCheck()));

        // A base URL with /other/ in place of /api/ makes the check fail; after that, a stopped
        // server gives no answer at all.
        System.setProperty("app.baseUrl", server.getBaseUrl().replace("/api/", "/other/"));
        assertNull(Host.shownDialog(Host.startAndCheck()));

        server.stop();
        assertNull(Host.shownDialog(Host.startAndCheck()));
    }

    @Test
    public void aPausedActivityNoLongerHearsTheCheck() throws Exception {
        // No server here: the check result is posted straight to the bus, carrying an update
        // marked as available.
        Host.firstStartSeen();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        CheckVersion newer = new CheckVersion();
        newer.setUpdate(true);
        newer.setApkUrl("http://localhost/apk/app.apk");
        ValueHolder<CheckVersion> holder = new ValueHolder<>();
        holder.setValue(newer);
        // While the activity is paused, the posted result shows no dialog and no download-complete
        // receiver is registered.
        controller.pause();
        EventBus.getInstance().post(RequestType.CheckVersion.name(), holder);
        idle();
        assertNull(Host.shownDialog(activity));
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());

        // Resuming registers exactly one receiver again, and the same post now brings the dialog.
        controller.resume();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
        EventBus.getInstance().post(RequestType.CheckVersion.name(), holder);
        idle();
        assertEquals(activity.getString(R.string.hasNewVersion), Host.shownDialog(activity).content.getText().toString());
    }
}

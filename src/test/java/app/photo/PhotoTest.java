/*
 * Robolectric tests of how the web page gets photos. Its file input opens a popup, and bridge
 * calls ask for permissions or start the camera or the picker. A picked or captured image ends up
 * as a copy in DCIM/Camera, and the page receives a media store content URI for it, or null when
 * the user backs out. pageGot collects every answer handed to the file input.
 */
package app.photo;

import static com.ralvelix.app.Host.idle;
import static com.ralvelix.app.Host.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fjhrt.hulanxiangcun.R;
import com.ralvelix.app.Host;
import com.ralvelix.app.ui.base.MainActivity;
import com.ralvelix.app.ui.web.BridgeTest;
import com.ralvelix.app.ui.web.WebViewFragment;
import com.ralvelix.app.ui.widget.PhotoPopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private final List<Uri[]> pageGot = new ArrayList<>();
    private MainActivity activity;
    private WebViewFragment page;
    private File cameraFolder;

    /**
     * The startup request must be answered first, since the system takes one permission request at
     * a time.
     */
    @Before
    public void startWithTheStartupPermissionAnswered() throws Exception {
        activity = Host.startAgain();
        Host.answerPermissions(activity, false);
        // Taking the startup request's intent off the queue leaves nextForResult to return only
        // the intents each test causes.
        assertEquals(REQUEST_PERMISSIONS, nextForResult().getAction());
        // This comes before cameraFolder is built, because it moves the external storage root that
        // the folder lies under.
        Host.useAndroidStorageLayout();
        cameraFolder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        cameraFolder.mkdirs();
        // Robolectric's media store refuses rows given by path (_data), as Android's does for apps that target
        // SDK 29 and later; this app targets 28, and the plain content resolver takes them
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        page = top(activity);
    }

    /** The page's file input: the popup it opens, and what it hands the page. */
    private PhotoPopupWindow chooseFile() {
        // Calls the chrome client as the WebView would for a file input. pageGot::add is the value
        // callback, so every answer to the page lands in pageGot.
        page.webView.getWebChromeClient().onShowFileChooser(page.webView, pageGot::add, null);
        PhotoPopupWindow popup = (PhotoPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private void tap(PhotoPopupWindow popup, int id) {
        Host.click(popup.getPopupView().findViewById(id));
        assertFalse(popup.isShowing());
    }

    private static void writeImage(OutputStream out, int width, int height) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        out.close();
    }

    private Intent nextForResult() {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void theBridgeAsksForStorageAndCameraThenCapturesToTheCache() throws Exception {
        // With no permission yet, selectPhoto answers its callback at once with the result in the
        // script, and asks for storage and camera together under request code 666.
        BridgeTest.call(page, "selectPhoto", null, "cb1");
        assertEquals("window.cb1 && window.cb1(\"{\\\"result\\\":-2}\")", BridgeTest.lastScript(page));
        assertEquals(666, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // After the grant, takePhoto starts the camera with an output URI from the app's file
        // provider under the external cache, and keeps a result callback for it.
        Host.answerPermissions(activity, true);
        BridgeTest.call(page, "takePhoto", null, "cb2");
        Intent capture = nextForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fjhrt.hulanxiangcun.fileprovider", output.getAuthority());
        assertTrue(output.getPath().startsWith("/external_cache/"));
        assertTrue(page.resultCallback != null);

        BridgeTest.call(page, "selectPhoto", null, "cb3");
        assertEquals(Intent.ACTION_PICK, nextForResult().getAction());
    }

    @Test
    public void aPhotoFragmentWithoutAViewComesAndGoes() {
        // A PhotoFragment added without a container resumes with no view and can be removed again.
        PhotoFragment photos = new PhotoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(photos, "photos").commitNow();
        assertTrue(photos.isResumed());
        assertNull(photos.getView());
        activity.getSupportFragmentManager().beginTransaction().remove(photos).commitNow();
        assertFalse(photos.isAdded());
    }

    @Test
    public void aSelectedPhotoIsCopiedToTheCameraFolderAndItsContentUriGoesToThePage() throws Exception {
        Host.answerPermissions(activity, true);
        // answerPermissions granted only what the startup request listed; this makes sure both
        // storage and camera are held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tap(chooseFile(), R.id.btnSelect);
        Intent pick = nextForResult();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picked = new File(Environment.getExternalStorageDirectory(), "Pictures/dish.jpg");
        picked.getParentFile().mkdirs();
        writeImage(Files.newOutputStream(picked.toPath()), 40, 30);
        // The picker returns a file URI for the picked image; idle lets the queued main-thread
        // work that copies and registers it finish.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        // The copy keeps the name with a photoapp_ prefix: dish.jpg becomes photoapp_dish.jpg.
        File copy = new File(cameraFolder, "photoapp_dish.jpg");
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copy.toPath()));
        // The latest broadcast is the media scan of the copy.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(copy), scan.getData());
        assertEquals(1, pageGot.size());
        // The page gets exactly one URI, the images table URI plus a row id, and the inserted
        // row's _data column holds the copy's path.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.removeId(pageGot.get(0)[0]));
        assertEquals(copy.getAbsolutePath(), shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void aLargeCapturedPhotoWaitsForTheCameraPermissionAndIsCompressed() throws Exception {
        tap(chooseFile(), R.id.btnTake);
        // Without the camera permission the chooser asks first, and the capture starts only after
        // the grant.
        assertEquals(REQUEST_PERMISSIONS, nextForResult().getAction());
        Host.answerPermissions(activity, true);
        Intent capture = nextForResult();
        // The provider URI's last segment is the file's name inside the external cache dir.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the photo into the file behind the provider's URI
        writeImage(Files.newOutputStream(new File(activity.getExternalCacheDir(), output.getLastPathSegment()).toPath()), 3000, 1500);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();

        File[] copies = cameraFolder.listFiles((dir, name) -> name.startsWith("photoapp_compress_"));
        assertEquals(1, copies.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copies[0].getPath(), bounds);
        // The 3000 by 1500 capture comes back as 2312 by 1156, which keeps its 2:1 ratio (2312 /
        // 1156 = 2).
        assertEquals(2312, bounds.outWidth);
        assertEquals(1156, bounds.outHeight);
        assertEquals(1, pageGot.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.removeId(pageGot.get(0)[0]));
    }

    @Test
    public void cancelTheSpaceADeniedPermissionAndACanceledPickGiveThePageNull() throws Exception {
        // Cancel, a tap on the space view, a denied camera request and a canceled pick each give
        // the page null, four answers in all.
        tap(chooseFile(), R.id.btnCancel);
        tap(chooseFile(), R.id.space);
        tap(chooseFile(), R.id.btnTake);
        assertEquals(REQUEST_PERMISSIONS, nextForResult().getAction());
        Host.answerPermissions(activity, false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Granting what that request listed lets the select below reach the picker with no new
        // request.
        Host.answerPermissions(activity, true);
        tap(chooseFile(), R.id.btnSelect);
        shadowOf(activity).receiveResult(nextForResult(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(4, pageGot.size());
        for (Uri[] got : pageGot) {
            assertNull(got);
        }
    }
}

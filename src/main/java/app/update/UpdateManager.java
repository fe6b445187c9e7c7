/*
 * Downloads a newer APK with the system DownloadManager and starts the installer once it is
 * present. When storage permission is missing, startDownload opens the APK URL in another app;
 * otherwise it enqueues the download and records its id and target file in the UpdatePreferences
 * store. The caller must register the receiver returned by getDownloadReceiver. When a broadcast
 * carries the recorded id and the recorded file exists, the receiver keeps that file in
 * downloadedFile and calls installApk, which reads the same field.
 */
package app.update;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ralvelix.app.base.ThisApp;
import com.ralvelix.app.store.checkupdate.CheckVersion;

import java.io.File;

import com.fjhrt.hulanxiangcun.R;
import androidx.core.content.ContextCompat;
import timber.log.Timber;

/**
 * app更新的管理类
 */
public class UpdateManager {

    /**
     * Set only by the receiver from the stored localFile path and read by installApk; it stays
     * null until a matching download is found with its file present, and is reset to null when
     * that file is missing.
     */
    private File downloadedFile = null;

    /**
     * 更新下载，下载完成，进行安装
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields -1, which the next check rejects.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Timber.d("UpdateManage onReceive " + id);
            if (id < 0) {
                return;
            }

            SharedPreferences sharedPreferences = context.getSharedPreferences("UpdatePreferences", Context.MODE_PRIVATE);
            long storeDownloadId = sharedPreferences.getLong("downloadId", -1);
            // Only the download that startDownload enqueued last is handled; for example, a stored
            // id of 42 and a broadcast id of 43 end here without installing.
            if (storeDownloadId != id) {
                Timber.d("UpdateManage onReceive unequal downloadId=" + id + " storedDownloadId=" + storeDownloadId);
                return;
            }

            DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
            DownloadManager downloadManager = (DownloadManager) ThisApp.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);

            Cursor cursor = downloadManager.query(query);
            // A null or empty cursor means the download record is gone, so nothing is installed.
            if (cursor != null && cursor.moveToFirst()) {
                Timber.d("UpdateManage onReceive localUriString=" + cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        + " storedLocalUri=" + sharedPreferences.getString("localUri", ""));
                // The path comes from the preferences rather than from the cursor; the cursor's
                // local URI is only logged.
                String localFilePath = sharedPreferences.getString("localFile", "");
                downloadedFile = new File(localFilePath);
                if (downloadedFile.exists()) {
                    installApk(context);
                } else {
                    // When the file is gone the download entry is removed too, and the field is
                    // cleared so installApk cannot act on a stale path.
                    downloadManager.remove(id);
                    Timber.e("update file not exists %s", downloadedFile.getPath());
                    downloadedFile = null;
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
    };

    /**
     * 开始下载，没有存储权限时使用浏览器下载
     */
    public static void startDownload(Activity activity, CheckVersion checkVersion) {
        // On Android 6.0 and above without write permission the public Downloads folder is not
        // used; the URL is handed to whatever app handles ACTION_VIEW, such as a browser, and no
        // download id is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //使用浏览器更新
            Intent intent = new Intent();
            intent.setData(Uri.parse(checkVersion.getApkUrl()));
            intent.setAction(Intent.ACTION_VIEW);
            activity.startActivity(intent);
        } else {
            // The name joins a fixed prefix with the version, e.g. version 2.1 gives
            // assuredfoodstuff2.1.apk; it must match the destination set below because the
            // receiver finds the file by this path.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "assuredfoodstuff" + checkVersion.getVersion() + ".apk");
            if (file.exists()) {
                // An old file with the same name is deleted so the receiver's exists check can
                // only pass for the new download.
                file.delete();
            }

            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

            SharedPreferences sharedPreferences = activity.getSharedPreferences("UpdatePreferences", Context.MODE_PRIVATE);
            long lastDownloadId = sharedPreferences.getLong("downloadId", -1);
            //移除上次的下载
            if (lastDownloadId > 0) {
                Timber.d("UpdateManage remove lastDownloadId=" + lastDownloadId);
                // Cancelling the previous download keeps a single update download alive, matching
                // the single id the receiver accepts.
                downloadManager.remove(lastDownloadId);
            }

            Uri uri = Uri.parse(checkVersion.getApkUrl());
            Timber.d("getDownloadUrl %s", checkVersion.getApkUrl());
            DownloadManager.Request request = new DownloadManager.Request(uri);

            //下载在移动流量和WIFI下都可用
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // 漫游时可用
            request.setAllowedOverRoaming(true);
            // 设置安装包的mimetype
            request.setMimeType("application/vnd.android.package-archive");
            //在通知栏显示标题
            request.setTitle(activity.getResources().getString(R.string.app_name));
            // The version string is shown as the notification text under the app name.
            request.setDescription(checkVersion.getVersion());

            request.setVisibleInDownloadsUi(true);
            // 下载中和下载完成后都在通知栏显示
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "assuredfoodstuff" + checkVersion.getVersion() + ".apk");

            // enqueue returns at once with the id that the receiver later compares against, so the
            // id is saved right after.
            final long downloadId = downloadManager.enqueue(request);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("downloadId", downloadId);
            editor.putString("uri", uri.toString());
            editor.putString("localUri", Uri.fromFile(file).toString());
            editor.putString("localFile", file.getPath());
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so a later read in the same process sees the new values.
            editor.apply();
            Toast.makeText(activity, activity.getResources().getString(R.string.updateStartDownload), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The caller registers and unregisters this receiver; the instance shares downloadedFile with
     * installApk.
     */
    public BroadcastReceiver getDownloadReceiver() {
        return downloadReceiver;
    }

    @SuppressLint("SetWorldReadable")
    public void installApk(Context context) {
        // Does nothing until the receiver has set downloadedFile to an existing file.
        if (downloadedFile != null && downloadedFile.exists()) {
            // 8.0以上需要先允许安装未知来源应用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                ((Activity) context).startActivityForResult(intent, 2216);
                return;
            }

            downloadedFile.setReadable(true, false);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer start from a non-Activity context, such as the
            // receiver's.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                // From Android 7.0 a file URI passed to another app throws
                // FileUriExposedException, so a content URI from the FileProvider with this
                // authority is used and read access is granted to the installer.
                Uri contentUri = FileProvider.getUriForFile(context, "com.fjhrt.hulanxiangcun.fileprovider", downloadedFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(downloadedFile), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        }
    }
}

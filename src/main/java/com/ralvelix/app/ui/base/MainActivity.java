/*
 * Main screen that hosts a web view fragment as the center root and routes system callbacks to it.
 * onCreate binds views and shows the bundled home page; on launches after the first start, it also
 * schedules an update check and asks for location permission. onResume subscribes to CheckVersion
 * events to show the update dialog, and registers the download and connectivity receivers that
 * onPause unregisters. Back presses let a pending fragment act first, then pop the center stack,
 * and finally need a second press within two seconds to finish. onActivityResult handles an
 * install request, a Tencent SDK callback and a payment result.
 */
package com.ralvelix.app.ui.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.fragment.app.FragmentManager;

import com.fjhrt.hulanxiangcun.R;
import com.ralvelix.app.base.ThisApp;
import com.ralvelix.app.store.checkupdate.CheckVersion;
import com.ralvelix.app.ui.start.TopFragment;
import com.ralvelix.app.ui.web.WebViewFragment;
import com.tencent.bugly.Bugly;
import com.tencent.tauth.Tencent;

import app.net.RequestType;
import app.net.ValueHolder;
import app.ui.fragment.BaseFragment;
import app.update.UpdateCheckTask;
import app.update.UpdateManager;
import app.update2.UpdateDialogHelper;
import app.util.AppInfo;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import timber.log.Timber;

public class MainActivity extends BaseActivity {

    /**
     * Request code for the location permission request made in onCreate, matched in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE_ALL = 666;
    @BindView(R.id.layoutContainer)
    public FrameLayout layoutContainer;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    public long lastBackPressTime;
    public UpdateManager downloadHelper;
    public boolean isResumed;
    public BroadcastReceiver networkReceiver;
    /**
     * Set just before each receiver registration, so the first connectivity broadcast afterwards
     * is ignored and only later ones can reload the page.
     */
    public boolean skipNextNetworkChange;
    public WebViewFragment webViewFragment;

    public final void showHome() {

        // Loads the bundled home page as the new center root, which clears any previous center
        // stack. The fragment is also kept in webViewFragment.
        Bundle args = new Bundle();
        args.putString("url", "file:///android_asset/home/app.html");
        args.putBoolean("home", true);

        webViewFragment = new WebViewFragment();
        setCenterRootFragment(webViewFragment, args);
    }

    /**
     * 退出
     */
    public void exitApp() {
        // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms (1500
        // apart) finishes the activity, while one at 12500 ms (2500 apart) shows the toast again
        // and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showToast(getString(R.string.exitToast));
        } else {
            finish();
        }
    }

    @Override
    public void goBack() {
        // Reached from popCenterFragment when only the root entry remains, so Back on the home
        // page goes through the two-press exit.
        Timber.d("MainActivity goBack");

        exitApp();
    }

    /**
     * True only when something sits above the root entry.
     */
    public boolean hasAddFragmentStack() {
        FragmentManager fm = getSupportFragmentManager();
        int index = fm.getBackStackEntryCount();
        if (index > 1) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2216 && resultCode == RESULT_OK) {
            downloadHelper.installApk(this);
        }
        // The result goes to the Tencent SDK with the uiListener of the top fragment, but only
        // when that fragment is a WebViewFragment; otherwise it is dropped.
        if (requestCode == 11101) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                String tag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if (fragment instanceof WebViewFragment) {
                    WebViewFragment baseFragment = (WebViewFragment) fragment;
                    Tencent.onActivityResultData(requestCode, resultCode, data, baseFragment.uiListener);
                }
            }

        }

        if (requestCode == 10) {
            // A payment result without an Intent ends here and leaves pendingResult unchanged.
            if (data == null) {
                return;
            }
            String msg = "";
            /*
             * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
             */
            String backMsg = "";
            // 支付成功，获取后台订单返回的数据
            if (data.getExtras().getString("pay_result").equalsIgnoreCase("success")) {
                // On success, backMsg reflects verifySign only when result_data is present and
                // parses. Without it, or on a JSONException, backMsg stays empty while msg still
                // reports success.
                if (data.hasExtra("result_data")) {
                    String result = data.getExtras().getString(
                            "result_data");
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String sign = resultJson.getString("sign");
                        String dataOrg = resultJson.getString("data");
                        boolean ret = verifySign(dataOrg, sign, "01");
                        backMsg = "success";
                        if (!ret) {
                            backMsg = "fail";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                msg = "支付成功！";
            } else if (data.getExtras().getString("pay_result").equalsIgnoreCase("fail")) {
                msg = "支付失败！";
                backMsg = "fail";
            } else if (data.getExtras().getString("pay_result").equalsIgnoreCase("cancel")) {
                msg = "用户取消了支付";
                backMsg = "cancel";
            }
            Timber.e("============================== {\"backMsg\" :  \"" + backMsg + "\", \"msg\" : \"" + msg + "\"}");

            // Stored in a static field for WebViewFragment to pick up. For a cancelled payment it
            // carries backMsg "cancel" and the cancel message; an unrecognised pay_result leaves
            // both values empty.
            WebViewFragment.pendingResult = "{\"backMsg\" :  \"" + backMsg + "\", \"msg\" : \"" + msg + "\"}";

        }
    }

    // The signature is not checked on the client; every result is accepted.
    public final boolean verifySign(String data, String sign, String mode) {
        return true;
    }

    @Override
    public void onBackPressed() {
        Timber.d("MainActivity onBackPressed");
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // Looks at the fragment on top of the back stack, using the entry name as its tag.
        if (backStackEntryCount > 0) {
            String tag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);

            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                // A fragment with pending work takes the press and runs it instead of being
                // popped.
                if (baseFragment.isPending()) {
                    baseFragment.runPendingRunnable();
                    return;
                }
            }
            // With one entry, popCenterFragment calls goBack, which leads to exitApp.
            popCenterFragment();
        } else {
            exitApp();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Must follow setContentView, since the binding looks up layoutContainer in the inflated
        // layout.
        ButterKnife.bind(this);

        getWindow().setBackgroundDrawable(null);


        // Must come before showHome, whose root transaction targets this container.
        setCenterFragmentId(R.id.layoutContainer);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        showHome();


        isResumed = false;
        skipNextNetworkChange = true;

        downloadHelper = new UpdateManager();
        processIntentData(true);

        TopFragment.showIfFirstStart(this);

        // APP_FIRST_START defaults to true, so on a fresh install neither the delayed update check
        // nor the permission request runs. They run on launches where the flag reads false.
        if (!ThisApp.getSp().getBoolean("APP_FIRST_START", true)) {
            // Posting on the container starts the update check 2000 ms later, after the home page
            // has been set up.
            layoutContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UpdateCheckTask.startCheck();
                }
            }, 2000);

            // Runtime permission requests apply from API 23 (M); older versions skip this step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_ALL);
                }
            }
        }

        // Created once here, but registered in onResume and unregistered in onPause. When a
        // broadcast arrives and the network is available, it reloads the top fragment if that
        // fragment is a WebViewFragment.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (skipNextNetworkChange) {
                    skipNextNetworkChange = false;
                    return;
                }
                if (AppInfo.isNetworkAvailable(context)) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    int backStackEntryCount = fragmentManager.getBackStackEntryCount();
                    if (backStackEntryCount > 0) {
                        String tag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
                        Fragment fragment = fragmentManager.findFragmentByTag(tag);
                        if (fragment instanceof WebViewFragment) {
                            WebViewFragment baseFragment = (WebViewFragment) fragment;
                            baseFragment.reloadPage();
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so processIntentData, which reads getIntent, sees the new intent
        // rather than the launching one.
        setIntent(intent);
        processIntentData(false);

    }

    @Override
    public void onPause() {
        isResumed = false;
        // Both receivers are registered in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay paired.
        unregisterReceiver(downloadHelper.getDownloadReceiver());
        unregisterReceiver(networkReceiver);
        // The superclass pause then ends the CheckVersion subscription made in onResume.
        super.onPause();
    }

    @Override
    public void onPopBack(Object data) {
        Timber.d("MainActivity onPopBack");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_ALL: {
                // For the location request, neither a denial nor a full grant triggers further
                // action; other request codes go to the superclass.
                if (grantResults.length > 0) {
                    for (int granResult : grantResults) {
                        if (granResult != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Subscribed again on every resume because BaseActivity's onPause unregisters it. A null
        // value is ignored; otherwise the update dialog shows over this activity.
        setRxBus(RequestType.CheckVersion.name(), new Consumer<ValueHolder<CheckVersion>>() {
            @Override
            public void accept(ValueHolder<CheckVersion> checkVersionValueHolder) throws Exception {
                if (checkVersionValueHolder.getValue() == null) {
                    return;
                }

                UpdateDialogHelper.showUpdateDialog(MainActivity.this, checkVersionValueHolder.getValue());
            }
        });

        // 注册广播，用于监听apk下载状态
        registerReceiver(downloadHelper.getDownloadReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Set before registering, so the first connectivity broadcast after registration does not
        // reload the page.
        skipNextNetworkChange = true;
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called with start true from onCreate and false from onNewIntent. It logs the intent data and
     * back-stack depth, and reads the data path when the intent has a Uri.
     */
    public final void processIntentData(boolean start) {
        Timber.d("processIntentData start=%b intentData=%s BackStackEntryCount=%d", start, getIntent().getDataString(), getSupportFragmentManager().getBackStackEntryCount());

        String path = null;
        if (getIntent().getData() != null) {
            path = getIntent().getData().getPath();
        }
    }

}

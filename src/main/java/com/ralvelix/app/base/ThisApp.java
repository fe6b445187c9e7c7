/*
 * Application subclass that, in onCreate, publishes the application context and a private
 * SharedPreferences file named "hrt" through static fields, then plants a Timber tree. That tree
 * drops verbose and debug messages and writes the rest to Logcat through Logger. For errors and
 * warnings that carry a throwable, it also logs the stack trace. The static getters return null
 * until onCreate has run.
 */
package com.ralvelix.app.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import timber.log.Timber;

public class ThisApp extends Application {
    /**
     * Set in onCreate and null before then, so code that runs earlier, such as attachBaseContext,
     * must not read it.
     */
    public static Context appContext;
    public static SharedPreferences sharedPreferences;

    public static class LogTree extends Timber.Tree {

        @Override
        public void log(int level, String tag, String message, Throwable throwable) {
            // Verbose and debug calls stop here, so Timber.d lines elsewhere produce no output
            // through this tree.
            if (level == Log.VERBOSE || level == Log.DEBUG) {
                return;
            }
            Logger.log(level, tag, message);
            // Messages without a throwable end after the plain line. Throwables at other levels,
            // such as INFO, are never printed because neither branch below matches them.
            if (throwable == null) {
                return;
            }
            if (level == Log.ERROR) {
                Logger.logError(throwable);
            } else if (level == Log.WARN) {
                Logger.logWarning(throwable);
            }
        }

    }

    public static final class Logger {
        public static void log(int level, String tag, String message) {
            // A null tag falls back to "ThisApp".
            Log.println(level, tag == null ? "ThisApp" : tag, message);
        }

        public static void logError(Throwable throwable) {
            Log.e("ThisApp", Log.getStackTraceString(throwable));
        }

        public static void logWarning(Throwable throwable) {
            Log.w("ThisApp", throwable);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Finds the current process name by matching this process's pid against the running-process
     * list. Returns null when no entry matches.
     */
    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }

        }
        return null;
    }

    public static SharedPreferences getSp() {
        return sharedPreferences;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        sharedPreferences = appContext.getSharedPreferences("hrt", MODE_PRIVATE);

        Timber.plant(new LogTree());

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}

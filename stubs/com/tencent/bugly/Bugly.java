/*
 * Stand-in for the Bugly SDK (com.tencent.bugly): crash reporting and upgrade service, not rebuilt.
 * The real SDK reports to its servers and ends the JVM on any uncaught exception; this one does nothing.
 */
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    public static void init(Context context, String appId, boolean isDebug) {
    }
}

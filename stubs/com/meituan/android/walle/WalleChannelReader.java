/*
 * Stand-in for Walle's channel reader (com.meituan.android.walle): the channel is written into a signed
 * APK's signing block, which no run here has, so it finds none.
 */
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {

    public static String getChannel(Context context) {
        return null;
    }
}

/*
 * Stand-in for the UnionPay payment plugin (com.unionpay.UPPayAssistEx): a billing service, not rebuilt.
 * It finds the wallet app through PackageManager and starts it for result 10; only the wallet's own
 * answer (pay_result and result_data in the result intent) can report a payment.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class UPPayAssistEx {

    public static final String WALLET_PACKAGE = "com.unionpay";
    public static final int REQUEST_CODE = 10;

    public static boolean checkWalletInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(WALLET_PACKAGE);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}

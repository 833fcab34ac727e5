// Stand-in for the UnionPay SDK's UPPayAssistEx: no SE pay on this phone; a payment opens UPPayActivity, which answers unpaid.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
    public static void getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
        callback.onError(null, null, "01", "no SE pay on this phone");
    }

    public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        startSEPay(context, spId, sysProvider, tn, mode, null);
    }

    public static void startSEPay(Context context, String spId, String sysProvider, String tn, String mode, String seType) {
        Intent intent = new Intent(context, UPPayActivity.class).putExtra("seType", seType);
        ((Activity) context).startActivityForResult(intent, 10);
    }
}

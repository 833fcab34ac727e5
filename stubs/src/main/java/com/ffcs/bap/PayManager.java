// Stand-in for the ffcs BAP pay SDK's PayManager: init answers 48 (ready), every payment answers 98 (cancelled, unpaid).
package com.ffcs.bap;

import android.app.Activity;
import android.os.Handler;

public class PayManager {
    private static final PayManager INSTANCE = new PayManager();

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public void enableLog(boolean enable) {
    }

    public void paymentInit(Activity activity, String appKey, String appSecret, Handler handler) {
        handler.sendEmptyMessage(48);
    }

    public void paymentStart(Activity activity, String payCode, String subject, int a, int b, Handler handler) {
        handler.sendEmptyMessage(98);
    }
}

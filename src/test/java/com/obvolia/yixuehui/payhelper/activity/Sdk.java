package com.obvolia.yixuehui.payhelper.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.ffcs.bap.PayManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unionpay.UPPayActivity;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

/** Test glue: hands the UnionPay plugin's answer back as Android does; plays a WeChat and a BAP SDK that the stand-ins are not. */
final class Sdk {
    static Intent unionPay(Activity caller) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        Activity plugin = Robolectric.buildActivity(UPPayActivity.class, request).setup().get();
        shadowOf(caller).receiveResult(request, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        return request;
    }

    /** A phone with a WeChat that can pay (the real opensdk finds none here); it does nothing else. */
    static IWXAPI weChatInstalled() {
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("isWXAppInstalled") ? (Object) true
                        : method.getName().equals("getWXAppSupportAPI") ? (Object) 570425345 : null);
    }

    /** The BAP SDK answering every payment with the code in answer (the stand-in answers 98, cancelled); counts them. */
    @Implements(PayManager.class)
    public static class Bap {
        static int answer;
        static int starts;

        @Implementation
        protected void paymentStart(Activity activity, String payCode, String subject, int a, int b, Handler handler) {
            starts++;
            handler.sendEmptyMessage(answer);
        }
    }
}

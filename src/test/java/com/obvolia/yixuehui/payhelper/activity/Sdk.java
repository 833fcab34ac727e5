package com.obvolia.yixuehui.payhelper.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.UPPayActivity;

import org.robolectric.Robolectric;

/** Test glue: hands the UnionPay plugin's answer back as Android does. */
final class Sdk {
    static Intent unionPay(Activity caller) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        Activity plugin = Robolectric.buildActivity(UPPayActivity.class, request).setup().get();
        shadowOf(caller).receiveResult(request, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        return request;
    }
}

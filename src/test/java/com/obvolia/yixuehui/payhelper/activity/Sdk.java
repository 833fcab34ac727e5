package com.obvolia.yixuehui.payhelper.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unionpay.UPPayActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Test glue: waits for the SDKs' threads, and hands the UnionPay plugin's answer back as Android does. */
final class Sdk {
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // lets Picasso's delayed batches run
        }
    }

    static Intent unionPay(Activity caller) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        Activity plugin = Robolectric.buildActivity(UPPayActivity.class, request).setup().get();
        shadowOf(caller).receiveResult(request, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        return request;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}

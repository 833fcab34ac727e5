package com.cyvevio.smallfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevio.smallfish.activity.start.AdsActivity_;
import com.cyvevio.smallfish.activity.start.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static Dialog agreement() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_dialog_message) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void firstStartAsksForTheAgreementThenOpensTheAd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final StartActivity_ start = Robolectric.buildActivity(StartActivity_.class).setup().get();
        final ImageView splash = start.findViewById(R.id.iv_image);
        waitUntil(() -> agreement() != null && splash.getDrawable() != null);

        Dialog dialog = agreement();
        TextView message = dialog.findViewById(R.id.tv_dialog_message);
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(message);
            Intent browser = shadowOf(start).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
        }

        dialog.findViewById(R.id.btn_agree).performClick();
        assertTrue(app.getSharedPreferences("first_start", 0).getBoolean("has_shown", false));
        waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(AdsActivity_.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}

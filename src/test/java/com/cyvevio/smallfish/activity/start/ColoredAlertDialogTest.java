/*
 * Checks that one ColoredAlertDialog can be shown, dismissed and shown again. Each time it must
 * still carry the neutral button text, and the custom view must sit inside the shown dialog's
 * window.
 */
package com.cyvevio.smallfish.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColoredAlertDialogTest {

    @Test
    public void showsTheNeutralButtonAndItsViewEachTime() {
        // The dialog needs a real activity context, so a StartActivity_ is created first, without
        // being started or resumed.
        Activity activity = Robolectric.buildActivity(StartActivity_.class).create().get();
        ColoredAlertDialog dialog = new ColoredAlertDialog(activity);
        TextView view = new TextView(activity);
        dialog.setCustomView(view);
        dialog.setNeutralButton("稍后", null);
        // Two rounds make the second show, after a dismiss, prove that the button and the custom
        // view are attached again to whatever AlertDialog that show produces.
        for (int shown = 0; shown < 2; shown++) {
            dialog.show();
            AlertDialog built = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("稍后", built.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
            // The view's root being the shown window's decor view shows the custom view was placed
            // in this dialog and not left in an earlier one.
            assertSame(built.getWindow().getDecorView(), view.getRootView());
            dialog.dismiss();
        }
    }
}

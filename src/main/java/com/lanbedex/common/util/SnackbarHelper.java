/*
 * Builder for one snackbar. Builder takes the context and setAction optionally adds a button.
 * showSnackbar then finds the Activity behind the context and shows the message over its content
 * view.
 */
package com.lanbedex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Shows a snackbar at the bottom of the activity that the context belongs to.
 */
public class SnackbarHelper {

    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;

    private final Context context;
    private int actionRes;
    private View.OnClickListener actionListener;

    private SnackbarHelper(Context context) {
        this.context = context;
    }

    public static SnackbarHelper Builder(Context context) {
        return new SnackbarHelper(context);
    }

    public SnackbarHelper setAction(@StringRes int resId, View.OnClickListener listener) {
        this.actionRes = resId;
        this.actionListener = listener;
        return this;
    }

    public void showSnackbar(@StringRes int resId, int duration) {
        Context c = context;
        // Unwraps context wrappers, such as a theme wrapper around an activity, until an Activity
        // is found.
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        // The context must lead to an Activity; an application context does not, and the cast
        // fails.
        View parent = ((Activity) c).findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(parent, resId, duration);
        // No button is added unless setAction gave a listener.
        if (actionListener != null) {
            snackbar.setAction(actionRes, actionListener);
        }
        snackbar.show();
    }
}

/*
 * Shows short toasts; every getInstance call builds a new helper.
 */
package com.lanbedex.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    private final Context context;

    private ToastHelper(Context context) {
        // Keeps the application context, so a helper does not hold an activity.
        this.context = context.getApplicationContext();
    }

    public static ToastHelper getInstance(Context context) {
        return new ToastHelper(context);
    }

    public void showToast(int resId) {
        showToast(context.getString(resId));
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

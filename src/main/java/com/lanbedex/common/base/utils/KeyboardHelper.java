/*
 * Hides the soft keyboard of the given activity's window.
 */
package com.lanbedex.common.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {

    private final Activity activity;

    private KeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    public static KeyboardHelper init(Activity activity) {
        return new KeyboardHelper(activity);
    }

    public void hideKeyboard() {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token still identifies the window to
            // hide from.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

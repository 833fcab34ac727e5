package com.lanbedex.common.base.utils.NextInputsExtend;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.github.lanvetix.inputs.Input;

/**
 * Finds the activity's fields as inputs; each is read when the check runs.
 */
public class InputsAccessExtend {

    protected final Activity activity;

    public InputsAccessExtend(Activity activity) {
        this.activity = activity;
    }

    protected <T extends View> T findView(int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    public Input findEditText(int id) {
        final EditText editText = findView(id);
        return () -> editText.getText().toString();
    }
}

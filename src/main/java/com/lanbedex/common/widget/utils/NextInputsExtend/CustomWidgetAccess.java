package com.lanbedex.common.widget.utils.NextInputsExtend;

import android.app.Activity;

import com.github.lanvetix.inputs.Input;
import com.lanbedex.common.base.utils.NextInputsExtend.InputsAccessExtend;
import com.lanbedex.common.widget.view.VerificationCodeView;

/**
 * Adds the library's own widgets to the inputs that can be checked.
 */
public class CustomWidgetAccess extends InputsAccessExtend {

    public CustomWidgetAccess(Activity activity) {
        super(activity);
    }

    public Input findVerificationCodeView(int id) {
        final VerificationCodeView view = findView(id);
        return view::getText;
    }
}

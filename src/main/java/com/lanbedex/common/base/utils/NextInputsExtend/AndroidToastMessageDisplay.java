/*
 * Shows a failed field's message as a short toast on the application's context, whatever the input
 * was; the input itself is not read.
 */
package com.lanbedex.common.base.utils.NextInputsExtend;

import com.github.lanvetix.inputs.Input;
import com.github.lanvetix.inputs.MessageDisplay;
import com.lanbedex.common.base.application.BaseApplication;
import com.lanbedex.common.util.ToastHelper;

/**
 * Shows a failed check's message as a toast.
 */
public class AndroidToastMessageDisplay implements MessageDisplay {

    @Override
    public void show(Input input, String message) {
        ToastHelper.getInstance(BaseApplication.getInstance()).showToast(message);
    }
}

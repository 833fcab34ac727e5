/*
 * A Dialog subclass whose show() does not call super: it inflates an input layout into a new
 * AlertDialog and shows that instead. Clicks on the two text views are passed to listeners set
 * beforehand, along with that AlertDialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, so callers close
 * the window through the DialogInterface they receive. getText reads the field assigned in show,
 * so it is only usable after show.
 */
package com.cyvevio.smallfish.fragment.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvevio.smallfish.R;

public class ExchangeInputDialog extends Dialog {
    private Context mContext;
    /**
     * The AlertDialog actually on screen; both click handlers pass it to the listeners.
     */
    private Dialog dialog;
    private TextView tv_positive;
    private TextView tv_negative;
    private EditText et_text;

    /**
     * Either listener may stay null, and the matching click is then ignored.
     */
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;

    public ExchangeInputDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void show() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.dialog_home_exchange_input, null);
        tv_positive = dialogView.findViewById(R.id.tv_positive);
        tv_negative = dialogView.findViewById(R.id.tv_negative);
        et_text = dialogView.findViewById(R.id.et_text);
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        // Create the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        // Assigned before the dialog is shown, so a click always hands the listener a non-null
        // dialog.
        dialog = builder.create();

        dialog.show();
    }

    /**
     * Only valid after show(), which assigns et_text; the text is returned as typed, with no
     * trimming.
     */
    public String getText() {
        return et_text.getText().toString();
    }

    /**
     * May be set before or after show, because the click handler reads the field when the click
     * happens.
     */
    public void setPositiveButtonListener(DialogInterface.OnClickListener listener) {
        this.mPositiveButtonListener = listener;
    }

    public void setNegativeButtonListener(DialogInterface.OnClickListener listener) {
        this.mNegativeButtonListener = listener;
    }
}

/*
 * A confirmation Dialog subclass: show() does not call super but builds and shows a separate
 * AlertDialog from the exchange-over layout. Its two text views call listeners set earlier,
 * passing that AlertDialog and the positive or negative button constant, so callers dismiss
 * through the interface they receive. Nothing happens on a click whose listener is null.
 */
package com.cyvevio.smallfish.fragment.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvevio.smallfish.R;

public class ExchangeOverDialog extends Dialog {
    private Context mContext;
    /**
     * Set in each show(); the listeners receive this dialog rather than this instance.
     */
    private Dialog dialog;
    private TextView tv_positive;
    private TextView tv_negative;

    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;

    public ExchangeOverDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void show() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.dialog_home_exchange_over, null);
        tv_positive = dialogView.findViewById(R.id.tv_positive);
        tv_negative = dialogView.findViewById(R.id.tv_negative);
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
        // Created before show, so a click can never pass a null dialog.
        dialog = builder.create();

        dialog.show();
    }

    /**
     * Read when the click happens, so setting a listener after show still takes effect.
     */
    public void setPositiveButtonListener(DialogInterface.OnClickListener listener) {
        this.mPositiveButtonListener = listener;
    }

    public void setNegativeButtonListener(DialogInterface.OnClickListener listener) {
        this.mNegativeButtonListener = listener;
    }
}

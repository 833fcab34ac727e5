/*
 * Dialog wrapper whose setters only record the title, message or custom view, three buttons,
 * cancelability and a cancel listener; nothing appears until show. Each show builds a new
 * AlertDialog with the Colored_Dialog_Alert style and a freshly inflated title view, keeps it in
 * dialog and displays it. dismiss closes that inner dialog, so show must have been called first.
 * None of these methods display the outer dialog itself.
 */
package com.cyvevio.smallfish.activity.start;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DialogTitle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvevio.smallfish.R;

/**
 * 支持自定义颜色的AlertDialog
 */
public class ColoredAlertDialog extends AlertDialog {
    // view
    private View customView;

    // text
    private CharSequence mNegativeButtonText;
    private CharSequence mPositiveButtonText;
    private CharSequence mNeutralButtonText;
    private CharSequence mTitle;
    private CharSequence mMessage;

    private Context mContext;
    private boolean mCancelable = true;
    private DialogInterface.OnCancelListener onCancelListener;

    private DialogInterface.OnClickListener mNegativeButtonListener;
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNeutralButtonListener;
    /**
     * Inner dialog from the latest show; each call to show replaces it.
     */
    private AlertDialog dialog;

    private DialogTitle dialogTitle;

    public ColoredAlertDialog(Context context) {
        super(context);
        mContext = context;

        View titleView = LayoutInflater.from(context).inflate(R.layout.colored_dialog_title, null);
        dialogTitle = titleView.findViewById(R.id.alertTitle);
    }

    /**
     * Only stores the text and listener, which the next show passes to the builder, and returns
     * this so calls can chain.
     */
    public ColoredAlertDialog setNegativeButton(CharSequence button, DialogInterface.OnClickListener listener) {
        mNegativeButtonText = button;
        mNegativeButtonListener = listener;
        return this;
    }

    public ColoredAlertDialog setPositiveButton(CharSequence button, DialogInterface.OnClickListener listener) {
        mPositiveButtonText = button;
        mPositiveButtonListener = listener;
        return this;
    }

    public ColoredAlertDialog setNeutralButton(CharSequence button, DialogInterface.OnClickListener listener) {
        mNeutralButtonText = button;
        mNeutralButtonListener = listener;
        return this;
    }

    /**
     * Stores the title instead of applying it to this dialog; show writes it into the custom title
     * view.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    @Override
    public void setMessage(CharSequence msg) {
        mMessage = msg;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        onCancelListener = cancelListener;
    }

    @Override
    public void show() {
        // A new title view is inflated on every show, so each builder gets a view that has no
        // parent.
        View titleView = LayoutInflater.from(mContext).inflate(R.layout.colored_dialog_title, null);
        DialogTitle dialogTitle = titleView.findViewById(R.id.alertTitle);
        dialogTitle.setText(mTitle);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.Colored_Dialog_Alert);
        // Message and custom view exclude each other: when a custom view is set, mMessage is not
        // used.
        if (customView == null)
            builder.setMessage(mMessage);
        else {
            // A view shown before still sits in the earlier dialog.
            if (customView.getParent() != null)
                ((ViewGroup) customView.getParent()).removeView(customView);
            builder.setView(customView);
        }
        builder.setNegativeButton(mNegativeButtonText, mNegativeButtonListener);
        builder.setPositiveButton(mPositiveButtonText, mPositiveButtonListener);
        builder.setNeutralButton(mNeutralButtonText, mNeutralButtonListener);
        builder.setCustomTitle(titleView);
        // Cancelability and the cancel listener are applied to the inner dialog, which is the one
        // the user sees.
        builder.setCancelable(mCancelable);
        builder.setOnCancelListener(onCancelListener);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}

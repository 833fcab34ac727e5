/*
 * Builds its row in code. A tap on the button calls the listener's onClick if one is set, then
 * disables the button for 60 seconds while it shows the seconds left.
 */
package com.lanbedex.common.widget.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A code field with its "send code" button. A tap asks the host to send a code and locks the
 * button for a minute.
 */
public class VerificationCodeView extends LinearLayout {

    public interface OnResultListener {
        void onError(int what);

        void onClick();
    }

    private final EditText codeText;
    private final Button sendButton;
    private OnResultListener onResultListener;

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        codeText = new EditText(context);
        codeText.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeText.setHint("验证码");
        // Zero width with weight 1 lets the field take all the width the button leaves.
        addView(codeText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText("获取验证码");
        // The countdown starts even when no listener is set, so every tap locks the button.
        sendButton.setOnClickListener(v -> {
            if (onResultListener != null) {
                onResultListener.onClick();
            }
            startCountDown();
        });
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void startCountDown() {
        sendButton.setEnabled(false);
        // Runs 60000 ms in 1000 ms ticks, and each tick shows millisUntilFinished / 1000 (59400 ms
        // shows 59). onFinish re-enables the button and restores its label.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendButton.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                sendButton.setEnabled(true);
                sendButton.setText("获取验证码");
            }
        }.start();
    }

    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    /**
     * Returns whatever is typed, or an empty string when the field is blank.
     */
    public String getText() {
        return codeText.getText().toString();
    }
}

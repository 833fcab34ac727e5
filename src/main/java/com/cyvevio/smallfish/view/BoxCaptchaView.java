/*
 * Shows the typed code as six boxes drawn by onDraw instead of the usual text field. The
 * constructor limits input to six digits and hides the field's own text, cursor and background.
 * Each edit then triggers the watcher, which passes the whole current text to the listener.
 */
package com.cyvevio.smallfish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Six-box code input. The typed digits are drawn one a box, and every change is reported to the
 * listener.
 */
public class BoxCaptchaView extends AppCompatEditText {

    private static final int BOX_COUNT = 6;

    public interface InputChangedListener {
        void inputChanged(String input);
    }

    private InputChangedListener listener;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BoxCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The number keyboard and the six-character filter keep the text to at most six digits, so
        // at most one digit falls in each box.
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(BOX_COUNT)});
        setCursorVisible(false);
        // The text is made transparent because onDraw draws each digit itself; onDraw does not
        // call super.onDraw, so only the boxes and digits appear.
        setTextColor(Color.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        boxPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // The listener gets the full text after every change, also after a deletion or
                    // a setText call, so an empty string is possible.
                    listener.inputChanged(s.toString());
                }
            }
        });
    }

    public void setOnInputChangedListener(InputChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = 8 * getResources().getDisplayMetrics().density;
        // The box side is the smaller of the width share and the height minus the stroke; for
        // example, width 600, height 100 and density 2 give a gap of 16 and a stroke of 4, so size
        // = min((600 - 80) / 6, 96) ≈ 86.7.
        float size = Math.min((getWidth() - gap * (BOX_COUNT - 1)) / BOX_COUNT, getHeight() - boxPaint.getStrokeWidth());
        // This centres the row horizontally; in the same example, left = (600 - 520 - 80) / 2 = 0
        // and top ≈ 6.7.
        float left = (getWidth() - size * BOX_COUNT - gap * (BOX_COUNT - 1)) / 2;
        float top = (getHeight() - size) / 2;
        textPaint.setTextSize(size / 2);
        String text = getText() == null ? "" : getText().toString();
        for (int i = 0; i < BOX_COUNT; i++) {
            float x = left + i * (size + gap);
            // The box at index text.length(), the next one to fill, is drawn blue; once all six
            // are filled, no index equals the length and every box stays gray.
            boxPaint.setColor(i == text.length() ? Color.rgb(0x21, 0x96, 0xF3) : Color.GRAY);
            canvas.drawRect(x, top, x + size, top + size, boxPaint);
            if (i < text.length()) {
                // Subtracting the mean of ascent (negative) and descent puts the digit's vertical
                // centre on the box centre.
                canvas.drawText(text.substring(i, i + 1), x + size / 2, top + size / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
        }
    }
}

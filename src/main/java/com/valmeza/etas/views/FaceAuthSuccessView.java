/*
 * Draws one stroked circle centred in the view: loadCircle animates the radius from 0 to the
 * target over 500 ms, each frame invalidates so onDraw redraws, and the listener is told when the
 * animation ends.
 */
package com.valmeza.etas.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valmeza.etas.R;

/**
 * 人脸认证成功时画出的圆：loadCircle 让圆长到给定半径，画完后通知监听者
 */
public class FaceAuthSuccessView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays 0 until loadCircle runs.
     */
    private float radius;
    /**
     * Only one listener is held; each addCircleAnimatorEndListner call replaces the previous one.
     */
    private OnCircleFinishListener listener;

    public FaceAuthSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(context.getResources().getColor(R.color.ifaa_bule));
    }

    public void loadCircle(int radius) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, radius);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FaceAuthSuccessView.this.radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Read only when the animation ends, so a listener set while the circle grows is
                // still called.
                if (listener != null) {
                    listener.onCircleDone();
                }
            }
        });
        animator.start();
    }

    public void addCircleAnimatorEndListner(OnCircleFinishListener listener) {
        this.listener = listener;
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius reaches the middle of the 6-pixel stroke, so 3 pixels lie outside it: in a
        // 200 by 200 view, a radius of 100 clips the outer half of the stroke at the edges.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }

    public interface OnCircleFinishListener {
        void onCircleDone();
    }
}

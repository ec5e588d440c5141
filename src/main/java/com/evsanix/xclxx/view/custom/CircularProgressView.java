/*
 * Draws a grey full ring and, over it, a gradient arc running clockwise from the top, with
 * progress in hundredths of a turn. setProgress(int) jumps straight to a value. The three-argument
 * form runs a ValueAnimator from the current value and calls ProFinish when the run ends. Every
 * setter first calls stop(), which nulls animator before cancelling, so a cancelled run's end
 * callback sees a different animator and skips its finish.
 */
package com.evsanix.xclxx.view.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring of 0 to 100, set at once or run to a value over a time, telling ProFinish when a
 * run ends (not when it is cut short).
 */
public class CircularProgressView extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * endColor equals startColor, so the arc is one colour until setProgColor is called.
     */
    private int startColor = Color.rgb(251, 140, 0), endColor = startColor;
    private int progress;
    private ValueAnimator animator;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setColor(Color.LTGRAY);
        progPaint.setStyle(Paint.Style.STROKE);
        progPaint.setStrokeCap(Paint.Cap.ROUND);
        // A 4 dp stroke: at density 2.0 that is 8 px for both rings.
        setProgWidth((int) (4 * getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so the oval is inset by half the stroke width
        // to keep it inside the view.
        float half = progPaint.getStrokeWidth() / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        // Rebuilt on each draw so the gradient follows size changes; it runs from the top-left
        // corner to the bottom-right.
        progPaint.setShader(new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawArc(rect, 0, 360, false, backPaint);
        // -90 starts at twelve o'clock; 3.6 degrees per unit, so 25 draws a quarter turn and 100 a
        // full circle.
        canvas.drawArc(rect, -90, 3.6f * progress, false, progPaint);
    }

    public void setBackColor(int colorRes) {
        backPaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    public void setProgColor(int startColorRes, int endColorRes) {
        startColor = getResources().getColor(startColorRes);
        endColor = getResources().getColor(endColorRes);
        invalidate();
    }

    public void setProgWidth(int width) {
        backPaint.setStrokeWidth(width);
        progPaint.setStrokeWidth(width);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        stop();
        // Capped above at 100.
        this.progress = Math.min(progress, 100);
        invalidate();
    }

    /** Runs from the present value to progress in duration ms, then calls finish. */
    public void setProgress(int progress, int duration, ProFinish finish) {
        stop();
        // Starts from the value shown now, so a run cut off halfway continues from where it
        // stopped.
        ValueAnimator run = ValueAnimator.ofInt(this.progress, Math.min(progress, 100)).setDuration(duration);
        run.addUpdateListener(a -> {
            this.progress = (int) a.getAnimatedValue();
            invalidate();
        });
        run.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // cancel() also ends an animator, but stop() has already cleared animator by then,
                // so only a run that completes calls finish.
                if (animator == a) {
                    animator = null;
                    if (finish != null) finish.finish();
                }
            }
        });
        animator = run;
        run.start();
    }

    /**
     * Same as the three-argument setProgress.
     */
    public void setProgress2(int progress, int duration, ProFinish finish) {
        setProgress(progress, duration, finish);
    }

    /** Stops a run without finishing it and empties the ring. */
    public void clear() {
        setProgress(0);
    }

    private void stop() {
        ValueAnimator run = animator;
        animator = null;
        if (run != null) run.cancel();
    }

    /**
     * Its finish() does nothing; callers subclass it to act when a run ends.
     */
    public static class ProFinish {
        public void finish() {
        }
    }
}

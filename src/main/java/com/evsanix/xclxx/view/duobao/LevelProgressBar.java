/*
 * Draws a horizontal track split into equal segments, one per level, fills it from the left up to
 * a fractional progress value, and centres a text under each segment. setCurrentLevel runs a
 * ValueAnimator from the current progress to the clamped target; each frame stores the value and
 * invalidates, so onDraw repaints from it. All sizes come from the view height at draw time.
 */
package com.evsanix.xclxx.view.duobao;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A bar of equal level segments with a text under each; filling up to the current level is animated. */
public class LevelProgressBar extends View {

    /**
     * Packed ARGB colours: filled track and reached labels, empty track, and labels not yet
     * reached.
     */
    private static final int FILLED = 0xFFE53935, EMPTY = 0xFFEEEEEE, TEXT = 0xFF9E9E9E;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept at least 1 by setLevels, since onDraw and the animation duration both divide by it.
     */
    private int levels = 1;
    /**
     * Texts past levels are not drawn, and segments past the array's end get no label.
     */
    private String[] levelTexts = new String[0];
    private int animMaxTime = 1000;
    /**
     * Between 0 and levels; 1.5 fills one and a half segments.
     */
    private float progress;
    /**
     * Kept so the next setCurrentLevel can cancel a fill that is still running.
     */
    private ValueAnimator animator;

    public LevelProgressBar(Context context) {
        this(context, null);
    }

    public LevelProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Texts are centred on the x given to drawText, and the round cap gives the track rounded
        // ends.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setLevels(int levels) {
        this.levels = Math.max(1, levels);
        invalidate();
    }

    public void setLevelTexts(String[] levelTexts) {
        this.levelTexts = levelTexts;
        invalidate();
    }

    /** The time a fill over all levels takes, in ms. */
    public void setAnimMaxTime(int animMaxTime) {
        this.animMaxTime = animMaxTime;
    }

    public void setCurrentLevel(int level) {
        // Cancelling stops the old updates from overwriting progress; the new fill starts from
        // wherever the old one stopped.
        if (animator != null) {
            animator.cancel();
        }
        // With 5 levels, 7 becomes 5 and -2 becomes 0.
        float target = Math.min(levels, Math.max(0, level));
        animator = ValueAnimator.ofFloat(progress, target);
        // With animMaxTime 1000 and 5 levels, going from 1 to 4 takes 1000 * 3 / 5 = 600 ms; the
        // same level gives 0 ms.
        animator.setDuration((long) (animMaxTime * Math.abs(target - progress) / levels));
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        // The quarter-height insets leave room for the round caps; with height 40, the track runs
        // from 10 to width - 10 at y 13.3.
        float left = height / 4, right = getWidth() - height / 4, y = height / 3;
        float step = (right - left) / levels;
        paint.setStrokeWidth(height / 6);
        paint.setColor(EMPTY);
        canvas.drawLine(left, y, right, y, paint);
        if (progress > 0) {
            paint.setColor(FILLED);
            canvas.drawLine(left, y, left + step * progress, y, paint);
        }
        paint.setTextSize(height / 4);
        for (int i = 0; i < levelTexts.length && i < levels; i++) {
            // A label counts as reached once progress passes its index, so at progress 1.2 labels
            // 0 and 1 are filled.
            paint.setColor(i < progress ? FILLED : TEXT);
            // Centred in its segment: with left 10 and step 50, label 1 sits at x 85.
            canvas.drawText(levelTexts[i], left + step * (i + 0.5f), height * 0.9f, paint);
        }
    }
}

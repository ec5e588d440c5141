/*
 * Draws a line chart of integer values against x labels, with translucent shading above the curve,
 * a dashed guide line and a tap-selected value label. startLine stores the data, derives the
 * vertical scale and requests a redraw. onDraw moves the origin to 10 dp from the left and 36 dp
 * above the bottom, so negative y is up, then draws the fill, border, line and selected value in
 * that order. Touches pick a column, animate the value label into place and notify an optional
 * CheckCall. The drawing methods share xSize, ySize, yLastSize and yMaxValue, recomputing the
 * sizes from the canvas before use.
 */
package com.evsanix.xclxx.view.custom;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ListBrokenLineView extends View {

    private String[] xStr;// x轴的刻度值
    private int[] yValue;
    /**
     * Number of intervals, one less than the label count. Every x step divides by it, so at least
     * two labels are needed.
     */
    private int xNum = 0;// x轴刻度的个数

    /**
     * Eleven rows divide the height, and full scale spans ten of them.
     */
    private int yNum = 11;// y轴刻度的个数

    private CheckCall checkCall;

    //特殊的y轴  yNum= yStr.length;
    private String[] yStr = new String[11];

    /**
     * After startLine, this holds the value drawn at full chart height, not the largest data
     * value.
     */
    private int yMaxValue = 40 * 1000;

    private int textColor = 0xFFFFFFFF;

    /**
     * 线条的颜色
     */
    private int lineColor = 0xFFA98DFF;// 此颜色也可作为点的颜色
    private int pointColor = 0xFFA98DFF;

    private Paint borderPaint;//表格边框
    private Paint borderEffPaint;
    private Paint textPaint;// 画刻度的文字画笔
    private Paint linePaint;// 画线的画笔
    private Paint pointPaint;// 点画笔

    private Paint alphaPoint;

    private Rect rect = new Rect();

    public ListBrokenLineView(Context context) {
        this(context, null);
    }

    public ListBrokenLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListBrokenLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void setCheckCall(CheckCall checkCall) {
        this.checkCall = checkCall;
    }

    private void initPaint() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#33ffffff"));
        borderPaint.setStrokeWidth(dipToPx(1));

        borderEffPaint = new Paint();
        borderEffPaint.setAntiAlias(true);
        borderEffPaint.setStyle(Paint.Style.STROKE);
        borderEffPaint.setColor(Color.parseColor("#33ffffff"));
        borderEffPaint.setStrokeWidth(dipToPx(1));
        borderEffPaint.setPathEffect(new DashPathEffect(new float[]{3, 3}, 0));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setFakeBoldText(false);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dipToPx(12));

        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dipToPx(1));

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(pointColor);

        alphaPoint = new Paint();
        alphaPoint.setAntiAlias(true);
        alphaPoint.setColor(Color.parseColor("#26000000"));
        alphaPoint.setStyle(Paint.Style.FILL);

    }

    public void startLine(String[] xStr, int[] yValue) {
        this.xStr = xStr;
        this.yValue = yValue;
        xNum = xStr.length - 1;
        index = -1;
        yMaxValue = -1;

        // With null values no scale is derived, yMaxValue stays -1, and only the labels are drawn.
        if (yValue != null) {
            for (int i = 0; i < this.yValue.length; i++) {
                if (this.yValue[i] > yMaxValue) {
                    yMaxValue = this.yValue[i];
                }
            }
            // maxtag rounds the peak to tens of thousands, rounding up from a remainder of 4000
            // and never going below 1. A peak of 25000 gives 3, 23000 gives 2, and 8000 gives 1.
            maxtag = 1;
            if (yMaxValue > 10000) {
                maxtag = yMaxValue / 10000;
                if (yMaxValue % 10000 >= 4000) {
                    maxtag = maxtag + 1;
                }
            }

            // Six steps equal about maxtag*10000, the level the dashed guide marks at six rows up.
            // The tenth step becomes yMaxValue: maxtag 3 gives a step of 5000 and a yMaxValue of
            // 50000, while maxtag 1 gives 1666 and 16660.
            int step = (0 + (10000 * maxtag)) / 6;

            for (int i = 0; i < yNum; i++) {
                yStr[i] = "" + i * step;
                if (i == (yNum - 1)) {
                    yMaxValue = i * step;
                }
            }
        }

        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (xStr == null) {
            return false;
        }
        float touchX = event.getX();
        int offset = dipToPx(10);
        if (touchX - offset <= 0) {
            index = 0;
        }

        // The offset matches the translation in onDraw, and the loop picks the highest i whose
        // columns the touch passes. For example, with seven labels at 1080 px width and density 3,
        // columnWidth is (1080-180)/6 = 150, and a touch at x=400 gives 370, so index 2.
        int columnWidth = (getWidth() - dipToPx(60)) / xNum;

        if (touchX - offset >= columnWidth * xStr.length) {
            index = xStr.length - 1;
        } else {
            for (int i = xStr.length - 1; i >= 0; i--) {
                if (touchX - offset > columnWidth * i) {
                    index = i;
                    break;
                }
            }
        }

        if (index > -1 && yValue != null) {
            String string = String.valueOf(yValue[index]);
            this.textPaint.getTextBounds(string, 0, string.length(), rect);
            // Relative to the origin, this puts the value text's baseline 6 dp plus its height
            // below the view's top.
            endY = -getHeight() + dipToPx(42) + rect.height();
            drawvalueanimato();
        }

        if (checkCall != null) {
            checkCall.call(index);
        }
        // Returning false means the rest of the gesture is not delivered here, so each selection
        // comes from an ACTION_DOWN.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (xStr == null) return;
        if (yValue != null) {
            // With data, this shades a 13 dp strip on the left and a band between 36 dp and 10 dp
            // above the bottom. Without data, everything above the last 10 dp is shaded.
            canvas.drawRect(0, 0, dipToPx(13),
                    canvas.getHeight() - dipToPx(36), alphaPoint);

            canvas.drawRect(0, canvas.getHeight() - dipToPx(36),
                    canvas.getWidth(),
                    canvas.getHeight() - dipToPx(10), alphaPoint);
        } else {
            canvas.drawRect(0, 0,
                    canvas.getWidth(),
                    canvas.getHeight() - dipToPx(10), alphaPoint);
        }
        canvas.translate(dipToPx(10), canvas.getHeight() - dipToPx(36));
        if (yValue != null) {
            drawAlpha(canvas);
        }
        drawBorder(canvas);
        drawLine(canvas);
        if (index > -1) {
            drawvalue(canvas);
        }
    }

    private int index = -1;
    private float endY = 0;
    private float stepY = 0;

    private void drawvalueanimato() {
        // Animates stepY from half of endY to endY, so the label rises into place over 300 ms;
        // each frame rounds the value and redraws.
        ValueAnimator animator = ValueAnimator.ofFloat(endY / 2f, endY);
        animator.addUpdateListener(animation -> {
            stepY = Math.round(((Float) animation.getAnimatedValue()).floatValue());
            postInvalidate();
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator);
        animatorSet.start();
    }

    private void drawvalue(Canvas canvas) {
        if (yValue != null) {
            textPaint.setColor(Color.parseColor("#80ffffff"));
            xSize = (canvas.getWidth() - dipToPx(50)) / xNum;
            String string = String.valueOf(yValue[index]);

            this.textPaint.getTextBounds(string, 0, string.length(), rect);

            canvas.drawText(string, index == 0 ? 0 : index * xSize - rect.width() / 2 - dipToPx(1), stepY, textPaint);

            if (yValue.length != 7) {
                Path path1 = new Path();
                path1.moveTo(index * xSize + getpy(dipToPx(3), index), 0);
                path1.lineTo(index * xSize + getpy(dipToPx(3), index), stepY + dipToPx(2));
                canvas.drawPath(path1, borderEffPaint);
            }
        }
    }

    public int dipToPx(int value) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25 + 0.5, truncated to 26.
        return (int) (value * metrics.density + 0.5f);
    }

    private int xSize = 0;// x轴方向的步长
    private int ySize = 0;// y轴方向的步长

    private int maxtag = 1;

    private void drawBorder(Canvas canvas) {
        // Spacing here subtracts 35 dp rather than the 50 dp used for the line, so these
        // horizontal lines extend past the last plotted point.
        xSize = (canvas.getWidth() - dipToPx(35)) / xNum;
        ySize = (canvas.getHeight() - dipToPx(20)) / yNum;
        //顶部横线
        Path path = new Path();
        // After translation, y=0 is the baseline, so this line lies along the x axis.
        path.moveTo(0, ySize * 0);
        path.lineTo(xSize * xNum, ySize * 0);
        canvas.drawPath(path, borderPaint);

        if (yValue != null) {
            textPaint.setColor(Color.parseColor("#e1fed0"));
            // Only the height of these bounds is used, to center the label on the dashed line six
            // rows up.
            this.textPaint.getTextBounds("" + maxtag + "W", 0, 2, rect);

            Path path1 = new Path();
            path1.moveTo(0, ySize * -6);
            path1.lineTo(xSize * xNum, ySize * -6);
            canvas.drawPath(path1, borderEffPaint);
            canvas.drawText("" + maxtag + "W", canvas.getWidth() - dipToPx(33), ySize * -6 + rect.height() / 2, textPaint);
        }
    }

    private int yLastSize = 0;

    private void drawLine(Canvas canvas) {
        xSize = (canvas.getWidth() - dipToPx(50)) / xNum;
        ySize = (canvas.getHeight() - dipToPx(20)) / yNum;
        // Pixel height of full scale, ten rows, which corresponds to yMaxValue.
        yLastSize = (yNum - 1) * ySize;

        // Point radius and end inset: 2 dp for the first point and 3 dp for the last, so the end
        // circles sit inside the chart.
        float dian = dipToPx(2);

        if (yValue != null) {
            Path path = new Path();
            for (int i = 0; i < yValue.length; i += 1) {
                if (i == yValue.length - 1) {
                    dian = dipToPx(3);
                }
                //1.在原点绘制一个圆
                //2.进行画线
                float pz = -yLastSize;
                if (yValue[i] < yMaxValue) {
                    // Integer arithmetic runs before the float store, so a value of 20000 with
                    // yLastSize 500 and yMaxValue 50000 gives -200. Values at or above yMaxValue
                    // are pinned to the top.
                    pz = -yValue[i] * (yLastSize) / yMaxValue;
                }

                if (i == 0) {
                    path.moveTo(xSize * i + dian, pz);
                } else if (i == yValue.length - 1) {
                    path.lineTo(xSize * i - dian, pz);
                } else {
                    path.lineTo(xSize * i, pz);
                }
                canvas.drawPath(path, linePaint);
                canvas.drawCircle(i == 0 ? dian : (i == yValue.length - 1 ? (xSize * i - dian) : (xSize * i)), pz, dian, pointPaint);
            }
        }

        textPaint.setColor(Color.parseColor("#4dffffff"));
        float lastpx = dipToPx(2);
        float sw = -1;//只计算一次
        for (int i = 0; i < xStr.length; i += 1) {
            if (i == xStr.length - 1) {
                lastpx = dipToPx(3);
            }

            // Once a column is selected, its label and the last label use the full text color, and
            // the others stay dim.
            if (index > -1
                    && (i == xStr.length - 1 || i == index)) {
                textPaint.setColor(textColor);
            } else {
                textPaint.setColor(Color.parseColor("#4dffffff"));
            }

            textPaint.getTextBounds(xStr[i], 0, xStr[i].length(), rect);

            if (sw == -1) {
                // Computed from the first label only and reused, this centers text of that height
                // in a 35 dp band below the axis.
                sw = rect.height() + (dipToPx(35) - rect.height()) / 2;
            }

            // The first label starts at x 0. The others center on their point, with the last
            // shifted left by 3 dp to match its inset point.
            canvas.drawText(xStr[i], i == 0 ? 0 : (xSize * i - (i == xStr.length - 1 ? lastpx : 0) - rect.width() / 2), sw, textPaint);// 刻度线Y轴坐标

        }
    }

    private void drawAlpha(Canvas canvas) {
        xSize = (canvas.getWidth() - dipToPx(50)) / xNum;
        ySize = (canvas.getHeight() - dipToPx(20)) / yNum;
        yLastSize = (yNum - 1) * ySize;
        float dian = dipToPx(3);
        // For each pair of points, a rectangle shades from above the canvas down to the higher
        // point. drawAlphaTriangle then fills the wedge between that level and the segment,
        // leaving the area under the curve unshaded.
        for (int i = 0; i < yValue.length; i += 1) {
            float pz = -yLastSize;
            if (yValue[i] < yMaxValue) {
                pz = -yValue[i] * (yLastSize) / yMaxValue;
            }

            if (i < yValue.length - 1) {

                float x = xSize * i + (i == 0 ? dian : 0);
                float y = -canvas.getHeight();

                float x1 = xSize * (i + 1) - (i == yValue.length - 2 ? dian : 0);
                float y1 = pz;

                // Picks the higher of the two points on screen, which is the smaller y.
                if (-yValue[i + 1] * yLastSize / yMaxValue <= pz) {
                    y1 = -yValue[i + 1] * yLastSize / yMaxValue;
                }
                canvas.drawRect(x, y, x1, y1, alphaPoint);
                canvas.drawRect(0, -100, 0, 0, alphaPoint);

                //填充相邻两点之间的区域
                drawAlphaTriangle(canvas, pz, i);
            }
            if (i == yValue.length - 1) {
                // Past the last point, the full height down to the baseline is shaded out to the
                // right edge.
                canvas.drawRect(xSize * i - dian, -canvas.getHeight(), canvas.getWidth(), 0, alphaPoint);
            }
        }
    }

    /**
     * Builds a right triangle whose hypotenuse is the segment. If point i is higher, the corner is
     * above point i+1; otherwise it is above point i.
     */
    private void drawAlphaTriangle(Canvas canvas, float pz, int i) {
        Path path2 = new Path();
        //确定下一个点
        float pz2 = -yLastSize;
        if (yValue[i + 1] < yMaxValue) {
            pz2 = -yValue[i + 1] * (yLastSize) / yMaxValue;
        }
        float dian = dipToPx(3);

        path2.moveTo(xSize * i + getpy(dian, i), pz);
        if (pz < pz2)
            path2.lineTo(xSize * (i + 1) + getpy(dian, i + 1), pz);
        else
            path2.lineTo(xSize * i + getpy(dian, i), pz2);

        path2.lineTo(xSize * (i + 1) + getpy(dian, i + 1), pz2);

        path2.close();

        canvas.drawPath(path2, alphaPoint);
    }

    /**
     * Horizontal inset that keeps the end points inside the chart: plus dian for the first, minus
     * dian for the last, and 0 between.
     */
    private float getpy(float dian, int i) {
        if (i == 0) {
            return dian;
        } else if (i == (yValue.length - 1)) {
            return -dian;
        }
        return 0;
    }


    /**
     * Subclass and override call to receive the selected column index, which is at least 0 after a
     * touch.
     */
    public static class CheckCall {
        public void call(int index) {
        }
    }
}

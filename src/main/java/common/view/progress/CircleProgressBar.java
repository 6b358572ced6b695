/*
 * Draws a grey full ring and over it a coloured arc sized by progress / max; each setter stores
 * its value and calls invalidate so that onDraw repaints. The stroke width scales with the view's
 * smaller side.
 */
package common.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class CircleProgressBar extends View {

    private int max = 100;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 200 by 100 view gets a 10 px stroke, and the oval is inset by half of it so the stroke
        // stays inside the bounds.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        // -90 degrees starts at the top, and progress 25 of 100 sweeps 90 degrees; max of 0 or
        // less draws no arc, and progress is not clamped.
        canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);
    }
}

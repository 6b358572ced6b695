/*
 * Draws a horizontal progress bar with an optional percent label, and builds a matching
 * three-layer drawable from its style fields. Setters only record values, and generateDrawable
 * reads them when it is called. Sizes pass through the optional ScaleMethod at the moment they are
 * set. onDraw reads either the indeterminate drawable's level or progress/max to place a label in
 * a contrasting color. setIndeterminateProgressCompleted tells a ProgressLayerDrawable
 * indeterminate drawable to run its fast finish.
 */
package common.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * 自定义进度条
 *
 */
public class Progressbar extends ProgressBar implements ProgressInterface {

    /**
     * Holds the already-scaled value; a ScaleMethod set later does not rescale it.
     */
    private int strokeWidth = 0;

    private int strokeColor = Color.GRAY;

    private int cornerRadius = 0;

    private int backgroundColor = Color.GRAY;

    private int secondaryProgressColor = Color.GRAY;

    private int progressColor = Color.BLUE;

    private ScaleMethod scaleMethod;

    /**
     * Copied into the drawable only inside generateDrawable; changing it afterwards affects only
     * drawables built later.
     */
    private int duration = 300;

    private boolean showPercentText = true;

    public Progressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Progressbar(Context context) {
        this(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public Progressbar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (showPercentText) {

            // The stroke is subtracted so the label stays inside the outline.
            int width = getWidth() - strokeWidth;

            int height = getHeight() - strokeWidth;

            if (width >= 10) {

                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setAntiAlias(true);

                // Aim for the bar height less 2 px, but no taller than the line height of the
                // paint's default font size.
                int textSize = height - 2;

                Paint.FontMetrics metrics = paint.getFontMetrics();
                int lineHeight = (int) (metrics.bottom - metrics.top);
                if (textSize > lineHeight) textSize = lineHeight;

                if (textSize >= 1) {

                    paint.setTextSize(textSize);

                    int value = 0;

                    if (isIndeterminate()) {

                        Drawable mainDrawable = getIndeterminateDrawable();

                        int level = mainDrawable.getLevel();

                        // A level of 9500 shows as 95.
                        value = level * 100 / MAX_LEVEL;

                    } else {

                        int progress = getProgress();

                        int max = getMax();

                        // Integer math truncates, so progress 33 of max 200 shows 16.
                        value = progress * 100 / max;
                    }

                    String text = value + " %";

                    int x = 0;
                    // Centers the text baseline vertically. For example, height 20, textSize 18
                    // and stroke 0 give 20 - 1 - 1 - 0 = 18.
                    int y = height - (height - textSize) / 2 - height / textSize - strokeWidth;

                    int invColor = 0;

                    // Below 50% the label sits 5 px right of the fill edge, over the background.
                    // Otherwise it sits 5 px left of the edge, over the fill. The color is the
                    // bitwise inverse of whichever color lies beneath the label.
                    if (value < 50) {
                        x = 5 + value * width / 100;
                        invColor = ~backgroundColor;
                    } else {
                        x = value * width / 100 - 5 - (int) paint.measureText(text);
                        invColor = ~progressColor;
                    }

                    // OR-ing with 0xee000000 puts an alpha of 0xee on the label whatever alpha the
                    // inverted color had.
                    paint.setColor(0xee000000 | invColor);
                    canvas.drawText(text, x, y, paint);
                }
            }
        }
    }

    /**
     * Builds a background shape plus secondary and progress shapes, all with the same stroke and
     * radius, from the current field values. The caller must install the result, and setters
     * called afterwards do not change it.
     */
    public Drawable generateDrawable() {

        GradientDrawable bgShapeDrawable = new GradientDrawable();
        bgShapeDrawable.setColor(backgroundColor);
        bgShapeDrawable.setStroke(strokeWidth, strokeColor);
        bgShapeDrawable.setCornerRadius(cornerRadius);

        GradientDrawable secondaryShapeDrawable = new GradientDrawable();
        secondaryShapeDrawable.setColor(secondaryProgressColor);
        secondaryShapeDrawable.setStroke(strokeWidth, strokeColor);
        secondaryShapeDrawable.setCornerRadius(cornerRadius);

        GradientDrawable progressShapeDrawable = new GradientDrawable();
        progressShapeDrawable.setColor(progressColor);
        progressShapeDrawable.setStroke(strokeWidth, strokeColor);
        progressShapeDrawable.setCornerRadius(cornerRadius);

        // Left gravity with horizontal clipping makes the layer's level reveal it from the left
        // edge.
        ClipDrawable secondaryClipDrawable = new ClipDrawable(secondaryShapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        ClipDrawable progressClipDrawable = new ClipDrawable(progressShapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        Drawable[] layerDrawables = {bgShapeDrawable, secondaryClipDrawable, progressClipDrawable};

        ProgressLayerDrawable progressDrawable = new ProgressLayerDrawable(layerDrawables);
        progressDrawable.setDuration(duration);

        // These ids let ProgressBar find the background, secondary and progress layers when it
        // sets their levels.
        progressDrawable.setId(0, android.R.id.background);
        progressDrawable.setId(1, android.R.id.secondaryProgress);
        progressDrawable.setId(2, android.R.id.progress);

        return progressDrawable;
    }

    @Override
    public void setStrokeWidth(int width) {
        strokeWidth = (scaleMethod != null ? scaleMethod.scale(width) : width);
    }

    @Override
    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    @Override
    public void setCornerRadius(int value) {
        cornerRadius = (scaleMethod != null ? scaleMethod.scale(value) : value);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public void setSecondaryProgressColor(int color) {
        secondaryProgressColor = color;
    }

    @Override
    public void setProgressColor(int color) {
        progressColor = color;
    }

    @Override
    public void setIndeterminateProgressCompleted() {

        Drawable mainDrawable = getIndeterminateDrawable();

        // Acts only when the bar is indeterminate and its indeterminate drawable is a
        // ProgressLayerDrawable, such as one from generateDrawable.
        if (isIndeterminate() && mainDrawable != null && (mainDrawable instanceof ProgressLayerDrawable)) {
            ProgressLayerDrawable animateDrawable = (ProgressLayerDrawable) mainDrawable;
            animateDrawable.setCompleted();
        }
    }

    /**
     * Not validated here; a non-positive value is ignored by ProgressLayerDrawable.setDuration
     * when the drawable is built.
     */
    public void setIndeterminateAnimationDuration(int milliseconds) {
        duration = milliseconds;
    }

    @Override
    public void setShowPercentText(boolean isShow) {
        showPercentText = isShow;
    }

    @Override
    public void setScaleMethod(ScaleMethod scaleMethod) {
        this.scaleMethod = scaleMethod;
    }
}

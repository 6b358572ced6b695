/*
 * Draws a badge: a filled pill with centered text, or a plain circle when there is no text. The
 * measure pass sizes the width from the text's width plus padding on both sides and the height
 * from the text size. The width is then raised to at least the height, so short text still gives a
 * circle. One Paint object serves both measuring and drawing. Each pass sets the text size and
 * color it needs before using it. Setters redraw the view, and the text and size setters also
 * request a new layout because they change its measured size.
 */
package common.view.badge;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import common.utils.ViewUtils;

import library.utils.DisplayUtil;

@SuppressWarnings("unused")
public class BadgeView extends View {
	/**
	 * Shared by measureWidth and onDraw; each of them sets the text size it needs first, so no
	 * state from one pass leaks into the other.
	 */
	private Paint paint;
	private int badgeColor = Color.RED;
	private int textColor = Color.WHITE;
	private String text;
	/**
	 * Holds the pixel value returned by DisplayUtil.sp2px, both from init and from setTextSize.
	 */
	private int textSize;
	/**
	 * Horizontal gap added on each side of the text when measuring, and the margin subtracted from
	 * the height when choosing the drawn font size.
	 */
	private int fontPadding;

    public BadgeView(Context context) {
        super(context);
		init();
    }
	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BadgeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Every constructor calls this, so the defaults (12 sp text, 2 dp padding, anti-aliased fill
	 * paint) apply whichever way the view is inflated or built.
	 */
	private void init() {
		this.textSize = DisplayUtil.sp2px(12);
		this.fontPadding = DisplayUtil.dp2px(2);

		this.paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}


	/**
	 * The height comes only from textSize, never from the text itself; under AT_MOST it is capped
	 * by the parent's limit, and under EXACTLY the parent's size is used as given.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int minHeight = getSuggestedMinimumHeight();
		switch (mode) {
			case MeasureSpec.EXACTLY:
				result = size;
				break;
			case MeasureSpec.AT_MOST:
				result = Math.min(size, this.textSize);
				break;
			case MeasureSpec.UNSPECIFIED:
				result = this.textSize;
		}
		return result;
	}

	/**
	 * With text, the content width is the measured text width plus twice fontPadding; for example,
	 * a 20 px text with 6 px padding gives 32 px. Without text, it falls back to the suggested
	 * minimum width, which makes the view a dot.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int minWidth = getSuggestedMinimumWidth();
		int contentWidth = minWidth;
		if (!TextUtils.isEmpty(this.text)) {
			paint.setTextSize(this.textSize);
			float textWidth = paint.measureText(this.text);
			contentWidth = (int) textWidth + this.fontPadding * 2;
		}

		switch (mode) {
			case MeasureSpec.EXACTLY:
				result = size;
				break;
			case MeasureSpec.AT_MOST:
				result = Math.min(size, contentWidth);
				break;
			case MeasureSpec.UNSPECIFIED:
				result = contentWidth;
		}
		return result;
	}


	/**
	 * Raising the width to the height keeps the shape at least round; for example, a 32 px content
	 * width with a 36 px height is measured as 36 by 36.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measureWidth(widthMeasureSpec);
		int measuredHeight = measureHeight(heightMeasureSpec);
		if (measuredWidth < measuredHeight) {
			measuredWidth = measuredHeight;
		}
		this.setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * The corner radius is half the actual height, so the rounded rectangle has fully rounded
	 * ends. With empty or null text, a circle of the same radius is drawn at the center instead.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		RectF rectf = new RectF(0,0, width,height);
		paint.setColor(this.badgeColor);
		float radius = rectf.height() / 2;
		if (!TextUtils.isEmpty(this.text)) {
			canvas.drawRoundRect(rectf, radius, radius, paint);
		} else {
			canvas.drawCircle(rectf.centerX(), rectf.centerY(), radius, paint);
		}

		if (!TextUtils.isEmpty(this.text)) {
			// The drawn size is the smaller of textSize and height minus fontPadding; for example,
			// height 30, padding 6 and textSize 36 give a 24 px font.
			int fontSize = height - this.fontPadding;
			if(this.textSize <= fontSize ) {
				fontSize = this.textSize;
			}
			paint.setColor(this.textColor);
			paint.setTextSize(fontSize);
			ViewUtils.drawTextInRect(canvas, rectf, this.text, paint);
		}
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		this.invalidate();
	}

	public int getBadgeColor() {
		return badgeColor;
	}

	public void setBadgeColor(int badgeColor) {
		this.badgeColor = badgeColor;
		this.invalidate();
	}

	public String getText() {
		return text;
	}

	/**
	 * Layout is requested as well as a redraw because the measured width depends on the text.
	 */
	public void setText(String text) {
		this.text = text;
		this.invalidate();
		this.requestLayout();
	}

	public int getTextSize() {
		return textSize;
	}

	/**
	 * The argument is treated as sp and converted, so getTextSize later returns the converted
	 * value rather than this argument.
	 */
	public void setTextSize(int textSize) {
		this.textSize = DisplayUtil.sp2px(textSize);
		this.invalidate();
		this.requestLayout();
	}

	/**
	 * Hands this badge and the listener to BadgeBezier.attach and returns whatever that call
	 * reports.
	 */
	public boolean bezier(final BadgeBezier.OnDismissListener dismissListener) {
		return BadgeBezier.attach(this, dismissListener);
	}

    /**
     * Counts below 1 hide the badge, but the text is still updated. Counts above max are shown
     * capped, so setCount(120, 99) displays "99+".
     */
    public void setCount(long count, long max){
        setVisibility(count < 1 ? View.INVISIBLE : View.VISIBLE);
        if(count < 1){
            setText(String.valueOf(count));
        }
        else if(count > max){
            setText(String.valueOf(max) + "+");
        }
        else {
            setText(String.valueOf(count));
        }
    }
}

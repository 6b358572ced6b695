/*
 * A text view whose left compound icon can come from an asset name or a resource given in XML
 * attributes. The icon can be hidden by alpha without moving the text, and it can take its own
 * click listener. Like MarqueeTextView, it reports itself focused while ellipsize is marquee, so
 * the marquee can scroll without real focus. Extended top and bottom padding report zero. init
 * first re-applies any left drawable from XML through setDrawableLeft to give it this class's
 * size, padding and alpha. It then replaces that drawable with an image from the assets or src
 * attribute when one is set.
 */
package common.view.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import common.R;

import library.image.ImageUtils;

public class Label extends AppCompatTextView {

    // No initializer: TextView's constructor sets it through setEllipsize before one would run.
    private boolean marquee;
    /**
     * Alpha choice applied to every icon set later. It starts as shown.
     */
    private boolean visible = true;
    /**
     * While null, touches on the icon go through normal TextView handling.
     */
    private View.OnClickListener leftClickListener;

    public Label(Context context) {
        super(context);
        init(null);
    }

    public Label(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public Label(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // 控制drawableLeft
        setDrawableLeft(this.getDrawableLeft());

        // 解析属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.View);
        String assets = typedArray.getString(R.styleable.View_assets);
        // An src value of 0 means none. The assets attribute wins when both are given.
        int resource = typedArray.getInteger(R.styleable.View_src, 0);
        if (!TextUtils.isEmpty(assets)) {
            Bitmap bitmap = ImageUtils.obtain(getContext()).assets(assets).load();// assets中的资源
            setDrawableLeft(new BitmapDrawable(bitmap));
        } else if (resource != 0) {
            Bitmap bitmap = ImageUtils.obtain(getContext()).resource(resource).load();
            setDrawableLeft(new BitmapDrawable(bitmap));
        }

        typedArray.recycle();
    }

    /**
     * Sizes the drawable as a square of text size times multiple. At 0.9 with text size 40px it
     * becomes 36x36.
     */
    private void setBounds(Drawable drawable, final float multiple) {
        int bounds = 0;
        if (drawable != null) {
            //固定图标比例
            bounds = (int) this.getTextSize();
        }

        if (drawable != null) {
            bounds = (int) (bounds * multiple);
            drawable.setBounds(0, 0, bounds, bounds);
        }
    }

    public void setDrawableLeft(String name) {
        // The load is tagged with this view.
        Bitmap bitmap = ImageUtils.obtain(getContext()).tag(this).assets(name).load();
        setDrawableLeft(new BitmapDrawable(bitmap));
    }

    public void setDrawableLeft(Drawable drawable) {

        if (drawable != null) {
            // 设置Alpha
            drawable.setAlpha(visible ? 255 : 0);
            this.setBounds(drawable, 0.9f);
            // 设置drawable_L和Compound的间隔
            this.setCompoundDrawablePadding((int) this.getTextSize() / 2);
            // 设置drawable_L
            this.setCompoundDrawables(
                    drawable,
                    this.getCompoundDrawables()[1],
                    this.getCompoundDrawables()[2],
                    this.getCompoundDrawables()[3]);
        } else {
            // Clearing the left slot leaves the compound padding unchanged.
            this.setCompoundDrawables(null,
                    this.getCompoundDrawables()[1],
                    this.getCompoundDrawables()[2],
                    this.getCompoundDrawables()[3]);
        }
    }

    public Drawable getDrawableLeft() {
        // Reads the compound slot rather than a field, so it also sees drawables set from XML or
        // by other code.
        return this.getCompoundDrawables()[0];
    }

    public void setDrawableLeftVisible(boolean visible) {
        // Hiding uses alpha 0, so the icon keeps its space and the text does not shift.
        this.visible = visible;

        Drawable drawable = this.getDrawableLeft();
        if (drawable != null) {
            drawable.setAlpha(visible ? 255 : 0);
        }
    }

    /**
     * Wraps the whole hint in a dip size span.
     */
    public void setHintSize(int textSize) {
        SpannableString ss = new SpannableString(this.getHint());
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize, true);
        ss.setSpan(sizeSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setHint(new SpannedString(ss));
    }

    @Override
    public boolean isFocused() {
        return marquee || super.isFocused();
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // TextView's constructor calls this method, which is how the marquee state from XML is
        // recorded.
        this.marquee = (where == TextUtils.TruncateAt.MARQUEE);
        super.setEllipsize(where);
    }

    @Override
    public int getExtendedPaddingBottom() {
        return 0;
    }

    @Override
    public int getExtendedPaddingTop() {
        return 0;
    }

    /**
     * 检查触摸到的是否是drawable_L
     */
    private boolean isTouchedOnDrawableLeft(MotionEvent event) {
        boolean hasIcon = this.getDrawableLeft() != null;
        // Both bounds are inclusive. Total left padding includes the icon and its gap. With
        // paddingLeft 8, icon 36 and gap 20, x must lie in [8, 64].
        boolean onIcon = event.getX() >= this.getPaddingLeft() && event.getX() <= this.getTotalPaddingLeft();
        return hasIcon && onIcon;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An up over the icon runs the listener and skips the superclass, so the view's own click
        // does not fire as well. Moves always reach the superclass.
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down on the icon is taken so that its up arrives here too.
                result = leftClickListener != null && isTouchedOnDrawableLeft(event);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // 检查触摸到的是否是按钮
                if (leftClickListener != null && isTouchedOnDrawableLeft(event)) {
                    leftClickListener.onClick(this);
                    result = true;
                }
                break;
            default:
                break;
        }

        if (!result) {
            result = super.onTouchEvent(event);
        }

        return result;
    }

    /**
     * Passing null returns icon touches to normal handling.
     */
    public void setDrawableLeftOnClickListener(View.OnClickListener listener) {
        this.leftClickListener = listener;
    }
}

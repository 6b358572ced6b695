/*
 * An edit text with input suggestions switched off, an optional left icon, and a right clear icon
 * whose tap empties the field. onTextChanged, onFocusChanged and setEnabled all call setClearable.
 * It puts drawable_R or null in the right compound slot and keeps the other three slots as they
 * are. When a left compound drawable exists, onDraw shifts the canvas so the icon and text are
 * centered as one block. A listener set through setOnTextChanged receives every text change.
 */
package common.view.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import library.utils.Logger;

public class EditText extends AppCompatEditText {

    public interface OnTextChanged {
        void onTextChanged(CharSequence text);
    }

    /**
     * Left icon as last loaded by setInputDrawable.
     */
    private Drawable drawable_L;
    /**
     * Clear icon, kept here even while hidden so setClearable can put it back.
     */
    private Drawable drawable_R;
    private OnTextChanged onTextChanged;

    public EditText(Context context) {
        super(context);
        init();
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The flag is OR-ed into the current input type, so a type set from XML keeps its class and
     * other flags.
     */
    private void init() {
        // 关闭输入建议
        this.setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * Wraps the whole current hint in a size span measured in dip. setHintSize(12) draws the hint
     * at 12dp while typed text keeps its own size.
     */
    public void setHintSize(int textSize) {
        SpannableString ss = new SpannableString(getHint());
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize, true);
        ss.setSpan(sizeSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setHint(new SpannedString(ss));
    }

    /**
     * Example: view width 200, text width 80, padding 10 and icon width 30 give a body of 120. The
     * canvas then moves right by (200 - 120) / 2 = 40 before the normal draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawables[] = this.getCompoundDrawables();
        // Index 0 is the left slot. The shift uses the icon's intrinsic width, not the bounds set
        // by setBounds.
        Drawable imgDrawable = drawables == null ? null : drawables[0];
        if (imgDrawable != null) {

            float textWidth = this.getPaint().measureText(getText().toString());
            float bodyWidth = textWidth + this.getCompoundDrawablePadding() + imgDrawable.getIntrinsicWidth();

            canvas.translate((this.getWidth() - bodyWidth) / 2, 0);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The clear icon follows the text only while focused, so text set on an unfocused field
        // does not reveal it.
        if (this.isFocused()) {
            this.setClearable(text.length() > 0);
        }
        // The listener runs after the icon update and gets the full current text.
        if (onTextChanged != null) onTextChanged.onTextChanged(text);
    }

    public void setOnTextChanged(OnTextChanged onTextChanged) {
        this.onTextChanged = onTextChanged;
    }

    /**
     * 加载默认图标
     */
    private Drawable getDrawable(Object p) {
        // Accepts a Drawable, a Bitmap or an Integer resource id. Any other type, or a resource
        // lookup that throws, yields null.
        if (p == null) return null;

        if (p instanceof Drawable) {
            return (Drawable) p;
        } else if (p instanceof Bitmap) {
            return new BitmapDrawable((Bitmap) p);
        } else if (p instanceof Integer) {
            try {
                int resId = (Integer) p;
                return getResources().getDrawable(resId);
            } catch (Exception e) {
                Logger.debug(e);
            }
        }

        return null;
    }

    /**
     * Makes the drawable a square of text size times multiple, truncated twice. With text size
     * 40px and multiple 0.6 the square is 24x24. A null drawable is ignored.
     */
    private void setBounds(Drawable drawable, final float multiple) {

        int bounds = 0;
        if (drawable != null) {
            bounds = (int) this.getTextSize();
        }

        if (drawable != null) {
            bounds = (int) (bounds * multiple);
            drawable.setBounds(0, 0, bounds, bounds);
        }
    }

    public void setInputDrawable(Object p) {
        // Passing null removes the left icon, but the padding below is still set.
        drawable_L = getDrawable(p);

        // Bounds are set before the icon is placed, which reads its width; the gap is half the
        // text size.
        setBounds(this.drawable_L, 1f);
        // 设置左图标
        setCompoundDrawables(drawable_L,
                this.getCompoundDrawables()[1],
                this.getCompoundDrawables()[2],
                this.getCompoundDrawables()[3]);
        this.setCompoundDrawablePadding((int) (this.getTextSize() / 2));
    }

    public void setClearDrawable(Object p) {
        drawable_R = getDrawable(p);
        // Visibility is chosen from the current text before the icon is sized to 0.6 of the text
        // size.
        this.setClearable(getText().length() > 0);
        setBounds(drawable_R, 0.6f);
        setCompoundDrawablePadding((int) (this.getTextSize() / 2));
    }

    // 设置右边清除按钮
    private void setClearable(boolean clearable) {
        // Only the right slot changes, and a disabled field never gets the icon. drawable_R is
        // resized to 0.7 of the text size on each call, even when hidden.
        Drawable drawable = (clearable && isEnabled()) ? drawable_R : null;
        setBounds(drawable_R, 0.7f);
        setCompoundDrawables(
                this.getCompoundDrawables()[0],
                this.getCompoundDrawables()[1],
                drawable,
                this.getCompoundDrawables()[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Gaining focus shows the icon only for nonempty text. Losing focus always hides it.
        if (focused) {
            this.setClearable(getText().length() > 0);
        } else {
            this.setClearable(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Empty text always hides the icon. Otherwise the icon follows the enabled state
        // regardless of focus.
        if (TextUtils.isEmpty(getText())) {
            this.setClearable(false);
        } else {
            this.setClearable(enabled);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // 检查触摸到的是否是按钮
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) && event.getX() < (getWidth() - getPaddingRight());
                if (getCompoundDrawables()[2] != null && touchable) {
                    // 点击时清空
                    this.setText("");
                }
                break;
            default:
                break;
        }

        // The event still goes to the superclass, so cursor and focus handling run even after a
        // clear.
        return super.onTouchEvent(event);
    }

    public Drawable getDrawable_L() {
        return drawable_L;
    }

    /**
     * Only stores the field and does not touch the compound drawables.
     */
    public void setDrawable_L(Drawable drawable_L) {
        this.drawable_L = drawable_L;
    }

    public Drawable getDrawable_R() {
        return drawable_R;
    }

    /**
     * Only stores the field. The new icon appears on the next setClearable call.
     */
    public void setDrawable_R(Drawable drawable_R) {
        this.drawable_R = drawable_R;
    }
}

/*
 * Holds the fluent settings of one system bar for a subclass to turn into window changes: whether
 * it is supported, transparent, translucent, a fixed color and an alpha. Each setter returns the
 * subclass type T, so a chain keeps the subclass methods. transparent(), translucent() and
 * color()/alpha() exclude each other, because choosing one mode clears the other two flags. Nested
 * helpers give a marker view type for finding bar views in the decor view, a two-color gradient
 * for the bar band, and a layer drawable that remembers its top and bottom insets.
 */
package library.utils.bar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import library.utils.Logger;

public abstract class Bar<T extends Bar> {
    private boolean supportEnabled = true;
    private Integer color;
    private Integer alpha;
    private boolean transparent = false;
    /**
     * Translucent is the mode until another setter is called.
     */
    private boolean translucent = true;
    @NonNull
    private SystemBar systemBar;
    private T self;

    protected Bar(@Nullable SystemBar systemBar) {
        this.systemBar = systemBar;
        // Unchecked cast of this to the subclass type, so each setter can return it without a cast
        // at every call.
        this.self = (T) this;
    }

    protected SystemBar getSystemBar() {
        return systemBar;
    }

    /**
     * 应用于Activity
     *
     * @param activity
     * @return
     */
    public boolean apply(@NonNull Activity activity) {
        // A null activity yields false instead of an exception; otherwise the SystemBar does the
        // work for the activity's window.
        return activity != null && apply(activity.getWindow());
    }

    public boolean apply(@NonNull Window window) {
        return this.systemBar.apply(window);
    }

    /**
     * 开启或关闭此版本支持的功能
     *
     * @param enabled
     * @return
     */
    public T support(boolean enabled) {
        this.supportEnabled = enabled;
        return self;
    }

    /**
     * 与内容保持一致，且透明
     *
     * @return
     */
    public T transparent() {
        this.transparent = true;
        this.translucent = false;
        return self;
    }

    /**
     * 与内容保持一致，且半透明，为主色，透明度85（0-255）
     *
     * @return
     */
    public T translucent() {
        this.translucent = true;
        this.transparent = false;
        return self;
    }

    /**
     * 自定义固定颜色
     *
     * @param color
     * @return
     */
    public T color(int color) {
        // Clears both mode flags but keeps any alpha set before, so color(c).alpha(a) and
        // alpha(a).color(c) end in the same state.
        this.transparent = false;
        this.translucent = false;
        this.color = color;
        return self;
    }

    /**
     * 自定义透明度，未设置颜色时使用主色
     *
     * @param alpha 透明度，0f-1f，1f表示完全不透明
     * @return
     */
    public T alpha(float alpha) {
        // Scales 0f-1f to 0-255 by truncation: 0.5f gives 127 and 1f gives 255. Values outside the
        // range are not clamped.
        return alpha((int) (0xff * alpha));
    }

    /**
     * 自定义透明度，未设置颜色时使用主色
     *
     * @param alpha 透明度，0-255，255表示完全不透明
     * @return
     */
    public T alpha(int alpha) {
        this.transparent = false;
        this.translucent = false;
        this.alpha = alpha;
        return self;
    }

    /**
     * 是否支持此版本功能
     *
     * @return
     */
    public boolean isSupport() {
        return supportEnabled;
    }

    public Integer getColor() {
        return color;
    }

    public Integer getAlpha() {
        return alpha;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public boolean isTranslucent() {
        return translucent;
    }

    protected <T extends View> T getView(ViewGroup root, Class<T> clazz) {
        // Walks the children from the last down to index 1 and returns the first whose exact class
        // matches, so subclasses of clazz do not match.
        for (int i = root.getChildCount() - 1; i > 0; i--) {
            View view = root.getChildAt(i);
            if (view != null && view.getClass() == clazz) {
                return (T) view;
            }
        }
        return null;
    }

    protected boolean hasFlag(int value, final int flag) {
        return (value & flag) != 0;
    }

    protected int clearFlag(int value, final int flag) {
        // Equal to value & ~flag. For example, value 0b1011 and flag 0b0010 give 0b1001.
        return (0 & flag) | (value & (~flag));
    }

    protected int alphaColor(Integer color, Integer alpha) {
        // Without a color the SystemBar main color is used. Without an alpha the color is returned
        // with its own alpha. Otherwise only the alpha byte is replaced: 0xFF3366CC with alpha 85
        // (0x55) gives 0x553366CC.
        if (color == null) {
            color = getSystemBar().getMainColor();
        }
        if (alpha == null) {
            return color;
        }
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    protected void debug(String log, Object... args) {
        Logger.debug(log, args);
    }

    /**
     * Base type for views added to the decor view, found by exact class in getView.
     */
    protected static class BarView extends View {

        public BarView(Context context) {
            super(context);
        }
    }

    protected static final class BarDrawable extends GradientDrawable {
        /**
         * A null color means black when getDrawable builds the gradient.
         */
        private Integer topColor;
        private Integer bottomColor;

        public BarDrawable() {
        }

        private BarDrawable(Orientation orientation, int[] colors) {
            super(orientation, colors);
            this.topColor = colors[0];
            this.bottomColor = colors[1];
        }

        public void setTopColor(Integer topColor) {
            this.topColor = topColor;
        }

        public void setBottomColor(Integer bottomColor) {
            this.bottomColor = bottomColor;
        }

        /**
         * Builds a new top-to-bottom gradient instead of changing this one, so the result keeps
         * the colors as they are now. For example, bottom red with top unset gives black fading to
         * red.
         */
        public BarDrawable getDrawable() {
            int[] color = new int[]{Color.BLACK, Color.BLACK};
            if (topColor != null) {
                color[0] = topColor;
            }
            if (bottomColor != null) {
                color[1] = bottomColor;
            }
            return new BarDrawable(Orientation.TOP_BOTTOM, color);
        }
    }

    /**
     * LayerDrawable that records the top and bottom insets last passed to setLayerInset, so they
     * can be read back later to undo padding.
     */
    protected static final class FitDrawable extends LayerDrawable {
        private int top;
        private int bottom;

        public FitDrawable(Drawable[] layers) {
            super(layers);
        }

        @Override
        public void setLayerInset(int index, int left, int top, int right, int bottom) {
            // Recorded whatever the index, so the values reflect the last call on any layer.
            this.top = top;
            this.bottom = bottom;
            super.setLayerInset(index, left, top, right, bottom);
        }

        @Override
        public void setLayerInsetTop(int index, int top) {
            // Keeps the recorded bottom and zeroes left and right, so only the top changes
            // compared with the last call.
            setLayerInset(index, 0, top, 0, bottom);
        }

        @Override
        public void setLayerInsetBottom(int index, int bottom) {
            setLayerInset(index, 0, top, 0, bottom);
        }

        public int getLayerInsetTop() {
            return top;
        }

        public int getLayerInsetBottom() {
            return bottom;
        }
    }
}

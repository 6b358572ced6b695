/*
 * Shows custom Toast messages: a rounded translucent bubble holding an optional icon and white
 * text, placed at the top by default. An instance holds the Context weakly and collects gravity,
 * duration and icon through chained setters. toast and warn format the message and hand it to a
 * ToastHandler bound to the main Looper, which builds the view and shows the Toast when its
 * message is handled. warn adds an icon, falling back to a default asset image when none was set;
 * the static toast and warn make a fresh instance per call.
 */
package common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import library.image.ImageUtils;
import library.utils.Logger;

/**
 * Toast提示框
 * <p>
 * <br/>#toast,适用于弹出明显提示。
 * <br/>#warn,弹出框覆盖顶部，带有警告图标覆盖的Toast样式
 *
 */
public class Tips {
    /**
     * 持有对象
     */
    private WeakReference<Context> reference;
	/**
	 * Toast提示框显示时间,默认 {@link Toast#LENGTH_SHORT}
	 */
	private int duration = Toast.LENGTH_SHORT;
	/**
	 * Toast提示框显示位置,默认顶部显示
	 */
	private int gravity = Gravity.TOP;
	/**
	 * Toast提示框前图标
	 */
	private Object icon;

    /**
     * Returns null when the weak reference has been cleared, which makes toast and warn do
     * nothing.
     */
    private Context getContext() {
        return reference != null ? reference.get() : null;
    }

    /**
     * The Context is held weakly, so a pending tip does not keep it reachable.
     */
    private Tips(Context context) {
        reference = new WeakReference<Context>(context);
    }

    public static Tips obtain(Context context) {
        return new Tips(context);
    }

    /**
     * 显示位置
     *
     * @param gravity
     * @return
     */
    public Tips gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * 设置图标
     * @param resId
     * @return
     */
    public Tips icon(int resId) {
        // The resource id is stored as an Integer and only turned into a Drawable inside warn,
        // using that call's Context.
        this.icon = resId;
        return this;
    }

    /**
     * 设置图标
     * @param drawable
     * @return
     */
    public Tips icon(Drawable drawable) {
        this.icon = drawable;
        return this;
    }

    /**
     * 显示时长
     *
     * @param duration
     * @return
     */
    public Tips duration(Integer duration) {
        // A null argument leaves the previous duration, LENGTH_SHORT by default, unchanged.
        if (duration != null) {
            this.duration = duration;
        }
        return this;
    }

    /**
     * 显示时长
     *
     * @param duration
     * @return
     */
    public Tips duration(Long duration) {
        if (duration != null) {
            // The value is truncated toward zero, e.g. 1.9 becomes 1; it is passed straight to
            // Toast.setDuration, which takes LENGTH_SHORT or LENGTH_LONG.
            this.duration = duration.intValue();
        }
        return this;
    }

    /**
     * 显示时长
     *
     * @param duration
     * @return
     */
    public Tips duration(Float duration) {
        if (duration != null) {
            this.duration = duration.intValue();
        }
        return this;
    }

    /**
     * 显示时长
     *
     * @param duration
     * @return
     */
    public Tips duration(Double duration) {
        if (duration != null) {
            this.duration = duration.intValue();
        }
        return this;
    }

    /**
     * 创建Toast控件并显示
     *
     * @param context
     * @param icon     带有Icon的Tips
     * @param message
     * @param isWarning 是否为异常
     */
    private void toast(Context context, Drawable icon, String message, boolean isWarning) {
        try {
            // 在主线程中创建并显示
            new ToastHandler(Looper.getMainLooper(), context, message, duration, icon, gravity).sendEmptyMessage(0);
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    /**
     * 显示Toast信息
     *
     * @param format 内容
     * @param args
     */
    public void toast(String format, Object... args) {
        Context context = getContext();
        if (context != null) {
            try {
                // If formatting throws, e.g. "%d" with a String argument, the unformatted text is
                // shown instead.
                format = String.format(format, args);
            } catch (Exception e) {
            }
            if (context != null && !TextUtils.isEmpty(format)) {
                toast(context, null, format, false);
            }
        }
    }

    /**
     * 显示异常提示信息,在顶部显示
     *
     * @param format 异常信息
     * @param args
     */
    public void warn(String format, Object... args) {
        Context context = getContext();
        if (context != null) {
            try {
                format = String.format(format, args);
            } catch (Exception e) {
            }
            if (context != null && !TextUtils.isEmpty(format)) {
                Drawable icon = null;
                // The default icon is stored in the field, so later warn calls on the same
                // instance reuse it instead of loading it again.
                if (this.icon == null) {
                    // 默认图标
                    this.icon = ImageUtils.obtain(context).assets("widget/images/icon/warnning.png");
                }
                // Only a Drawable or an Integer resource id yields an icon; any other stored value
                // leaves icon null, and the view then hides the image slot.
                if (this.icon instanceof Drawable) {
                    icon = (Drawable) this.icon;
                } else if (this.icon instanceof Integer) {
                    try {
                        int resId = (Integer) this.icon;
                        // A bad resource id is logged and the warning still shows, just without an
                        // icon.
                        icon = context.getResources().getDrawable(resId);
                    } catch (Exception e) {
                        Logger.debug(e);
                    }
                }
                toast(context, icon, format, true);
            }
        }
    }

    /**
     * 建议使用{@link #obtain(Context)}# {@link #toast(String, Object...)}方式
     *
     * @param context
     * @param message
     * @param args
     */
    public static void toast(Context context, String message, Object... args) {
        // Each static call builds a new instance, so gravity, duration and icon are always the
        // defaults here: top, short, and no icon.
        obtain(context).toast(message, args);
    }

    /**
     * 建议使用{@link #obtain(Context)}# {@link #warn(String, Object...)}方式
     *
     * @param context
     * @param message
     * @param args
     */
    public static void warn(Context context, String message, Object... args) {
        obtain(context).warn(message, args);
    }

    /**
     * 功能提示框类，文字前带有图标标识
     */
    private static class ToastHandler extends Handler {
        /**
         * The handler also holds its Context weakly; if it is gone by the time the message
         * arrives, nothing is shown.
         */
        private final WeakReference<Context> reference;
        private final int duration;
        private final String message;
        private final Drawable drawable;
        private final int gravity;

        private ToastHandler(Looper looper, Context context, String message, int duration, Drawable drawable, int gravity) {
            super(looper);
            this.reference = new WeakReference<Context>(context);
            this.message = message;
            this.duration = duration;
            this.drawable = drawable;
            this.gravity = gravity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                Context context = reference != null ? reference.get() : null;
                if (context != null) {
                    // The Toast gets a custom view from getView instead of a standard text layout.
                    Toast toast = new Toast(context);
                    toast.setView(getView(context, this.drawable, this.message));
                    toast.setDuration(this.duration);
                    int height = 0;
                    // The vertical offset depends on an exact gravity match: TOP sits below the
                    // action bar height from marginTop, BOTTOM sits 24dp up, and any other value,
                    // including a combined one like TOP|RIGHT, gets 0.
                    if (gravity == Gravity.TOP) {
                        height = marginTop(context);
                    } else if (gravity == Gravity.BOTTOM) {
                        height = dp2px(context, 24);
                    }
                    // FILL_HORIZONTAL stretches the Toast across the screen width, and the padding
                    // in getView then sets the gap from the edges.
                    toast.setGravity(gravity | Gravity.FILL_HORIZONTAL, 0, height);
                    toast.show();
                }
            } catch (Exception e) {
                Logger.debug(e);
            }
        }
    }

    /**
     * dp转px
     *
     * @param context
     * @param dp
     * @return
     */
    private static int dp2px(Context context, int dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncation, e.g. 2dp at density 1.75
        // gives 3.5 + 0.5 = 4 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 获取布局VIEW
     *
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    private static View getView(Context context, Drawable icon, String msg) {
        LinearLayout main = new LinearLayout(context);
        ImageView img = new ImageView(context);
        TextView tip = new TextView(context);

        // The icon size comes from the TextView's default text size, read before setTextSize(12),
        // so it does not follow the 12sp text.
        int size = (int) tip.getTextSize();
        int px8 = dp2px(context, 8);
        // The icon slot is 1.5 times the text size wide and one text size high, with a right
        // margin of a third of its width, e.g. size 42px gives 63x42 and a 21px gap.
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(size * 3 / 2, size);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        imgParams.rightMargin = imgParams.width/3;//设置图片与文字的间距
        // 文本样式
        tip.setTextSize(12);
        tip.setText(msg);
        tip.setTextColor(Color.WHITE);
        // 图片
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (icon != null) { // 加载图片
            img.setImageDrawable(icon);
        } else {
            // GONE removes the image slot from layout, so a tip without an icon takes no space for
            // it.
            img.setVisibility(View.GONE);
        }

        // 主父布局内容设置
        main.setBackgroundDrawable(getBackground(context));
        main.setPadding(px8, px8, px8, px8);
        main.setOrientation(LinearLayout.HORIZONTAL);
        main.addView(img, imgParams);
        main.addView(tip, tipParams);
        main.setGravity(Gravity.CENTER);
        // 外布局
        LinearLayout linear = new LinearLayout(context);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linear.setPadding(px8, px8, px8, px8);
        linear.setLayoutParams(linearParams);
        linear.addView(main, linearParams);

        return linear;
    }

    /**
     * 代码生成Toast背景图片
     *
     * @return Drawable
     */
    private static Drawable getBackground(Context context) {
        final GradientDrawable drawable = new GradientDrawable();
        // The ARGB color's alpha byte makes the bubble partly see-through, and the corners are
        // rounded by 2dp.
        drawable.setColor(Color.parseColor("#99444444"));
        drawable.setCornerRadius(dp2px(context, 2));
        return drawable;
    }

    /**
     * 获取顶部合适的像素值数值
     *
     * @param context
     * @return
     */
    private static int marginTop(Context context) {
        int height = 0;
        // 获得actionBarSize
        final TypedValue tv = new TypedValue();
        // Reads the theme's action bar height, so a top tip appears below where an action bar
        // would sit.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            height = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        // 检查高度，是否合适
        return height != 0 ? height + dp2px(context, 4) : dp2px(context, 56);
    }


}

/*
 * Default pull-to-refresh header, showing an arrow, a spinner or a result icon next to a one-line
 * label on a light gray background. IPullView's constructor calls onInitContainerLayout, which
 * creates the three icons and the label and loads the arrow and spinner images from assets. Each
 * state callback then sets the label text and calls showIcon, which keeps exactly one icon
 * visible. Rotation animations flip the arrow between pull and hold and spin the refreshing icon.
 * Image loads are tagged with this view so they can be cancelled on detach.
 */
package common.view.pull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.R;

import library.image.ImageUtils;
import library.utils.DisplayUtil;

/**
 * 默认的PullHeader刷新视图
 *
 */

public class PullHeaderView extends IPullView {

    /**
     * Assigned in onInitContainerLayout during the superclass constructor; they have no
     * initializers, so those assignments survive.
     */
    private ImageView icon_arrow;
    private ImageView icon_status;
    private ImageView icon_refreshing;
    private TextView description;

    public PullHeaderView(Context context) {
        super(context);
        init();
    }

    public PullHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PullHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * IPullView's private init also runs; the two do not override each other.
     */
    private void init() {
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * load() returns the bitmap directly, so the image is obtained before this method returns.
     */
    private Drawable getAssetsDrawable(String imageName) {

        Bitmap bitmap = ImageUtils.obtain(getContext())
                .tag(this)
                .assets(imageName)
                .load();

        return new BitmapDrawable(bitmap);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels image requests tagged with this view.
        ImageUtils.cancel(this);
    }

    @Override
    protected void onInitContainerLayout(LinearLayout container) {

        icon_arrow = new ImageView(getContext());
        icon_status = new ImageView(getContext());
        icon_refreshing = new ImageView(getContext());

        description = new TextView(getContext());

        icon_arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon_status.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon_refreshing.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // All icons start hidden; showIcon decides which one appears.
        icon_arrow.setVisibility(View.GONE);
        icon_status.setVisibility(View.GONE);
        icon_refreshing.setVisibility(View.GONE);

        icon_arrow.setImageDrawable(getAssetsDrawable("widget/images/pull/refresh_arrow.png"));
        icon_refreshing.setImageDrawable(getAssetsDrawable("widget/images/pull/refreshing.png"));

        int iconSize = DisplayUtil.dp2px(16);

        ViewGroup.MarginLayoutParams smallIconParams = new ViewGroup.MarginLayoutParams(iconSize, iconSize);

        // The arrow is 1.5 times the small icon, 16 dp * 1.5 = 24 dp.
        ViewGroup.MarginLayoutParams arrowIconParams = new ViewGroup.MarginLayoutParams((int) (iconSize * 1.5f), (int) (iconSize * 1.5f));

        ViewGroup.MarginLayoutParams txtParams = new ViewGroup.MarginLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        container.addView(icon_arrow, arrowIconParams);
        // One params object serves both small icons, so a change to it resizes both.
        container.addView(icon_refreshing, smallIconParams);
        container.addView(icon_status, smallIconParams);
        container.addView(description, txtParams);

        // 58 dp, matching IPullView's defaultHeight.
        container.setMinimumHeight(DisplayUtil.dp2px(58));

        description.setPadding(iconSize / 2, 0, iconSize / 2, 0);
        description.setTextColor(Color.WHITE);
        description.setSingleLine(true);
        description.setGravity(Gravity.CENTER);

        int padding = DisplayUtil.dp2px(20);
        container.setPadding(padding, padding, padding, padding);
    }

    @Override
    protected int getMinHeight() {
        // Zero makes IPullView fall back to defaultHeight as the minimum height.
        return 0;
    }

    @Override
    protected boolean isFloating() {
        return false;
    }

    @Override
    protected void onHide() {
        // Animations are cleared first; with fill-after set, an icon would otherwise keep its
        // rotated pose when shown again.
        icon_arrow.clearAnimation();
        icon_status.clearAnimation();
        icon_refreshing.clearAnimation();

        icon_arrow.setVisibility(GONE);
        icon_status.setVisibility(GONE);
        icon_refreshing.setVisibility(GONE);
    }

    @Override
    protected void onPull(float percent) {
        description.setText(R.string.widget_pull_to_refresh);
        showIcon(icon_arrow);
        // The arrow is flipped back from 180 to 0 degrees only on entering the pull state, for
        // example after a hold. Repeated onPull calls for new percents then do not restart the
        // animation.
        if (getLastState() != STATE_PULL) {
            icon_arrow.startAnimation(getRotateAnimation(180, 0, 200, false));
        }
    }

    @Override
    protected void onHold() {
        description.setText(R.string.widget_release_to_refresh);
        showIcon(icon_arrow);
        // The arrow turns from 0 to 180 degrees and, with fill-after, stays pointing that way
        // while held.
        icon_arrow.startAnimation(getRotateAnimation(0, 180, 200, false));
    }

    @Override
    protected void onRefresh() {
        description.setText(R.string.widget_refreshing);
        // Clears any held arrow rotation before the spinner replaces it.
        icon_arrow.clearAnimation();
        showIcon(icon_refreshing);
    }

    @Override
    protected void onFinish() {
        // The failure image is shown, but the label keeps whatever text the previous state set.
        showIcon(icon_status);
        icon_status.setImageDrawable(getAssetsDrawable("widget/images/pull/refresh_failed.png"));
    }

    @Override
    protected void onFinish(boolean isSucceeded) {
        description.setText(isSucceeded ?
                getContext().getString(R.string.widget_refresh_succeed) :
                getContext().getString(R.string.widget_refresh_failed));

        showIcon(icon_status);
        icon_status.setImageDrawable(getAssetsDrawable(isSucceeded ?
                "widget/images/pull/refresh_succeed.png" :
                "widget/images/pull/refresh_failed.png"));
    }

    @Override
    protected void onAutoLoad() {
        description.setText(R.string.widget_loading);
        showIcon(icon_refreshing);
    }

    /**
     * Shows the given icon and hides the other two. The spinner's endless rotation starts only
     * when it changes from hidden to visible, so calling this again during a refresh does not
     * restart it. Hiding the spinner also stops its animation.
     */
    private void showIcon(View icon) {
        if (icon == icon_arrow) {
            if (icon_arrow.getVisibility() != View.VISIBLE) {
                icon_arrow.setVisibility(View.VISIBLE);
            }
        } else {
            icon_arrow.setVisibility(View.GONE);
        }
        if (icon == icon_status) {
            if (icon_status.getVisibility() != View.VISIBLE) {
                icon_status.setVisibility(View.VISIBLE);
            }
        } else {
            icon_status.setVisibility(View.GONE);
        }
        if (icon == icon_refreshing) {
            if (icon_refreshing.getVisibility() != View.VISIBLE) {
                icon_refreshing.setVisibility(View.VISIBLE);
                icon_refreshing.startAnimation(getRotateAnimation(0, 360, 1500, true));
            }
        } else {
            icon_refreshing.clearAnimation();
            icon_refreshing.setVisibility(View.GONE);
        }
    }

    /**
     * Rotates around the view's center with linear speed. Fill-after keeps the end angle, and
     * isRepeat makes the rotation loop forever, as the spinner uses with 0 to 360 over 1500 ms.
     */
    private static Animation getRotateAnimation(int start, int end, int duration, boolean isRepeat) {

        RotateAnimation rotateAnim = new RotateAnimation(start, end,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        rotateAnim.setRepeatCount(isRepeat ? Animation.INFINITE : 0);
        rotateAnim.setDuration(duration);
        rotateAnim.setFillAfter(true);
        rotateAnim.setInterpolator(new LinearInterpolator());

        return rotateAnim;
    }
}

/*
 * Applies the navigation bar settings of Bar to a window. When the bar is supported, commit() sets
 * the layout flags so content runs under the navigation bar and then paints a background there.
 * The background is either an overlay view added at the bottom of the decor view, or, when the
 * SystemBar gives a content view, a layered background on that view. Its bottom band has the bar
 * color, and the content is padded up by the bar height. When the bar is not supported, both forms
 * are removed and the earlier padding is undone; the inset recorded in the layered drawable tells
 * each later commit how much to add or take off.
 */
package library.utils.bar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import library.utils.DisplayUtil;

public class NavigationBar extends Bar<NavigationBar> {
    protected NavigationBar(@Nullable SystemBar systemBar) {
        super(systemBar);
    }

    /**
     * Moves the fluent chain to the status bar held by the same SystemBar.
     */
    public StatusBar statusBar() {
        return getSystemBar().statusBar();
    }

    protected void commit(Window window) {
        // Below KitKat the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            applyNavigationBar(window, this);
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private void applyNavigationBar(@NonNull Window window, @NonNull NavigationBar bar) {
        // Null arguments return quietly despite the annotations.
        if (window == null || bar == null) {
            return;
        }
        if (bar.isSupport()) {
            FlagCompat.setLayoutStable(window, true);
            FlagCompat.setLayoutHideNavigation(window, true);
            // The draws-backgrounds flag is set before setTranslucentNavigation, because the
            // transparent color that call sets on Lollipop and newer only takes effect with this
            // flag on.
            FlagCompat.setDrawsSystemBarBackground(window, true);
            FlagCompat.setTranslucentNavigation(window, true);
            applyBackground(window, bar);
        } else {
            FlagCompat.setTranslucentNavigation(window, false);
            // Undoes both the overlay view and any padded content background left by an earlier
            // commit.
            removeNavigationView(window);
            // If no padded content was found, the hide-navigation layout flag stays set, and on
            // Lollipop and newer the bar is painted opaque black instead.
            if (applyToContent(window)) {
                FlagCompat.setLayoutHideNavigation(window, false);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setNavigationBarColor(Color.BLACK);
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private void removeNavigationView(Window window) {
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        NavigationView navigationView = getView(decorView, NavigationView.class);
        if (navigationView != null) {
            decorView.removeView(navigationView);
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private boolean applyToContent(Window window) {
        // Depth 1 is used for the SystemBar's content view and depth 2 for the window's
        // android.R.id.content frame. Returns whether a padded background was found and reset.
        View content = getSystemBar().getContentView();
        if (content != null) {
            return insetNavigationBar(content, 1);
        } else {
            content = window.findViewById(android.R.id.content);
            return insetNavigationBar(content, 2);
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private void applyBackground(Window window, NavigationBar bar) {
        View content = getSystemBar().getContentView();
        // The two background forms exclude each other: with a content view the overlay is removed,
        // and without one any padded content background is undone first.
        if (content != null) {
            removeNavigationView(window);
        } else {
            applyToContent(window);
        }
        if (bar.isTransparent()) {
            // 透明时不绘制背景
        } else if (bar.isTranslucent()) {//和主色保持一致
            // Translucent ignores color() and alpha() and uses the main color at alpha 85 of 255,
            // about one third opaque.
            addNavigationView(window, getSystemBar().getMainColor(), 85);
        } else if (content == null) {
            addNavigationView(window, bar.getColor(), bar.getAlpha());
        } else {
            // Draws the bar as the bottom band of the content background and pads the content up
            // to the same height, less the inset an earlier commit padded. For example, a 48 px
            // height gives a 48 px strip of bar color, with the children padded up by 48.
            int navigationHeight = DisplayUtil.getNavigationBarHeight();
            Drawable drawable = content.getBackground();
            FitDrawable layerDrawable = getFitDrawable(drawable, bar.getColor(), bar.getAlpha());
            // On a second commit with the same 48 px height, the copied inset gives padded 48, so
            // the padding grows by 0 instead of another 48.
            int padded = layerDrawable.getLayerInsetBottom();
            layerDrawable.setLayerInsetBottom(1, navigationHeight);
            content.setBackground(layerDrawable);
            applyBottomPadding(content, navigationHeight - padded, true);
        }
    }

    /**
     * Reuses the bar and content layers of a previous FitDrawable, so repeated commits never nest
     * one layered background inside another. A view without a background gets a black content
     * layer. Layer 0 is the bar gradient and layer 1 the content, which is inset from the bottom
     * so the bar band shows below it.
     */
    protected final FitDrawable getFitDrawable(Drawable oldDrawable, Integer color, Integer alpha) {
        Drawable contentDrawable = null;
        Drawable bar = null;
        FitDrawable fitDrawable = null;
        if (oldDrawable == null) {
            contentDrawable = new ColorDrawable(Color.BLACK);
        } else {
            if (oldDrawable instanceof FitDrawable) {
                fitDrawable = (FitDrawable) oldDrawable;
                bar = fitDrawable.getDrawable(0);
                contentDrawable = fitDrawable.getDrawable(1);
            } else {
                contentDrawable = oldDrawable;
            }
            if (!(bar instanceof BarDrawable)) {
                bar = null;
            }
        }
        if (bar == null) {
            bar = new BarDrawable();
        }
        ((BarDrawable) bar).setBottomColor(alphaColor(color, alpha));
        Drawable[] drawables = new Drawable[]{((BarDrawable) bar).getDrawable(), contentDrawable};
        FitDrawable result = new FitDrawable(drawables);
        if (fitDrawable != null) {
            // Copies the old insets so callers can read how much padding an earlier commit already
            // added.
            result.setLayerInset(1, 0, fitDrawable.getLayerInsetTop(), 0, fitDrawable.getLayerInsetBottom());
        }
        return result;
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private boolean insetNavigationBar(View content, int depth) {
        if (content != null && depth > 0) {
            // A FitDrawable marks a view padded by applyBackground. Its bottom inset is zeroed and
            // the same amount is taken off the bottom padding.
            Drawable drawable = content.getBackground();
            if (drawable instanceof FitDrawable) {
                FitDrawable layerDrawable = (FitDrawable) drawable;
                int insetBottom = layerDrawable.getLayerInsetBottom();
                layerDrawable.setLayerInsetBottom(1, 0);
                applyBottomPadding(content, insetBottom, false);
                return true;
            }
            if (content instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) content;
                // Children are tried from the last to the first, and the first hit stops the
                // search.
                for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                    View child = viewGroup.getChildAt(i);
                    if (insetNavigationBar(child, depth--)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private void applyBottomPadding(View content, int navigationHeight, boolean isAdd) {
        ViewGroup parent = (ViewGroup) content.getParent();
        // A view without a parent keeps its padding in both directions.
        if (parent != null) {
            if (isAdd) {
                if (!content.getFitsSystemWindows()) {//当告知内容SystemWindow被占用，此处修改无效
                    content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), content.getPaddingBottom() + navigationHeight);
                }
            } else {//每次都会回滚
                // Example: a bottom padding of 64 with a 48 px inset returns to 16.
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), content.getPaddingBottom() - navigationHeight);
            }
        }
    }

    private void addNavigationView(Window window, Integer color, Integer alpha) {
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // An existing overlay is only recolored, so repeated commits keep a single view.
        NavigationView navigationView = getView(decorView, NavigationView.class);
        int navigationColor = alphaColor(color, alpha);
        if (navigationView != null) {
            navigationView.setBackgroundColor(navigationColor);
        } else {
            navigationView = createNavigationView(window, navigationColor);
            ViewGroup.LayoutParams layoutParams = navigationView.getLayoutParams();
            if (decorView instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutParams);
                params.gravity = Gravity.BOTTOM;
                navigationView.setLayoutParams(params);
                decorView.addView(navigationView);
            } else if (decorView instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                navigationView.setLayoutParams(params);
                decorView.addView(navigationView);
            }
            //其他不能处理
        }
    }

    private NavigationView createNavigationView(Window window, int color) {
        Context context = window.getContext();
        NavigationView navigationView = new NavigationView(context);
        int navigationHeight = DisplayUtil.getNavigationBarHeight();
        // A negative height from DisplayUtil is clamped to 0, giving a view with no height.
        navigationView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(0, navigationHeight)));
        navigationView.setBackgroundColor(color);
        return navigationView;
    }

    /**
     * A separate subclass, so getView matches only this navigation overlay by exact class and not
     * other BarView types.
     */
    private static final class NavigationView extends BarView {
        public NavigationView(Context context) {
            super(context);
        }
    }
}

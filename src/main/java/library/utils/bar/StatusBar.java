/*
 * Draws a colour behind the Android status bar from KitKat on, and undoes that work when the bar
 * is not supported. On a supported commit, window flags let content lay out under the status bar.
 * The colour then goes one of two ways. Without a registered content view, it is a status-height
 * view added to the content frame. With one, it is the top layer of a two-layer FitDrawable
 * background, whose content layer is inset and whose view is padded down. An optional gradient
 * shadow view lives on the decor view. Later commits find their own earlier views and drawables
 * and reuse or remove them, so repeated commits don't stack padding.
 */
package library.utils.bar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import library.utils.DisplayUtil;

/**
 * 描述：实现状态栏适配
 */
public class StatusBar extends Bar<StatusBar> {

    /**
     * Read through isShadow when a supported bar is committed; false removes any shadow view left
     * by an earlier commit.
     */
    private boolean shadowEnabled = false;

    public StatusBar(@Nullable SystemBar bar) {
        super(bar);
    }

    /**
     * Returns the navigation bar cached by the same SystemBar, so apply commits it along with this
     * bar.
     */
    public NavigationBar navigationBar() {
        return getSystemBar().navigationBar();
    }

    public StatusBar shadow(boolean enable) {
        shadowEnabled = enable;
        return this;
    }

    public boolean isShadow() {
        return shadowEnabled;
    }

    /**
     * Below KitKat nothing is changed, matching SystemBar.apply, which never commits there.
     */
    protected void commit(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        applyStatusBar(window, this);
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private void applyStatusBar(@NonNull Window window, @NonNull StatusBar bar) {
        if (window == null || bar == null) return;
        if (bar.isSupport()) {
            // These four flags let content lay out under a translucent status bar whose background
            // the window draws; applyBarColor then supplies the visible colour and offsets.
            FlagCompat.setLayoutStable(window, true);
            FlagCompat.setLayoutFullScreen(window, true);
            FlagCompat.setTranslucentStatus(window, true);
            FlagCompat.setDrawsSystemBarBackground(window, true);
            applyBarColor(window, bar);
        } else {
            // Unsupported: translucency, the colour view, the shadow and any FitDrawable inset
            // with its padding are undone. Layout-fullscreen is cleared only when that inset was
            // found; otherwise, from Lollipop on, the bar is just painted black.
            FlagCompat.setTranslucentStatus(window, false);
            removeStatusView(window);
            applyShadow(window, false);
            if (applyContentPadding(window)) {
                FlagCompat.setLayoutFullScreen(window, false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.BLACK);
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private void removeStatusView(@NonNull Window window) {
        // The content frame is searched because addColorView adds the StatusView there.
        ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
        StatusView view = getView(content, StatusView.class);
        if (view != null) {
            content.removeView(view);
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private boolean applyContentPadding(Window window) {
        boolean res;
        // A registered content view is searched with a budget of 1, the window's content frame
        // with a budget of 2. Returns true only if a FitDrawable background was found and its
        // inset and padding undone.
        View contentView = getSystemBar().getContentView();
        if (contentView != null) {
            res = offsetViewTree(contentView, 1);
        } else {
            ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
            res = offsetViewTree(content, 2);
        }
        return res;
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private void applyBarColor(@NonNull Window window, @NonNull StatusBar bar) {
        // The two ways of drawing exclude each other: a registered content view discards any
        // StatusView, and without one any FitDrawable padding from an earlier commit is undone
        // before the colour view is added.
        View contentView = getSystemBar().getContentView();
        if (contentView != null) {
            removeStatusView(window);
        } else {
            applyContentPadding(window);
        }

        // A transparent bar gets no colour. A translucent one is always an overlay view in the
        // main colour at alpha 85, even when a content view is registered.
        if (!bar.isTransparent()) {
            if (bar.isTranslucent()) {
                addColorView(window, getSystemBar().getMainColor(), 85);
            } else if (contentView == null) {
                addColorView(window, bar.getColor(), bar.getAlpha());
            } else {
                // With a content view, the colour goes into its background. The content layer is
                // pushed down by the status bar height, and the view is padded up to the same amount
                // (less the inset an earlier commit padded) so its children start below the bar.
                int offset = DisplayUtil.getStatusBarHeight();
                Drawable old = contentView.getBackground();
                FitDrawable fitDrawable = getFitDrawable(old, bar.getColor(), bar.getAlpha());
                // Example with a 72 px status bar: the first commit finds no FitDrawable, so
                // padded is 0 and the view gains 72 px; a second commit copies the 72 px inset
                // into the new drawable, so padded is 72 and the padding grows by 0.
                int padded = fitDrawable.getLayerInsetTop();
                fitDrawable.setLayerInsetTop(1, offset);
                contentView.setBackground(fitDrawable);
                //now padding the top view to fit drawable.
                padViewTop(contentView, offset - padded, true);
            }
        }
        // The shadow follows the bar's setting even when the bar is transparent.
        applyShadow(window, bar.isShadow());
    }

    /**
     * Builds the two-layer background: layer 0 is the bar colour, layer 1 the view's own
     * background. A null background becomes plain black. An existing FitDrawable is unwrapped, not
     * nested: its content layer is reused, and so is its bar layer if that is a BarDrawable. Any
     * other drawable becomes the content layer. A new FitDrawable is always returned, carrying the
     * old one's top and bottom insets, so the caller must install it.
     */
    protected final FitDrawable getFitDrawable(Drawable old, Integer color, Integer alpha) {
        BarDrawable barDrawable;
        Drawable contentDrawable;
        FitDrawable fitDrawable;
        if (old == null) {
            fitDrawable = null;
            contentDrawable = new ColorDrawable(Color.BLACK);
            barDrawable = null;
        } else if (old instanceof FitDrawable) {
            fitDrawable = (FitDrawable) old;
            Drawable top = fitDrawable.getDrawable(0);
            contentDrawable = fitDrawable.getDrawable(1);
            barDrawable = top instanceof BarDrawable ? (BarDrawable) top : null;
        } else {
            fitDrawable = null;
            contentDrawable = old;
            barDrawable = null;
        }
        if (barDrawable == null) {
            barDrawable = new BarDrawable();
        }
        final int INDEX_TOP = 0, INDEX_CONTENT = 1;
        barDrawable.setTopColor(alphaColor(color, alpha));
        Drawable[] drawables = new Drawable[2];
        drawables[INDEX_TOP] = barDrawable.getDrawable();
        drawables[INDEX_CONTENT] = contentDrawable;
        FitDrawable res = new FitDrawable(drawables);
        if (fitDrawable != null) {
            res.setLayerInset(INDEX_CONTENT, 0, fitDrawable.getLayerInsetTop(), 0, fitDrawable.getLayerInsetBottom());
        }
        return res;
    }

    /**
     * Finds the first FitDrawable background in the tree and reverses applyBarColor on it: the
     * content layer's top inset goes back to 0, and the view's top padding drops by that inset.
     * Children are visited last to first, and level limits siblings, not depth. With level 2, the
     * last child is searched with 2, the one before it with 1, and earlier ones not at all. The
     * last-child chain can still go any number of levels deep.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private boolean offsetViewTree(View view, int level) {
        if (view == null || level <= 0) return false;

        Drawable drawable = view.getBackground();
        if (drawable instanceof FitDrawable) {
            FitDrawable fitDrawable = (FitDrawable) drawable;
            int insetTop = fitDrawable.getLayerInsetTop();
            fitDrawable.setLayerInsetTop(1, 0);
            padViewTop(view, insetTop, false);
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            final int count = parent.getChildCount();
            for (int i = count - 1; i >= 0; --i) {
                View child = parent.getChildAt(i);
                // the current level is passed on, then lowered for the next sibling
                if (offsetViewTree(child, level--)) return true;
            }
        }
        return false;
    }

    /**
     * Padding changes only for a view that has a parent. Adding is skipped for a view that fits
     * system windows, since such a view already receives the system inset as padding.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private void padViewTop(View view, int offset, boolean add) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            if (add) {
                if (!view.getFitsSystemWindows()) {
                    view.setPadding(
                            view.getPaddingLeft(), view.getPaddingTop() + offset,
                            view.getPaddingRight(), view.getPaddingBottom());
                }

            } else {
                view.setPadding(
                        view.getPaddingLeft(), view.getPaddingTop() - offset,
                        view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }

    /**
     * Recolours the StatusView already in the content frame, or adds a new one as the last child
     * so it draws above earlier children.
     */
    private void addColorView(Window window, Integer color, Integer alpha) {
        ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
        StatusView view = getView(content, StatusView.class);
        int barColor = alphaColor(color, alpha);
        if (view != null) {
            view.setBackgroundColor(barColor);
        } else {
            view = createStatusView(window, barColor);
            content.addView(view);
        }
    }

    /**
     * Enabling gives a found ShadowView a fresh gradient or adds a new one to the decor view;
     * disabling removes the found one.
     */
    private void applyShadow(Window window, boolean enable) {
        ViewGroup decor = (ViewGroup) window.getDecorView();
        ShadowView view = getView(decor, ShadowView.class);
        if (enable) {
            Drawable drawable = createShadowDrawable(0x7F);
            if (view != null) {
                view.setBackgroundDrawable(drawable);
            } else {
                view = createShadowView(window, drawable);
                decor.addView(view);
            }
        } else {
            if (view != null)
                decor.removeView(view);
        }
    }

    private ShadowView createShadowView(Window window, Drawable drawable) {
        Context context = window.getContext();
        ShadowView view = new ShadowView(context);
        int height = DisplayUtil.getStatusBarHeight();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setBackgroundDrawable(drawable);
        return view;
    }

    private StatusView createStatusView(Window window, int color) {
        Context context = window.getContext();
        StatusView view = new StatusView(context);
        int height = DisplayUtil.getStatusBarHeight();
        // A negative height from DisplayUtil becomes 0.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(0, height)));
        view.setBackgroundColor(color);
        return view;
    }

    /**
     * Vertical black fade over eleven stops. With alpha 0x7F (127), part is 12, so the stops run
     * 127, 115, 103 … 19, then fully transparent at the bottom.
     */
    private Drawable createShadowDrawable(int alpha) {
        int[] colors = new int[11];
        int part = alpha / 10;
        for (int i = 0; i < 10; ++i) {
            colors[i] = Color.argb(alpha - (part * i), 0, 0, 0);
        }
        colors[10] = Color.TRANSPARENT;
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * Its own class is the type that removeStatusView and addColorView pass to getView.
     */
    private static final class StatusView extends BarView {

        public StatusView(Context context) {
            super(context);
        }
    }

    /**
     * Rendered through a software layer set at construction.
     */
    private static final class ShadowView extends View {

        public ShadowView(Context context) {
            super(context);
            setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
        }
    }
}

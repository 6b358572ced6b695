/*
 * Static Android view helpers that fill annotated fields by reflection, build rounded-corner
 * backgrounds, centre text on a canvas, wrap a ListView in a pull-to-refresh layout, and add
 * empty-state, back-to-top and badge views inside the nearest RelativeLayout ancestor. Most
 * helpers catch exceptions, pass them to Logger.debug and return null. Badge placement relies on
 * getImageViewRectF and getTextViewRectF to measure content inside the anchor. assistKeyboard
 * switches the window to resize mode and registers a global-layout listener. That listener holds
 * the view weakly, records its first height and visible frame, then shrinks or restores the view
 * whenever the visible frame height changes.
 */
package common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.annotation.ViewInject;
import common.listener.OnKeyBoardStateChangedListener;
import common.view.badge.BadgeView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import library.Library;
import library.utils.DisplayUtil;
import library.utils.Logger;

/**
 * view工具类
 */

public class ViewUtils {

    /**
     * 为Activity里标注{@code ViewInject}注解的域注入view
     * @param activity
     */
    public static void inject(Activity activity){
        // Uses the window's decor view as the root, so every view in the activity's content tree
        // can be found; views not yet inflated are simply not found and their fields keep their
        // current values.
        injectViews(activity, activity.getWindow().getDecorView());
    }

    /**
     * 为标注{@code ViewInject}注解的域注入view
     * @param object
     */
    public static void inject(Object object, View view){
        // Lets any object, not only an activity, have its annotated fields filled from the given
        // view tree.
        injectViews(object, view);
    }

    /**
     * 注入view
     * @param target 目标类的实例
     * @param view
     */
    private static void injectViews(Object target, View view) {
        // A null target or root does nothing.
        if(target == null || view == null){
            return;
        }
        // getDeclaredFields returns only fields declared by the target's own class, including
        // private ones, so annotated fields inherited from a superclass are not injected.
        for(Field field : target.getClass().getDeclaredFields()){
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if(viewInject != null){
                int id = viewInject.value();
                int layout = viewInject.layout();
                // Ids equal to View.NO_ID or 0 are treated as unset and the field is skipped.
                if(id != View.NO_ID && id != 0){
                    try {
                        // Each field is handled in its own try block, so a failure on one field is
                        // logged at the catch and the loop goes on with the rest.
                        Method findViewById = View.class.getDeclaredMethod("findViewById", int.class);
                        // A layout id narrows the search root to that view for this field only.
                        // If it is not found, the given root is kept.
                        View root = view;
                        if(layout != 0 ){
                            View tempLayout = view.findViewById(layout);
                            if(tempLayout != null){
                                root = tempLayout;
                            }
                        }
                        Object v = findViewById.invoke(root, id);
                        // A view that is not found leaves the field's existing value untouched.
                        if(v != null){
                            // Needed so private fields can be written through reflection.
                            field.setAccessible(true);
                            field.set(target, v);
                        }
                    }catch (Exception e){
                        Logger.debug(e);
                    }
                }
            }
        }
    }

    /**
     * 获取字体
     * @param filename
     * @return
     */
    public static Typeface getTypeFace(String filename){
        // Returns null when the asset cannot be loaded; the filename is relative to the assets
        // root, unlike setTextFont, which adds a "fonts/" prefix.
        Typeface typeface = null;
        try {
            typeface =  Typeface.createFromAsset(Library.getContext().getAssets(),filename);
        }catch (Exception e){
            Logger.debug(e);
        }
        return typeface;
    }

    /**
     * Rounds all four corners with the same radius and adds no stroke.
     */
    public static GradientDrawable getCornerDrawable(int color,float radius){
        return getCornerDrawable(color,radius,0,0);
    }

    /**
     * Rounds all four corners and forwards the stroke, which the full overload draws only when
     * strokeWidth is positive.
     */
    public static GradientDrawable getCornerDrawable(int color,float radius,int strokeWidth,int strokeColor){
        return getCornerDrawable(color,radius,true,true,true,true,strokeWidth,strokeColor);
    }

    /**
     * Takes radius before color, unlike the other overloads, and passes them on in the order the
     * full overload expects, with no stroke.
     */
    public static GradientDrawable getCornerDrawable(int radius,int color,boolean topLeft,boolean topRight,boolean bottomLeft,boolean bottomRight){
        return getCornerDrawable(color,radius,topLeft,topRight,bottomLeft,bottomRight,0,0);
    }

    /**
     * 获取圆角背景
     * @param color
     * @param radius
     * @param topLeft
     * @param topRight
     * @param bottomLeft
     * @param bottomRight
     * @return
     */
    public static GradientDrawable getCornerDrawable(int color,float radius,boolean topLeft,boolean topRight,boolean bottomLeft,boolean bottomRight,int strokeWidth,int strokeColor) {
        GradientDrawable drawable=new GradientDrawable();
        drawable.setColor(color);
        //左上 右上 右下 左下
        float[] radii={0, 0, 0, 0, 0, 0, 0, 0};
        // GradientDrawable reads radii as x,y pairs in the order top-left, top-right,
        // bottom-right, bottom-left; for example topLeft and bottomRight with radius 8 give
        // {8,8,0,0,8,8,0,0}.
        if(topLeft){
            radii[0] = radius; radii[1] = radius;
        }
        if(bottomLeft){
            radii[6] = radius; radii[7] = radius;
        }
        if(topRight){
            radii[2] = radius; radii[3] = radius;
        }
        if(bottomRight){
            radii[4] = radius; radii[5] = radius;
        }
        drawable.setCornerRadii(radii);
        // A width of 0, which the shorter overloads pass, draws no stroke.
        if(strokeWidth>0){
            drawable.setStroke(strokeWidth,strokeColor);
        }
        return drawable;
    }

    /**
     * 设置传入的TextView的字体
     * @param context
     * @param fileName
     * @param views
     */
    public static void setTextFont(Context context,String fileName,View... views){
        // The extension is added only when missing, so "title" and "title.ttf" both load
        // "fonts/title.ttf"; a missing asset makes createFromAsset throw, and nothing here catches
        // it.
        if(!fileName.endsWith(".ttf")){
            fileName+=".ttf";
        }
        Typeface face=Typeface.createFromAsset(context.getAssets(), "fonts/"+fileName);
        // One Typeface is shared by all views; arguments that are not TextViews are skipped.
        for(View view:views) {
            if (view instanceof TextView) {
                ((TextView)view).setTypeface(face);
            }
        }
    }

    /**
     * 设置EditText不可复制粘贴
     * @param et
     */
    public static void setEditNoCopyAndPaste(EditText et){
        // A null EditText is ignored; disabling long click removes the long-press path into text
        // selection.
        if(et != null){
            et.setLongClickable(false);
            // Replaces any IME options already set on the field with the no-extract flag, which
            // stops the full-screen extract editor that has its own copy and paste actions.
            et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // The selection callback exists from Honeycomb on; returning false from
            // onCreateActionMode cancels the selection action mode, so the copy/paste menu never
            // appears.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                et.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback(){

                    @Override
                    public boolean onCreateActionMode(ActionMode mode,Menu menu){
                        return false;
                    }
                    @Override
                    public boolean onPrepareActionMode(ActionMode mode,Menu menu){
                        return false;
                    }
                    @Override
                    public void onDestroyActionMode(ActionMode mode){
                    }
                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item){
                        return false;
                    }
                });
            }
        }
    }

    /**
     * 在矩形内画文本（文本相对矩形水平和垂直居中）
     * @param canvas
     * @param text
     * @param paint
     */
    public static void drawTextInRect(Canvas canvas,String text,Paint paint){
        // Uses the whole canvas as the rectangle to centre in.
        drawTextInRect(canvas,new RectF(0,0,canvas.getWidth(),canvas.getHeight()),text,paint);
    }



    /**
     * 在矩形内画文本（文本相对矩形水平和垂直居中）
     * @param canvas
     * @param rectF
     * @param text
     * @param paint
     */
    public static void drawTextInRect(Canvas canvas,RectF rectF,String text,Paint paint){
        // Draws nothing when any argument is null or the text is empty.
        if(canvas != null && rectF != null && !TextUtils.isEmpty(text) && paint != null){
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            // Puts the centre of the font's top-to-bottom span on the rectangle's centre; with
            // centerY 50, top -30 and bottom 8, baseline = 50 - 38/2 + 30 = 61, so the glyphs span
            // 31 to 69, centred on 50.
            int baseline = (int) rectF.centerY() - (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.top;
            // Changes the alignment on the caller's paint, so the x passed to drawText is the
            // horizontal centre.
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, rectF.centerX(), baseline, paint);
        }
    }

    /**
     * Precondition: the list must already have a ViewGroup parent, or the parent lookup fails. The
     * result nests the list as SwipeRefreshLayout > RelativeLayout > list at the list's old
     * position.
     */
    public static SwipeRefreshLayout addSwipeRefresh2List(final ListView list){
        ViewGroup parent=(ViewGroup)list.getParent();

        // Records the list's position so the wrapper takes the same slot among its siblings.
        int index=0;
        for(int i=0;i<parent.getChildCount();i++){
            if(list.equals(parent.getChildAt(i))){
                index=i;
                break;
            }
        }
        ViewGroup.LayoutParams matchParent=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final SwipeRefreshLayout refresh=new SwipeRefreshLayout(list.getContext());
        RelativeLayout container=new RelativeLayout(list.getContext());
        // The list's own params are read before it moves into the wrapper, which then takes them.
        ViewGroup.LayoutParams params = list.getLayoutParams();
        parent.removeView(list);
        // The RelativeLayout between list and refresh layout gives later calls such as
        // addTopButton or addBadge a RelativeLayout ancestor to attach to.
        container.addView(list,matchParent);
        refresh.addView(container,matchParent);
        // A list with no layout params gets match_parent for the wrapper.
        if(params == null){
            params = matchParent;
        }
        parent.addView(refresh, index, params);
        // Replaces any touch listener already on the list; returning false lets the list still
        // handle the event and scroll.
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Refresh is allowed only when the list is at its very top: the first item is
                    // showing and its top is not above the list's top padding, or the list has no
                    // children.
                    if (list.getFirstVisiblePosition() == 0 &&
                            (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getListPaddingTop())) {
                        refresh.setEnabled(true);
                    } else {
                        refresh.setEnabled(false);
                    }
                }
                return false;
            }
        });
        return refresh;
    }

    /**
     * 给list添加无数据显示view
     * @param list
     * @param noDataTip
     * @return
     */
    public static TextView addEmptyView2List(ListView list, String noDataTip){
        // Returns null when list is null; the list must have a ViewGroup parent to receive the
        // empty view.
        TextView tv=null;
        if(list != null){
            tv=new TextView(list.getContext());
            tv.setText(noDataTip);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            // Starts hidden; after setEmptyView the ListView itself switches between showing the
            // list and this text as its adapter becomes empty or not.
            tv.setVisibility(View.GONE);
            // Lets a long tip scroll inside the view when it does not fit.
            tv.setMovementMethod(ScrollingMovementMethod.getInstance());
            ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup parent=(ViewGroup)list.getParent();
            // Added with match_parent to the list's parent, so in a RelativeLayout it covers the
            // same area as the list.
            parent.addView(tv,params);
            list.setEmptyView(tv);
        }
        return tv;
    }


    /**
     * listview 添加返回顶部按钮
     * @param list
     */
    public static void addTopButton(final ListView list, int id) {

        // The button goes into the nearest RelativeLayout that holds the list; when there is none
        // it is null, which the scroll listener checks for. The list itself must not be null,
        // since a scroll listener is set on it below.
        final ImageView imageButton = addRightBottomButton(list, id, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list != null) {
                    list.smoothScrollToPosition(0);
                }
            }
        });

        // Replaces any scroll listener already on the list.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (imageButton != null) {
                    // The button shows once the first visible item is past position 0 and hides
                    // again at the top.
                    imageButton.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * 给anchor所在RelativeLayout添加一个ImageView并置于右下角
     * @param anchor
     * @return
     */
    public static ImageView addRightBottomButton(View anchor, int imageBgId,View.OnClickListener listener) {
        ImageView imageView = null;
        if(anchor != null){
            try {
                // The search starts at the anchor itself when it is a ViewGroup, else at its
                // parent, and walks up to the first RelativeLayout; if the walk reaches a parent
                // that is not a ViewGroup, the cast throws, the exception is logged and null is
                // returned.
                ViewGroup parentWithRl = anchor instanceof ViewGroup ? (ViewGroup) anchor : (ViewGroup) anchor.getParent();
                while(parentWithRl != null && !(parentWithRl instanceof RelativeLayout)){
                    parentWithRl = (ViewGroup) parentWithRl.getParent();
                }

                if(parentWithRl != null && parentWithRl instanceof RelativeLayout){
                    RelativeLayout rl = (RelativeLayout)parentWithRl;
                    Context context = rl.getContext();
                    imageView = new ImageView(context);
                    imageView.setImageResource(imageBgId);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // The fixed 30dp width and height override WRAP_CONTENT; the button sits 15dp
                    // in from the layout's right and bottom edges.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.rightMargin = DisplayUtil.dp2px(15);
                    lp.bottomMargin = DisplayUtil.dp2px(15);
                    lp.width = DisplayUtil.dp2px(30);
                    lp.height = DisplayUtil.dp2px(30);
                    rl.addView(imageView, lp);

                    // Attached after the view is added; a null listener leaves the button with no
                    // click action.
                    imageView.setOnClickListener(listener);

                    return imageView;
                }
            }catch (Exception e){
                Logger.debug(e);
            }
        }
        return null;
    }

    /**
     * 给anchor所在RelativeLayout添加一个view并置于右下角
     * @param anchor
     * @return
     */
    public static View addRightBottomView(View anchor, View view,View.OnClickListener listener) {
        if(anchor != null){
            try {
                // Same RelativeLayout search as addRightBottomButton; a view that already has a
                // parent makes addView throw, which is logged, and null is returned.
                ViewGroup parentWithRl = anchor instanceof ViewGroup ? (ViewGroup) anchor : (ViewGroup) anchor.getParent();
                while(parentWithRl != null && !(parentWithRl instanceof RelativeLayout)){
                    parentWithRl = (ViewGroup) parentWithRl.getParent();
                }

                if(parentWithRl != null && parentWithRl instanceof RelativeLayout){
                    RelativeLayout rl = (RelativeLayout)parentWithRl;
                    Context context = rl.getContext();
                    // The given view is forced to the same 30dp square, 15dp from the right and
                    // bottom edges.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.rightMargin = DisplayUtil.dp2px(15);
                    lp.bottomMargin = DisplayUtil.dp2px(15);
                    lp.width = DisplayUtil.dp2px(30);
                    lp.height = DisplayUtil.dp2px(30);
                    rl.addView(view, lp);

                    view.setOnClickListener(listener);

                    return view;
                }
            }catch (Exception e){
                Logger.debug(e);
            }
        }
        return null;
    }

    /**
     * 获取不可见view
     * @param context
     * @param dp
     * @return
     */
    public static View getInvisibleView(Context context, float dp){
        // INVISIBLE keeps the view's space in layout, so this is an empty block as wide as the
        // screen and dp tall, converted to pixels by DisplayUtil.dp2px.
        LinearLayout ll = new LinearLayout(context);
        View v = new View(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = DisplayUtil.getMetrics().widthPixels;
        lp.height = DisplayUtil.dp2px(dp);
        ll.addView(v, lp);
        ll.setVisibility(View.INVISIBLE);
        return ll;
    }

    /**
     * 返回ImageView的真实显示区域，不包括周围空白部分(例如scaleType为centerInside的ImageView会有空白部分，
     * 不希望将空白部分也计为图片位置)
     * @param imageView
     * @return
     */
    public static RectF getImageViewRectF(ImageView imageView){
        // The image matrix gives the drawn image's offset (translate) and its size (scale times
        // the drawable bounds); for bounds of 100x50, scale 2 and translate (20,40), the result is
        // RectF(20,40,220,140).
        try{
            Matrix matrix = imageView.getImageMatrix();
            Drawable drawable = imageView.getDrawable();
            if(drawable != null){
                Rect realImageRect = drawable.getBounds();
                float[] floatValues = new float[9];
                matrix.getValues(floatValues);

                float realStartX = floatValues[Matrix.MTRANS_X];
                float realStartY = floatValues[Matrix.MTRANS_Y];
                float realEndX = floatValues[Matrix.MTRANS_X] + realImageRect.width() * floatValues[Matrix.MSCALE_X];
                float realEndY = floatValues[Matrix.MTRANS_Y] + realImageRect.height() * floatValues[Matrix.MSCALE_Y];
                return new RectF(realStartX, realStartY, realEndX, realEndY);
            }
        }catch (Exception e){
            Logger.debug(e);
        }
        // Returns null when the view has no drawable or an exception occurs, for example a null
        // imageView.
        return null;
    }

    /**
     * 获取TextView文字显示区域
     * @param textView
     * @return
     */
    public static RectF getTextViewRectF(TextView textView){
        Rect textBounds = null;
        try{
            String text = textView.getText().toString();
            TextPaint paint = textView.getPaint();
            textBounds = new Rect();
            // getTextBounds gives the tight box of the glyphs relative to the baseline origin, so
            // top is usually negative; addBadge uses only its width and height.
            paint.getTextBounds(text, 0, text.length(), textBounds);
        }catch (Exception e){
            Logger.debug(e);
        }
        // Null only when the measurement threw, for example for a null textView.
        return textBounds != null ? new RectF(textBounds) : null;
    }

    /**
     *
     * 添加badge
     * @param anchor
     */
    public static BadgeView addBadge(View anchor) {
        // The RelativeLayout search starts at the anchor's parent, not at the anchor, and walks
        // upward.
        BadgeView badgeView = null;
        if (anchor == null) {
            Logger.debug(new Exception("add badge on null view"));
        } else {
            ViewGroup group = (ViewGroup) anchor.getParent();
            while (group != null && !(group instanceof RelativeLayout)) {
                group = (ViewGroup) group.getParent();
            }
            if (group == null || !(group instanceof RelativeLayout)) {
                Logger.debug(new Exception("add badge on unexpected group:" + (group != null ? group.getClass()
                        .getSimpleName() : group)));
                return null;
            }
            int childCount = group.getChildCount();
            // An existing BadgeView child of that layout is returned instead of a new one being
            // added, so repeated calls share one badge per layout.
            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i);
                if (child instanceof BadgeView) {
                    return (BadgeView) child;
                }
            }
            RelativeLayout relativeLayout = (RelativeLayout) group;
            if (anchor instanceof ImageView) {
                ImageView imageView = (ImageView) anchor;
                RectF imageRectF = getImageViewRectF(imageView);
                if (imageRectF != null) {
                    // Margins are half the empty space around the image inside the ImageView; a
                    // 48x48 view showing a 24x24 image gives 12 and 12. This lines the badge up
                    // with the image's corner when the ImageView sits at the layout's top-right.
                    // Before layout, getWidth and getHeight are 0.
                    badgeView =  addBadgeAtMarginRight(relativeLayout,
                            (imageView.getHeight() - imageRectF.height()) / 2,
                            (imageView.getWidth() - imageRectF.width()) / 2);
                }
            } else if (anchor instanceof TextView) {
                try {
                    TextView textView = (TextView) anchor;
                    RectF textRectF = getTextViewRectF(textView);
                    if (textRectF != null && !TextUtils.isEmpty(textView.getText())) {
                        // Uses the layout's size rather than the TextView's: a 100x40 layout with
                        // text bounds of 60x20 gives marginTop 10 and marginRight 20. Empty text
                        // adds no badge and returns null.
                        badgeView = addBadgeAtMarginRight(relativeLayout,
                                (relativeLayout.getHeight() - textRectF.height()) / 2,
                                (relativeLayout.getWidth() - textRectF.width()) / 2);
                    }
                } catch (Exception e) {
                    Logger.debug(e);
                }
            } else {
                // Anchors that are neither ImageView nor TextView get no badge.
                Logger.debug(new Exception(
                        "add badge on unexpected anchor:" + (anchor != null ? anchor.getClass().getSimpleName() : anchor)));
                return null;
            }
        }
        return badgeView;
    }

    /**
     * 添加在右边距为marginRight,上边距为marginTop的BadgeView
     *
     * @param relativeLayout
     * @param marginTop
     * @param marginRight
     * @return
     */
    private static BadgeView addBadgeAtMarginRight(RelativeLayout relativeLayout, float marginTop, float marginRight) {
        Context context = relativeLayout.getContext();
        BadgeView bv = new BadgeView(context);
        // The badge is an 8dp square pinned to the layout's top-right corner; the float margins
        // are truncated to int.
        int badgeSize = DisplayUtil.dp2px(8);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(badgeSize, badgeSize);
        lp.topMargin = (int) marginTop;
        lp.rightMargin = (int) marginRight;
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addView(bv, lp);
        // Added invisible, so the caller decides when to show it.
        bv.setVisibility(View.INVISIBLE);
        return bv;
    }

    /**
     * 需要顶起弹出键盘部分的view
     * @param bottomView
     */
    public static void assistKeyboard(View bottomView, OnKeyBoardStateChangedListener listener){
        if(bottomView != null){
            // Only an Activity context has its window changed; the new soft input mode replaces
            // the window's existing one and makes the window resize when the keyboard shows.
            if(bottomView.getContext() instanceof Activity){
                ((Activity)bottomView.getContext()).getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            ViewTreeObserver observer = bottomView.getViewTreeObserver();
            // The listener is registered on the view's tree observer and is not removed here.
            observer.addOnGlobalLayoutListener(new KeyBoardListener(bottomView, listener));
        }
    }

    /**
     * Compares each layout pass's visible window frame with the last one seen and resizes the
     * target so its bottom stays above the keyboard.
     */
    private final static class KeyBoardListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Held weakly so the registered listener does not keep the view alive; once the view is
         * collected, callbacks do nothing.
         */
        private final WeakReference<View> reference;
        private int windowVisibleHeight = 0;
        /**
         * Null until the first layout pass, then holds the view's original layout height, which
         * can also be MATCH_PARENT or WRAP_CONTENT, to restore when the keyboard closes.
         */
        private Integer targetLpHeight;
        /**
         * Read once when the listener is created and used as the bottom of a frame with no
         * keyboard.
         */
        private final int deviceHeight;
        private final OnKeyBoardStateChangedListener listener;

        public KeyBoardListener(@NonNull View v, OnKeyBoardStateChangedListener listener) {
            this.listener = listener;
            reference = new WeakReference<>(v);
            deviceHeight = DisplayUtil.getMetrics().heightPixels;
        }

        @Override
        public void onGlobalLayout() {
            View target = reference.get();
            if(target != null){
                //计算出可见屏幕的区域
                Rect windowVisibleRect = getWindowVisibleRect(target);
                //获得当前view目前的可见区域
                Rect targetVisibleRect = getTargetVisibleRect(target);
                ViewGroup.LayoutParams lp = target.getLayoutParams();
                // The first pass only records the baselines and resizes nothing.
                if (targetLpHeight == null) {
                    targetLpHeight = lp.height;
                    windowVisibleHeight = windowVisibleRect.height();
                } else if (windowVisibleHeight != windowVisibleRect.height()) {
                    // The keyboard counts as open when the visible frame ends above the device
                    // bottom; with deviceHeight 1920 and a frame bottom of 1120, it is open.
                    boolean isOpen = windowVisibleRect.bottom < deviceHeight;
                    int diff = windowVisibleHeight - windowVisibleRect.height();
                    if(isOpen){
                        // Resizes when the view's visible bottom extends past the frame height, or
                        // when it was already resized. The new height runs from the view's top to
                        // the frame bottom, so a top of 1000 and a frame bottom of 1120 gives 120.
                        if(targetVisibleRect.bottom > windowVisibleRect.height() || lp.height != targetLpHeight){
                            lp.height = windowVisibleRect.bottom - targetVisibleRect.top;
                            target.requestLayout();
                        }
                    }else {
                        // On close, the original height is restored only if it was changed.
                        if(lp.height != targetLpHeight){
                            lp.height = targetLpHeight;
                            target.requestLayout();
                        }
                    }
                    // Called on every later change of the visible frame height, so the same state
                    // can be reported more than once.
                    if(listener != null){
                        listener.onStateChange(isOpen);
                    }
                    // Updates the baseline so the next pass is compared with this frame.
                    windowVisibleHeight = windowVisibleRect.height();
                }
            }
        }

        private Rect getWindowVisibleRect(View v){
            Rect r = new Rect();
            // Fills the rectangle with the part of the window not covered by system decorations
            // such as the keyboard, in screen coordinates.
            v.getWindowVisibleDisplayFrame(r);
            return r;
        }

        private Rect getTargetVisibleRect(View v) {
            Rect r = new Rect();
            // Fills the rectangle with the visible part of the view in global coordinates; its top
            // is used as the start of the resized height.
            v.getGlobalVisibleRect(r);
            return r;
        }

    }
}

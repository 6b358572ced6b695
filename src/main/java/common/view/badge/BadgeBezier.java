/*
 * Lets a small badge view be dragged off with a stretchy link and popped. attach puts one
 * full-size overlay per context on top of the window's content frame, keeps it in a static map
 * through weak references, and replaces the badge's touch listener. On press the badge is copied
 * into a bitmap, shown by an overlay ImageView, and the badge is hidden. Each move repositions the
 * copy and invalidates, and onDraw calls calculate to rebuild the link path and decide whether the
 * pull passed the trigger distance. On release past that distance a frame animation read from a
 * zip plays and the dismiss listener fires; otherwise the badge reappears and bounces.
 */
package common.view.badge;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import library.image.ImageUtils;
import library.utils.Logger;

/**
 * 覆盖在内容区上的拖拽层：拖动小红点时用贝塞尔曲线绘制粘连效果，
 * 拖出一定距离松手后播放气泡帧动画并通知消失。
 */
public class BadgeBezier extends FrameLayout
{
    // 动画路径
    private Object anim = DEFAULT_ANIM;

    //动画路径，请修改此处，选择你喜欢的动画或Zip文件
    private static final String DEFAULT_ANIM = "widget/images/badge/badge_bubble.zip";
    /**
     * Enlarges the dragged copy by 5% while it is held.
     */
    private static final float MAX_SCALE = 1.05f;
    /**
     * Registry of overlays keyed by context, holding them weakly; the static methods lock on it
     * while they look up, create or remove entries.
     */
    private static final ConcurrentHashMap<String, WeakReference<BadgeBezier>> map = new ConcurrentHashMap<>();

    //是否已移动、是否正在触摸、是否已超过消失距离
    boolean isMove, isTouch, isTrigger;
    /**
     * Closed outline of the link between the two circles, rebuilt by calculate on each draw while
     * dragging.
     */
    private Path path;

    ImageView dragView;//那个拖动的原点
    Paint paint;

    /**
     * Set on each press to half the shorter side of the pressed view, using integer division, so a
     * 25x40 view gives 12.
     */
    float corner = 0; // 原点最大半径
    /**
     * Radius of both drawn circles and half the width of the link's ends; calculate sets it, and
     * release sets it to 0.
     */
    float radius = corner;// 拖动时，原点半径
    /**
     * Centre of the dragged copy in this overlay's coordinates, clamped on each move.
     */
    float dragX = 0;
    float dragY = 0;
    /**
     * Control point of both curves: the midpoint between the start and drag centres, set on each
     * move.
     */
    float anchorX = 0;
    float anchorY = 0;
    /**
     * Centre of the pressed view in this overlay's coordinates, fixed for the whole gesture.
     */
    float startX = 0;
    float startY = 0;
    /**
     * Bounce played on a released view that was not dismissed; it is kept so that a new press or a
     * detach can cancel it.
     */
    ValueAnimator mBounceAnimator = null;

    public BadgeBezier(Context context)
    {
        super(context);
        init();
    }

    public BadgeBezier(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public BadgeBezier(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public BadgeBezier(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 初始化
     */
    private void init()
    {
        // A transparent background leaves the content below visible; the overlay paints only the
        // link while dragging.
        setBackgroundColor(Color.TRANSPARENT);
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Default link colour, used until a press picks a colour from the view.
        paint.setColor(Color.RED);

        FrameLayout.LayoutParams lp =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // One reused ImageView shows the copy of whichever badge is being dragged, and it stays
        // hidden between gestures.
        dragView = new ImageView(getContext());
        dragView.setLayoutParams(lp);
        dragView.setVisibility(View.INVISIBLE);         // 这里应该直接是不可见的
        dragView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        dragView.setFocusable(false);
        dragView.setFocusableInTouchMode(false);
        addView(dragView);
    }

    /**
     * Converts dp to pixels, rounding to nearest: at density 1.5, 8 dp gives 8*1.5+0.5 = 12.5,
     * truncated to 12.
     */
    public int dp2px(float dpValue)
    {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * onDraw()比较纠结的地方就是：图形坐标。
     */
    private void calculate()
    {
        int trigger = Math.min(getWidth(), getHeight()) / 3;    //触发消失的距离：本控件短边的1/3
        int minRadius = dp2px(3);                              //拖动时的最小半径
        float distance = (float) Math.sqrt(Math.pow((dragY - startY), 2) + Math.pow((dragX - startX), 2));  //两者中心点距离

        // The radius shrinks linearly from corner at distance 0 to 0 at the trigger distance, and
        // is then held at minRadius. For example, corner 20, trigger 360 and distance 180 give
        // 10.
        radius = corner - corner * distance / trigger;
        radius = Math.max(minRadius, radius);                  //限制最小
        isTrigger = distance > trigger;                         //触发消失

        // The four end points are offset perpendicular to the line from the start centre to the
        // drag centre. For a drag straight to the right the quotient is 0, so a is 0, offsetX is 0
        // and offsetY is the radius: points 1 and 4 sit below and above the start centre, and
        // points 2 and 3 below and above the drag centre.
        double a = Math.atan((dragY - startY) / (dragX - startX));   //旋转角度
        float offsetX = (float) (radius * Math.sin(a));
        float offsetY = (float) (radius * Math.cos(a));

        float x1 = startX - offsetX;
        float y1 = startY + offsetY;
        float x2 = dragX - offsetX;
        float y2 = dragY + offsetY;
        float x3 = dragX + offsetX;
        float y3 = dragY - offsetY;
        float x4 = startX + offsetX;
        float y4 = startY - offsetY;

        // The outline runs from the start circle to the drag circle along a curve bent toward the
        // midpoint, crosses the drag circle, and comes back along a second such curve, so the link
        // narrows in the middle.
        path.reset();
        path.moveTo(x1, y1);
        path.quadTo(anchorX, anchorY, x2, y2);
        path.lineTo(x3, y3);
        path.quadTo(anchorX, anchorY, x4, y4);
        path.lineTo(x1, y1);

    }

    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // The link is drawn only after a move and while the copy is visible; calculate runs here,
        // so each redraw that a move requests refreshes isTrigger.
        if(isMove && dragView != null && dragView.getVisibility() == View.VISIBLE)
        {
            calculate();

            // Past the trigger distance, or after release, no link is painted, so it looks
            // snapped.
            if(!isTrigger && isTouch && dragView != null)
            {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC_OVER);
                // The framework draws children, such as the dragged copy, after onDraw, so they
                // appear above the link.
                canvas.drawPath(path, paint);
                canvas.drawCircle(startX, startY, radius, paint);               //绘制原点
                canvas.drawCircle(dragX, dragY, radius, paint);
            }
            else
            {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC_OVER);
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Replaces any touch listener of v with one that drives this overlay. The overlay is shared,
     * so its drag fields describe only the view currently being dragged.
     */
    private void attachTo(final View v, final OnDismissListener dismissListener)
    {
        v.setOnTouchListener(new OnTouchListener()
        {
            // Raw screen coordinates of the press; each move is measured from them.
            private float downX, downY;
            private int[] relocate = new int[2];
            private int thisX, thisY;

            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getAction();

                switch(action)
                {
                    case MotionEvent.ACTION_DOWN:
                        // Reset for each gesture so that state left by the previous drag cannot
                        // draw a link or trigger a dismiss.
                        isTouch = true;
                        isMove = false;
                        isTrigger = false;

                        downX = event.getRawX();
                        downY = event.getRawY();

                        // A bounce still running from the previous release would keep rescaling
                        // the view while it is captured.
                        if(mBounceAnimator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        {
                            mBounceAnimator.cancel();
                        }

                        // Stops ancestors such as scrolling containers from taking over the
                        // gesture.
                        v.getParent().requestDisallowInterceptTouchEvent(true);


                        //长宽最小为半径；
                        corner = Math.min(v.getWidth(), v.getHeight()) / 2;
                        // The link colour follows the view: a BadgeView's badge colour, or a
                        // TextView's non-zero drawing-cache background colour; otherwise the
                        // previous colour stays.
                        if (v instanceof BadgeView)
                        {
                            paint.setColor(((BadgeView) v).getBadgeColor());
                        }
                        else if (v instanceof TextView && v.getDrawingCacheBackgroundColor() != 0)
                        {
                            paint.setColor(v.getDrawingCacheBackgroundColor());
                        }
                        v.getLocationOnScreen(relocate);    //获取被拖动控件初始位置坐标

                        int[] rtLocate = new int[2];
                        getLocationOnScreen(rtLocate);      //获取相对位置
                        thisX = rtLocate[0];
                        thisY = rtLocate[1];
                        //开始位置 = 当前位置-相对位置 + 被拖动控件一半宽度。
                        startX = relocate[0] - rtLocate[0] + v.getWidth() / 2;
                        // For example, a 40x20 view at screen (300, 500) in an overlay at screen
                        // (0, 75) starts at (320, 435).
                        startY = relocate[1] - rtLocate[1] + v.getHeight() / 2;

                        // The view is drawn into a bitmap and shown by the copy, then hidden, so
                        // only the copy moves.
                        Bitmap b = view2Bitmap(v);              //绘制View
                        dragView.setImageBitmap(b);
                        dragView.setVisibility(View.VISIBLE);
                        v.setVisibility(View.INVISIBLE);

                        // 新的原点要等于原Item的中心位置
                        ViewCompat.setX(dragView, startX - v.getWidth() / 2);
                        ViewCompat.setY(dragView, startY - v.getHeight() / 2);

                        ViewCompat.setScaleX(dragView, MAX_SCALE);
                        ViewCompat.setScaleY(dragView, MAX_SCALE);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        isMove = true;
                        // Offset from the press in screen pixels. Adding it to the start centre
                        // gives the new centre in overlay coordinates, because a shift is the same
                        // in both.
                        float moveX = event.getRawX() - downX;
                        float moveY = event.getRawY() - downY;

                        int offsetW = dragView.getWidth() / 2;
                        int offsetH = dragView.getHeight() / 2;
                        int padding = dp2px(8);   //边界距离

                        dragX = (moveX + startX);
                        // Keeps the copy 8 dp from each overlay edge: with a 1080-wide overlay, a
                        // 40-wide copy and 16 px of padding, dragX stays within 36..1044.
                        dragX = Math.max(dragX, padding + offsetW);
                        dragX = Math.min(dragX, getWidth() - padding - offsetW);    //不能超出本控件区域

                        dragY = (moveY + startY);
                        dragY = Math.max(dragY, padding + offsetH);
                        dragY = Math.min(dragY, getHeight() - padding - offsetH);

                        anchorX = (dragX + startX) / 2;
                        anchorY = (dragY + startY) / 2;

                        float newX = dragX - dragView.getWidth() / 2;
                        float newY = dragY - dragView.getHeight() / 2;

                        ViewCompat.setX(dragView, newX);
                        ViewCompat.setY(dragView, newY);

                        // The redraw runs onDraw, which rebuilds the path from these values.
                        invalidate();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Clearing isTouch makes the next draw leave the link out.
                        isTouch = false;
                        radius = 0; // 手指松开时，小球半径为0

                        // isTrigger comes from the last calculate() call of this gesture, which
                        // onDraw made.
                        if(isTrigger)
                        {                                       // 已经拖动到极限，松开手播放气泡动画消失
                            // The copy plays the frames where it was released, while the original
                            // view stays hidden and is passed to the listener.
                            AnimationDrawable animation = getBubbleAnimation();
                            dragView.setImageDrawable(animation);
                            animation.start();

                            if (dismissListener != null)
                            {
                                dismissListener.onDismiss(v);
                            }
                        }
                        else
                        {                              // 没有拖动到极限，重置view原点
                            // Not dismissed: the copy is cleared and hidden, and the original is
                            // shown again.
                            dragView.setImageBitmap(null);
                            dragView.setVisibility(View.INVISIBLE);
                            v.setVisibility(View.VISIBLE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            {
                                // Scales the original from 0.8 to 1 over 200 ms with a bounce,
                                // applying each value to both axes.
                                mBounceAnimator = ObjectAnimator.ofFloat(0.8f, 1.0f);//从0.8倍弹回原大小
                                mBounceAnimator.setDuration(200);
                                mBounceAnimator.setRepeatCount(0);
                                mBounceAnimator.setInterpolator(new BounceInterpolator());

                                mBounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                                {
                                    public void onAnimationUpdate(ValueAnimator animation)
                                    {
                                        float f = (Float) animation.getAnimatedValue();
                                        ViewCompat.setScaleX(v, f);
                                        ViewCompat.setScaleY(v, f);
                                    }
                                });

                                mBounceAnimator.start();
                            }
                            else
                            {
                                // Below Honeycomb the view is set straight to full size.
                                ViewCompat.setScaleX(v, 1f);
                                ViewCompat.setScaleY(v, 1f);
                            }
                        }
                        break;
                }

                // Consuming every event, DOWN included, is what lets the view keep receiving the
                // MOVE and UP events of the gesture.
                return true;
            }
        });
    }

    /**
     * Renders the view at its laid-out size into a new ARGB_8888 bitmap; the view needs a non-zero
     * width and height, since Bitmap.createBitmap rejects sizes of zero.
     */
    public static Bitmap view2Bitmap(View view)
    {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        view.draw(canvas);

        return bitmap;
    }

    /**
     * 根据Zip文件获取相应的帧动画
     */
    final AnimationDrawable getBubbleAnimation()
    {
        // Frames are ordered by entry name ignoring case, so the order of files inside the zip
        // does not matter; names that differ only in case collapse to one frame holding the later
        // entry's image.
        final Map<String, Drawable> map = new TreeMap<String, Drawable>(new Comparator<String>()
        {
            public int compare(String s, String t1)
            {
                return s.compareToIgnoreCase(t1);
            }
        });

        // Any failure while opening or reading the zip is logged, and the frames read before it
        // are kept.
        InputStream inStream = getInputStream(getContext(), anim);
        ZipInputStream zipInputStream = null;

        try
        {
            zipInputStream = new ZipInputStream(inStream);
            ZipEntry entry;
            while((entry = zipInputStream.getNextEntry()) != null)
            {
                // Each entry is decoded straight from the zip stream, which is positioned at that
                // entry.
                Drawable d = getAssetsDrawable(entry.getName(), zipInputStream);
                if(d != null)
                {
                    map.put(entry.getName(), d);
                }

                zipInputStream.closeEntry();
            }
            zipInputStream.close();
        }
        catch(Exception e)
        {
            Logger.debug(e);
        }
        finally
        {
            if(zipInputStream != null)
            {
                try
                {
                    zipInputStream.close();
                }
                catch(IOException e)
                {
                    // 关闭失败时忽略
                }
            }
        }

        // Each frame shows for 200 ms, so three images take 600 ms before the final transparent
        // frame.
        AnimationDrawable animation = new AnimationDrawable();
        for(Map.Entry<String, Drawable> e : map.entrySet())
        {
            animation.addFrame(e.getValue(), 200);
        }

        // 让动画结束时消失
        animation.addFrame(new ColorDrawable(Color.TRANSPARENT), 200);
        // One-shot, so the animation stops on the transparent frame instead of looping.
        animation.setOneShot(true);

        return animation;
    }

    private Drawable getAssetsDrawable(String drawableName, InputStream inStream)
    {
        // This overlay is passed as the tag, the same object that is later given to
        // ImageUtils.cancel on detach.
        Bitmap bmp = ImageUtils.obtain(getContext())
                .tag(this)
                .flag(drawableName)
                .inputStream(inStream, false)
                .load();

        return new BitmapDrawable(bmp);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        ImageUtils.cancel(this);

        if(mBounceAnimator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            mBounceAnimator.cancel();
        }

        // Drops this context's entry so that the next attach builds a new overlay instead of
        // reusing a detached one.
        synchronized(map)
        {
            map.remove(key(getContext()));
        }

        super.onDetachedFromWindow();
    }
    //----------------------------------------------------------------------------------------------

    public static boolean attach(View view)
    {
        return attach(view, null);
    }

    /**
     * Reuses the overlay registered for the view's context while it is still reachable, and
     * otherwise adds a new one; returns false only when no content frame is found.
     */
    public static boolean attach(View view, OnDismissListener onDismissListener)
    {
        boolean result = false;
        Context context = view.getContext();
        // Holding the lock makes lookup, creation and registration one step, so two callers cannot
        // add two overlays for one context.
        synchronized(map)
        {
            WeakReference<BadgeBezier> reference = map.get(key(context));
            BadgeBezier badgeBezier = null;
            if(reference != null)
            {
                badgeBezier = reference.get();
            }

            if(badgeBezier == null)
            {
                badgeBezier = addFrame(view);
            }

            if(badgeBezier != null)
            {
                // Stored weakly, so the registry alone does not keep the overlay alive.
                map.put(key(context), new WeakReference<BadgeBezier>(badgeBezier));
                badgeBezier.attachTo(view, onDismissListener);
                result = true;
            }

            return result;
        }
    }

    private static BadgeBezier addFrame(View targetView)
    {
        Context context = targetView.getContext();
        // The content frame is looked up through the view's root first, then through the
        // Activity's decor view when the context is an Activity.
        ViewGroup realContentView = (ViewGroup) targetView.getRootView().findViewById(android.R.id.content);
        if(realContentView == null)
        {
            if((context instanceof Activity))
            {
                realContentView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            }
        }

        BadgeBezier badgeBezier = null;
        if(realContentView != null)
        {
            // Added last at full size, the overlay sits above the frame's other children and can
            // draw anywhere in it.
            FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            badgeBezier = new BadgeBezier(context);
            realContentView.addView(badgeBezier, rlp);
        }

        return badgeBezier;
    }

    /**
     * The key is the context's toString, which by default is the class name plus the hash code, so
     * each context instance gets its own overlay.
     */
    private static String key(Context context)
    {
        return String.valueOf(context);
    }

    /**
     * Opens the animation source by its type: an InputStream is returned as is, and an Integer
     * opens a raw resource. A String is tried as an asset path unless it starts with "/", then as
     * a file path, and finally read as the string's own bytes in the platform charset. Any other
     * type gives null.
     */
    public static InputStream getInputStream(Context context, Object entity)
    {
        InputStream inStream = null;
        String str = null;
        try
        {
            if(entity instanceof InputStream)
            {
                return (InputStream) entity;
            }
            else if(entity instanceof String)
            {
                str = (String) entity;
                // 不以"/"开头时先从assets中查找，否则按文件路径读取
                if(!str.startsWith("/"))
                {
                    try
                    {
                        inStream = context.getAssets().open(str);
                    }
                    catch(Exception e)
                    {
                        // assets中不存在时继续按文件路径读取
                    }
                }

                if(inStream == null)
                {
                    try
                    {
                        inStream = new FileInputStream(str);
                    }
                    catch(Exception e)
                    {
                        // 文件不存在时使用字符串内容本身
                    }
                }

                if(inStream == null)
                {
                    inStream = new ByteArrayInputStream(str.getBytes());
                }
            }
            else if(entity instanceof Integer)
            {
                return context.getResources().openRawResource((Integer) entity);
            }
        }
        catch(Exception e)
        {
            Logger.debug(e);
        }

        return inStream;
    }

    /**
     * Called with the original view when it is released past the trigger distance, as the bubble
     * frames start.
     */
    public static interface OnDismissListener
    {
        void onDismiss(View view);
    }
}

package common.view.pull;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import library.utils.InnerHandler;

/**Pull to refresh / load layout hosting one content view and a header / footer {@link IPullView}
 * <p>Set Header/FooterView: {@link #setHeaderView(IPullView)} / {@link #setFooterView(IPullView)} <p>Default view: {@link PullHeaderView}
 * <p>State changes of the Header/Footer views go through {@link #onStateChange(IPullView, int, Object) onStateChange}</p>*/
public class SwipeLayout extends FrameLayout{
    /**header view*/
    private IPullView mHeaderView;
    /**footer view*/
    private IPullView mFooterView;
    /**content view*/
    private View mContentView;
    /**pull header / footer is up / down*/
    private boolean isPullingUp,isPullingDown;
    /**click down Y*/
    private float mTouchDownY;
    /**after pull Y*/
    private float mPullY;
    /**last Y*/
    private float mTouchLastY;
    /**the distance need to set a load mode*/
    private float mDistanceHeader,mDistanceFooter;
    /**notified when a pulled header / footer is released*/
    private SwipeLayout.OnPullListener mListener;
    /**whether headerView/footerView floats over the content, and whether headerView/footerView may be shown*/
    private boolean isHeaderFloating = false,isFooterFloating = false,canHeaderViewShow = true,canFooterViewShow = false;
    /**auto refresh*/
    private boolean isHeaderViewAutoLoad = false;
    /**touch slop and drag ratio*/
    private float mTouchSlop,dragRatio = 0.25f;
    /**scrolls the pulled view back*/
    private ScrollHandler scrollHandler = new SwipeLayout.ScrollHandler(this);
    /**
     * Whether a finger is down. While it is, finishing a view does not start the scroll-back.
     */
    private boolean isTouched = false;
    /**whether the finger moved since ACTION_DOWN*/
    private boolean isMoved = false;
    /**whether the move has passed the touch slop*/
    private boolean canDrag = false;

    public SwipeLayout(Context context){
        super(context);
        init();
    }

    public SwipeLayout(Context context,AttributeSet attrs){
        super(context,attrs);
        init();
    }

    public SwipeLayout(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwipeLayout(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes){
        super(context,attrs,defStyleAttr,defStyleRes);
        init();
    }

    private void init(){
        // The slop also sets the size of each rebound step.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        // Header and footer children are skipped. The last other child becomes the content, and
        // more than one throws.
        int count = 0;
        for(int i = 0;i < getChildCount();i++){
            View child = getChildAt(i);
            if(child instanceof IPullView) continue;
            count++;
            mContentView = child;
        }
        if (count > 1) throw new IllegalStateException(getClass().getSimpleName() + " can host only one direct child");
        /**disable over-scroll of the content*/
        if(mContentView != null) mContentView.setOverScrollMode(OVER_SCROLL_NEVER);
        /**default Header*/
        if(mHeaderView == null) setHeaderView(new PullHeaderView(getContext()));
    }

    /**when removed from window*/
    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        // Drops pending rebound steps so they no longer change the detached layout.
        scrollHandler.cancel();
    }

    public void setHeaderView(@Nullable IPullView headerView){
        if(mHeaderView != null) removeView(mHeaderView);
        mHeaderView = headerView;
        // defaultHeight is used until the posted runnable reads the measured height.
        mDistanceHeader = headerView != null ? headerView.defaultHeight : 0;
        if(headerView != null){
            isHeaderFloating = headerView.isFloating();
            addView(headerView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            headerView.setVisibility(GONE);
            headerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            headerView.getContentView().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            // Runs after the first layout, when the measured height replaces defaultHeight. The
            // null check covers a header removed before it runs.
            post(new Runnable(){
                @Override
                public void run(){
                    if(mHeaderView == null) return;
                    int height = mHeaderView.getMeasuredHeight();
                    if(height > 0) mDistanceHeader = height;
                    headerViewAutoLoad();
                }
            });
            requestLayout();
        }
    }

    public IPullView getHeaderView(){return mHeaderView;}

    public void setFooterView(@Nullable IPullView footerView){
        if(mFooterView != null) removeView(mFooterView);
        mFooterView = footerView;
        mDistanceFooter = footerView != null ? footerView.defaultHeight : 0;
        if(footerView != null){
            isFooterFloating = footerView.isFloating();
            addView(footerView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            footerView.setVisibility(GONE);
            footerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            footerView.getContentView().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            post(new Runnable(){
                @Override
                public void run(){
                    if(mFooterView == null) return;
                    int height = mFooterView.getMeasuredHeight();
                    if(height > 0) mDistanceFooter = height;
                }
            });
            requestLayout();
        }
    }

    public IPullView getFooterView(){return mFooterView;}

    /**change whether the header / footer may be shown, default header shown / footer not*/
    public void setCanHeaderViewShow(boolean canHeaderViewShow){this.canHeaderViewShow = canHeaderViewShow;}
    public void setCanFooterViewShow(boolean canFooterViewShow){this.canFooterViewShow = canFooterViewShow;}

    /**set whether allow header view load data automatically*/
    public void setAllowHeaderViewAutoLoad(boolean isHeaderViewAutoLoad){
        this.isHeaderViewAutoLoad = isHeaderViewAutoLoad;
    }

    /**
     * One-shot: the flag is cleared first, so the header auto-loads only once. The header is laid
     * out fully shown in STATE_AUTO_LOAD and the listener is told as if it were released.
     */
    private void headerViewAutoLoad(){
        if(isHeaderViewAutoLoad){
            isHeaderViewAutoLoad = false;
            mPullY = mDistanceHeader;
            requestLayout();
            onStateChange(mHeaderView,IPullView.STATE_AUTO_LOAD);
            if(mListener != null) mListener.onHeaderRelease();
        }
    }

    @Override
    protected void onLayout(boolean change,int l,int t,int r,int b){
        // The pulling flags follow the last laid-out mPullY. Touch release and the rebound steps
        // read them, not the live value.
        isPullingDown = mPullY > 0f;
        isPullingUp = mPullY < 0f;
        /**top-->bottom offset*/
        int offset = (int) (mPullY + 0.5);
        /**headerView*/
        if(mHeaderView != null && canHeaderViewShow){
            // The header bottom sits at offset and its top is capped at 0. With height 150 and
            // offset 60 it spans -90..60. With offset 200 it stretches to 0..200, and bottom
            // gravity keeps its content low.
            mHeaderView.layout(0,Math.min(0,offset-mHeaderView.getMeasuredHeight()),Math.min(r-l,mHeaderView.getMeasuredWidth()),offset);
        }
        /**footerView*/
        if(mFooterView != null && canFooterViewShow){
            // The footer mirrors the header below the layout. With height 1000, footer 150 and
            // offset -60 it spans 940..1090. With offset -200 it stretches to 800..1000.
            mFooterView.layout(0,Math.min(b-t,(b-t)+offset),Math.min(r-l,mFooterView.getMeasuredWidth()),Math.max(b-t,(b-t)+offset+mFooterView.getMeasuredHeight()));
        }
        /**content*/
        if(mContentView != null){
            // A non-floating footer pushes the content up by the pull.
            if(isPullingUp && !isFooterFloating){
                int bottom = offset + Math.min(b,mContentView.getMeasuredHeight());
                mContentView.layout(0,bottom-mContentView.getMeasuredHeight(),Math.min(r-l,mContentView.getMeasuredWidth()),bottom);
            }else if(!isHeaderFloating){
                // A non-floating header pushes the content down by the pull. A floating one leaves
                // it in place underneath.
                mContentView.layout(0,Math.max(0,offset),Math.min(r-l,mContentView.getMeasuredWidth()),Math.min(b,offset+mContentView.getMeasuredHeight()));
            }else{
                /**overlay display*/
                mContentView.layout(0,0,mContentView.getMeasuredWidth(),mContentView.getMeasuredHeight());
            }
        }
    }

    /**finishes a loading header and scrolls it back*/
    public void finishHeaderView(){finishHeaderView(null);}

    /**finishes a loading header and scrolls it back, delayed when a result is given*/
    public void finishHeaderView(Boolean isSucceeded){
        // Only STATE_REFRESH and STATE_AUTO_LOAD are finished. At rest the view goes straight to
        // STATE_HIDE. Otherwise it goes to STATE_FINISH and scrolls back, 1000 ms later when a
        // result is given. While a finger is down, ACTION_UP starts the scroll-back instead.
        if(getStateHeader() == IPullView.STATE_REFRESH || getStateHeader() == IPullView.STATE_AUTO_LOAD){
            if(mPullY == 0f) onStateChange(mHeaderView,IPullView.STATE_HIDE,isSucceeded);
            else{
                onStateChange(mHeaderView,IPullView.STATE_FINISH,isSucceeded);
                if(!isTouched) scrollHandler.schedule(mHeaderView,isSucceeded != null ? 1000 : 0);
            }
        }
    }

    /**finishes a loading footer and scrolls it back*/
    public void finishFooterView(){finishFooterView(null);}

    /**finishes a loading footer and scrolls it back, delayed when a result is given*/
    public void finishFooterView(Boolean isSucceeded){
        if(getStateFooter() == IPullView.STATE_REFRESH || getStateFooter() == IPullView.STATE_AUTO_LOAD){
            if(mPullY == 0f) onStateChange(mFooterView,IPullView.STATE_HIDE,isSucceeded);
            else{
                onStateChange(mFooterView,IPullView.STATE_FINISH,isSucceeded);
                if(!isTouched) scrollHandler.schedule(mFooterView,isSucceeded != null ? 1000 : 0);
            }
        }
    }

    /**tracks the pull distance (mPullY) from the touch events*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        boolean consumed;
        if(mContentView == null) consumed = super.dispatchTouchEvent(ev);
        else{
            switch(ev.getActionMasked()){
                case MotionEvent.ACTION_DOWN:{
                    isTouched = true;
                    isMoved = false;
                    canDrag = false;
                    mTouchLastY = mTouchDownY = ev.getY();
                    // A new touch stops any rebound, so the finger takes the view where it is.
                    scrollHandler.cancel();
                    mContentView.setOverScrollMode(OVER_SCROLL_NEVER);
                    /**execute onLayout method*/
                    requestLayout();
                
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:{
                    isTouched = false;
                    // Only a release with a non-zero pull is handled. STATE_HOLD becomes STATE_REFRESH
                    // only when that view may be shown, and only then is the listener told.
                    if(mPullY != 0){
                        IPullView view = null;
                        if(isPullingDown) view = mHeaderView;
                        if(isPullingUp) view = mFooterView;
                        if(view != null){
                            // STATE_REFRESH, STATE_AUTO_LOAD and STATE_FINISH are kept on release.
                            if(view.getState() != IPullView.STATE_REFRESH && view.getState() != IPullView.STATE_AUTO_LOAD && view.getState() != IPullView.STATE_FINISH){
                                if(view.getState() == IPullView.STATE_HOLD && ((view == mHeaderView && canHeaderViewShow) || (view == mFooterView && canFooterViewShow))){
                                    onStateChange(view,IPullView.STATE_REFRESH);
                                    if(mListener != null){
                                        if(view == mHeaderView && canHeaderViewShow) mListener.onHeaderRelease();
                                        else if(view == mFooterView && canFooterViewShow) mListener.onFooterRelease();
                                    }
                                }
                            }
                        }
                        // A rebound is scheduled even with no view. The handler then uses the
                        // plain step that doesn't depend on a view.
                        scrollHandler.schedule(view);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:{
                    isTouched = true;
                    isMoved = true;
                    float y = ev.getY();
                    float moveUpOrDown = y - mTouchDownY;
                    float moveLastY = y - mTouchLastY;
                    mTouchLastY = y;
                    // The slop is measured from the down point, but the pull only adds per-event
                    // deltas, so the slop distance itself never counts into mPullY.
                    if(!canDrag){
                        /**wait until the move passes the touch slop*/
                        if(Math.abs(moveUpOrDown) < mTouchSlop) break;
                        else canDrag = true;
                    }
                    /**content is at its top: pull the header*/
                    if(!canChildPullDown(mContentView)){
                        /**pull down*/
                        if(moveLastY > 0){
                            mPullY += dragRatio*moveLastY;
                        }
                        /**pull up*/
                        else if(moveLastY < 0){
                            // The pull shrinks faster than it grows. The decelerate curve at 0.25
                            // gives 1-0.75² = 0.4375, so a 40 px move back removes 17.5 px, while
                            // a 40 px move forward adds only 10 px.
                            mPullY += new DecelerateInterpolator().getInterpolation(dragRatio)*moveLastY;
                        }
                        if(mPullY < 0) mPullY = 0;
                        // The pull is kept between 0 and the layout height.
                        if(mPullY > getMeasuredHeight()) mPullY = getMeasuredHeight();
                        /**控制HeaderView*/
                        IPullView pullView = mHeaderView;
                        // STATE_REFRESH and STATE_AUTO_LOAD are left untouched while dragging.
                        // STATE_FINISH stays until the pull is back at 0. Otherwise the progress
                        // is mPullY/distance, e.g. 30/120 gives 0.25.
                        if(pullView != null && canHeaderViewShow && pullView.getState() != IPullView.STATE_REFRESH && pullView.getState() != IPullView.STATE_AUTO_LOAD){
                            if(mPullY == 0) onStateChange(mHeaderView,IPullView.STATE_HIDE);
                            else if(pullView.getState() != IPullView.STATE_FINISH){
                                if(mPullY >= mDistanceHeader) onStateChange(mHeaderView,IPullView.STATE_HOLD);
                                else if(mPullY > 0 && mPullY < mDistanceHeader) onStateChange(mHeaderView,IPullView.STATE_PULL,Math.abs(mPullY/mDistanceHeader));
                                else onStateChange(mHeaderView,IPullView.STATE_HIDE);
                            }
                        }
                        // Once pulled, the content gets CANCEL instead of MOVE, so it neither
                        // scrolls nor keeps a press while the header is out.
                        if(mPullY != 0) ev.setAction(MotionEvent.ACTION_CANCEL);
                        /**execute onLayout method*/
                        requestLayout();
                    }
                    /**content is at its bottom: pull the footer*/
                    else if(!canChildPullUp(mContentView)){
                        /**pull down*/
                        if(moveLastY > 0) mPullY += new DecelerateInterpolator().getInterpolation(dragRatio)*moveLastY;
                            /**pull up*/
                        else if(moveLastY < 0) mPullY += dragRatio*moveLastY;
                        // The footer pull is kept between minus the layout height and 0.
                        if(mPullY > 0) mPullY = 0;
                        if(mPullY < -getMeasuredHeight()) mPullY = -getMeasuredHeight();
                        /**控制FooterView*/
                        IPullView pullView = mFooterView;
                        if(pullView != null && canFooterViewShow && pullView.getState() != IPullView.STATE_REFRESH && pullView.getState() != IPullView.STATE_AUTO_LOAD){
                            if(mPullY == 0) onStateChange(mFooterView,IPullView.STATE_HIDE);
                            else if(pullView.getState() != IPullView.STATE_FINISH){
                                // Same rule for the footer with a negative pull, e.g. -60 against
                                // a distance of 120 gives progress 0.5.
                                if(mPullY <= -mDistanceFooter) onStateChange(mFooterView,IPullView.STATE_HOLD);
                                else if(mPullY < 0 && mPullY > -mDistanceFooter) onStateChange(mFooterView,IPullView.STATE_PULL,Math.abs(mPullY/mDistanceFooter));
                                else onStateChange(mFooterView,IPullView.STATE_HIDE);
                            }
                        }
                        if(mPullY != 0) ev.setAction(MotionEvent.ACTION_CANCEL);
                        requestLayout();
                    }
                    break;
                }
            }
            // The (possibly rewritten) event always reaches the children, and the layout reports
            // it consumed so it keeps receiving the whole gesture.
            super.dispatchTouchEvent(ev);
            consumed = true;
        }
        return consumed;
    }

    private void onStateChange(IPullView pullView,int state){onStateChange(pullView,state,null);}

    private void onStateChange(IPullView pullView,int state,Object data){
        if(pullView != null){
            pullView.setState(state,data);
        }
    }

    private int getStateHeader(){
        // STATE_NULL is neither loading state, so finishing without a header does nothing.
        return mHeaderView != null ? mHeaderView.getState() : IPullView.STATE_NULL;
    }

    private int getStateFooter(){
        return mFooterView != null ? mFooterView.getState() : IPullView.STATE_NULL;
    }

    /**whether the content can still scroll up (is not on top)*/
    public boolean canChildPullDown(View target){
        boolean isPullDown = false;
        if(target != null){
            if(target instanceof AbsListView){
                AbsListView absListView = (AbsListView) target;
                // A list is not at its top when the first visible item is past 0 or the first
                // child sits above the top padding.
                isPullDown = canScrollVertically(target,-1) || absListView.getChildCount() > 0 && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            }else isPullDown = canScrollVertically(target,-1) || target.getScrollY() > 0;
        }
        return isPullDown;
    }

    /**whether the content can still scroll down (is not at bottom)*/
    public boolean canChildPullUp(View target){
        boolean isPullUp = false;
        if(target != null){
            if(target instanceof AbsListView){
                AbsListView absListView = (AbsListView) target;
                isPullUp = canScrollVertically(target,1) || absListView.getLastVisiblePosition() != absListView.getCount()-1;
            }else if(target instanceof WebView){
                WebView webView = (WebView) target;
                // The WebView content height is scaled before comparing it with the scrolled
                // viewport bottom.
                isPullUp = canScrollVertically(target,1) || webView.getContentHeight()*webView.getScale() != webView.getHeight()+webView.getScrollY();
            }else if(target instanceof ScrollView){
                ScrollView scrollView = (ScrollView) target;
                View child = scrollView.getChildAt(0);
                // A ScrollView without a child counts as scrollable, so its footer never pulls.
                if(child != null) isPullUp = canScrollVertically(target,1) || scrollView.getScrollY() != (child.getHeight()-scrollView.getHeight());
                else isPullUp = true;
            }else isPullUp = canScrollVertically(target,1);
        }
        return isPullUp;
    }

    /**override to customize the scroll check of special components*/
    public boolean canScrollVertically(View target,int direction){return ViewCompat.canScrollVertically(target,direction);}

    public void setOnPullListener(SwipeLayout.OnPullListener listener){this.mListener = listener;}

    public interface OnPullListener{
        void onFooterRelease();

        void onHeaderRelease();
    }

    private static class ScrollHandler extends InnerHandler<SwipeLayout>{
        private static final int SCROLL_BACK = 0;
        /**interval between rebound steps in ms*/
        private static final long STEP_INTERVAL = 1000/50;
        private static final Interpolator interpolator = new AccelerateInterpolator();

        public ScrollHandler(SwipeLayout target){super(target);}

        private void cancel(){removeCallbacksAndMessages(null);}

        private void schedule(IPullView pullView){schedule(pullView,0);}

        private void schedule(IPullView pullView,long delayMillis){
            // A null view is sent with what 0 and a null obj.
            Message message = obtainMessage(pullView != null ? pullView.hashCode() : 0,pullView);
            if(delayMillis > 0) sendMessageDelayed(message,delayMillis);
            else sendMessage(message);
        }

        @Override
        protected void handleMessage(Message message,SwipeLayout target){
            boolean reached = false;
            IPullView pullView = null;
            if(message.obj instanceof IPullView) pullView = (IPullView) message.obj;
            IPullView pullHeader = target.isPullingDown ? target.mHeaderView : null;
            // The footer when pulling up, otherwise the header when pulling down, otherwise null.
            // These flags come from the last onLayout.
            IPullView pullScroll = target.isPullingUp ? target.mFooterView : pullHeader;
            /**the scheduled view is no longer the pulled one: just reset it*/
            if(pullView != null && pullView != pullScroll) target.onStateChange(pullView,IPullView.STATE_HIDE);
            else{
                /**headerView moves up, footerView moves down*/
                float direction = target.isPullingUp ? -1f : 1f;
                float distance = Math.abs(target.mPullY);
                float next;
                // Step for a shown view: next = distance - slop*(0.5+percent). With slop 16,
                // distance 240 and displacement 120, percent is 2, the step is 40 and next is 200.
                if(pullView != null && ((pullView == target.mHeaderView && target.canHeaderViewShow) || (pullView == target.mFooterView && target.canFooterViewShow))){
                    /**distance at which the view is fully shown*/
                    final float displacement;
                    if(pullView == target.mHeaderView) displacement = target.mDistanceHeader;
                    else if(pullView == target.mFooterView) displacement = target.mDistanceFooter;
                    else displacement = 0;
                    final boolean isThreshold = displacement > 0 && distance > displacement;
                    final float percent = distance / displacement;
                    next = distance - target.mTouchSlop*(0.5f+percent);
                    /**beyond the threshold: stop when the view is fully shown*/
                    if(distance > 0 && pullView.getState() != IPullView.STATE_FINISH && isThreshold){
                        if(next < displacement) next = displacement;
                        if(next == displacement) reached = true;
                    }else if(!(distance <= 0) && !(next <= 0)){
                        if(pullView.getState() == IPullView.STATE_PULL) target.onStateChange(pullView,IPullView.STATE_PULL,percent);
                    }
                    else if(pullView.getState() != IPullView.STATE_REFRESH && pullView.getState() != IPullView.STATE_AUTO_LOAD) target.onStateChange(pullView,IPullView.STATE_HIDE);
                }else{
                    // With no view to show, the step grows with the distance. With height 1000,
                    // ratio 0.25, distance 100 and slop 16, the step is (1+0.4)*16 = 22.4.
                    next = distance - (1f + distance/(target.getMeasuredHeight()*target.dragRatio))*target.mTouchSlop;
                }
                if(next < 0) next = 0;
                /**continue until the view is fully shown or mPullY==0*/
                if(!reached && next > 0) schedule(pullView,STEP_INTERVAL);
                target.mPullY = direction*next;
                target.requestLayout();
            }
        }
    }
}

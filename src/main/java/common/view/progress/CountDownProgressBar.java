/*
 * Circular progress bar that counts down from a given total, driven by handler ticks on the main
 * looper. start sets the max, clears any earlier run through cancel, posts the first tick, pulses
 * the parent view and keeps the screen on. Each tick sets progress to the elapsed amount, tells
 * the listener how much remains and schedules the next tick. The last tick stops the pulse,
 * vibrates and clears keep-screen-on. cancel and detaching from the window stop a run, while
 * setDone jumps it to its end.
 */
package common.view.progress;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;

import java.lang.ref.WeakReference;

import library.utils.InnerHandler;

public class CountDownProgressBar extends CircleProgressBar {
    private static final float SCALE = 1.10f;
    private Vibrator mVibrator;

    private CountHandler handler;
    private WeakReference<View> animateView;
    private OnCountDownListener onCountDownListener;

    public CountDownProgressBar(Context context) {
        super(context);
        init();
    }

    public CountDownProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mVibrator = (Vibrator) getContext().getSystemService(
                Context.VIBRATOR_SERVICE);
    }
    public void vibrate(long milliseconds) {
        if (mVibrator != null)
            mVibrator.vibrate(milliseconds);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the vibrator cleared, vibrate does nothing, so a late tick after detach cannot
        // buzz.
        mVibrator = null;
        cancel();
    }

    public void start(int count){
        // The interval is one hundredth of count, and at least 1. For example, 3000 gives 30, which
        // makes 100 ticks.
        start(count, Math.max(count / 100, 1));
    }

    public void start(int count, int interval) {
        setMax(count);

        cancel();

        handler = new CountHandler(this, count, interval);
        // The first message carries the whole count as what, so the first tick sets progress to
        // count - count = 0.
        handler.sendEmptyMessage(count);
        // The parent is cast to View, so the bar must sit inside a View parent before start is
        // called.
        animateScale((View)this.getParent());
        setKeepScreenOn(true);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setKeepScreenOn(boolean keepScreenOn) {
        try {
            // The context must be an Activity; any other context makes the cast fail, and the
            // exception is ignored, leaving the window flag untouched.
            Activity activity = (Activity)getContext();
            if(keepScreenOn){
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }else{
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }catch (Exception ignore){}
    }

    public void animateScale(final View view){
        this.animateView = new WeakReference<View>(view);
        // Grows from the current scale to 1.10 times it around the centre, over 1000 ms each way,
        // reversing forever until stopAnimation cancels it.
        ScaleAnimation animation = new ScaleAnimation(view.getScaleX(), view.getScaleX()*SCALE,
                view.getScaleY(), view.getScaleY()* SCALE,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatMode(ValueAnimator.REVERSE);
        animation.setRepeatCount(ValueAnimator.INFINITE);
        view.startAnimation(animation);
    }

    public void cancel(){
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        stopAnimation();
        setKeepScreenOn(false);
    }

    public boolean isRunning(){
        // Strictly between 0 and max, so this is false at the first tick (progress 0) and once the
        // count has reached max.
        return getProgress() > 0 && getProgress() < getMax();
    }

    public  void stopAnimation(){
        View view = animateView != null ? animateView.get() : null;

        if(view != null && view.getAnimation() != null){
            view.getAnimation().cancel();
            ViewCompat.setPivotX(view, view.getWidth() / 2);
            ViewCompat.setPivotY(view, view.getHeight() / 2);
            ViewCompat.animate(view).scaleX(1);
            ViewCompat.animate(view).scaleY(1);

        }
    }

    public void setOnCountDownListener(OnCountDownListener onCountDownListener) {
        this.onCountDownListener = onCountDownListener;
    }

    public void setDone(long delay){
        // Only acts during a run. Pending ticks are dropped, progress jumps to max, and after
        // delay a message with what 0 arrives; the handler then takes the finishing branch with
        // remain 0, telling the listener 0 and stopping the pulse.
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            setProgress(getMax());
            handler.sendEmptyMessageDelayed(0, delay);
        }
    }

    private static final class CountHandler extends InnerHandler<CountDownProgressBar>{
        private final int count, interval;

        public CountHandler(CountDownProgressBar target, int count, int interval) {
            super(target, Looper.getMainLooper());
            this.count = count;
            this.interval = interval;
        }

        @Override
        protected void handleMessage(Message msg, CountDownProgressBar target) {
            int remain = msg.what;

            // If the target is gone, the tick is dropped and nothing further is scheduled.
            if(target != null){
                target.setProgress(count - remain);
                if(target.onCountDownListener != null) target.onCountDownListener.onCountDown(remain);

                if(remain > 0){
                    // Posts remain - interval after interval ms: 3000, 2970, … 0. A value that
                    // steps below zero also takes the finishing branch.
                    sendEmptyMessageDelayed(remain - interval, interval);
                }else{
                    target.stopAnimation();
                    target.vibrate(300);
                    target.setKeepScreenOn(false);
                }
            }
        }
    }

    public interface OnCountDownListener{
        void onCountDown(int remain);
    }
}

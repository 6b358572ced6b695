/*
 * Fakes progress for an indeterminate bar by raising this drawable's level on a timer. start
 * schedules run, and each run adds one step of the level range, then reschedules itself after
 * duration milliseconds. The climb halts at the slowdown threshold. setCompleted clears the timer
 * and switches to fast mode, where run adds five steps every 5 ms until the level reaches the
 * maximum. isAnimateRunning is the flag that start and stop both check, so repeated start or stop
 * calls do nothing.
 */
package common.view.progress;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;

/**
 * 进度LayerDrawable,用于实现一种简单的进度模拟
 *
 */

public class ProgressLayerDrawable extends LayerDrawable implements Animatable, Runnable {
    private float stepPercent = 0.01f;
    private int duration = 300;
    private float slowlyPercent = 0.95f;
    private boolean isAnimateRunning = false;
    private boolean isFastComplete = false;

    public ProgressLayerDrawable(Drawable[] layers) {
        super(layers);
        setCallback(this);
    }

    @Override
    public void run() {
        int fastStep = 5;
        isAnimateRunning = true;
        if (getLevel() < ProgressInterface.MAX_LEVEL) {
            // With the defaults, progressWarn is 0.95 * 10000 = 9500 and step is 100. Normal mode
            // therefore stops after 95 ticks of 300 ms; fast mode moves 500 levels per tick.
            int progressWarn = (int) (slowlyPercent * ProgressInterface.MAX_LEVEL);
            if (isFastComplete || getLevel() < progressWarn) {

                int thisDuration = isFastComplete ? 5 : duration;

                int oldLevel = getLevel();
                int step = (int) (stepPercent * ProgressInterface.MAX_LEVEL);
                if (isFastComplete) step *= fastStep;
                int newLevel = oldLevel + step;

                // Clamp so a fast step from 9800 lands on 10000, not 10300, and the next run
                // stops.
                if (newLevel > ProgressInterface.MAX_LEVEL) newLevel = ProgressInterface.MAX_LEVEL;

                setLevel(newLevel);
                invalidateSelf();

                scheduleSelf(this, SystemClock.uptimeMillis() + thisDuration);
            } else {
                stop();
            }
        } else {
            stop();
        }
    }

    @Override
    public void start() {
        if (!isRunning()) {
            isAnimateRunning = true;
            isFastComplete = false;

            // A full bar is reset to empty so a restart shows the climb again.
            if (getLevel() >= ProgressInterface.MAX_LEVEL)
                setLevel(0);

            scheduleSelf(this, SystemClock.uptimeMillis() + duration);
        }
    }

    /**
     * 停止
     */
    @Override
    public void stop() {
        if (isRunning()) {
            unscheduleSelf(this);
            isAnimateRunning = false;
            isFastComplete = false;
        }
    }

    @Override
    public boolean isRunning() {
        return isAnimateRunning;
    }

    /**
     * 设置不确定进度的动画时长
     *
     * @param duration 动画时长
     */
    public void setDuration(int duration) {
        if (duration > 0) {
            this.duration = duration;
        }
    }

    /**
     * run is called directly, so the first fast step happens immediately rather than after a
     * delay.
     */
    public void setCompleted() {
        stop();
        isFastComplete = true;
        run();
    }
}

/*
 * Turns byte counts from a counting body into throttled progress callbacks on the main thread. The
 * body calls flagStart on its first chunk and publishProgress after each chunk. publishProgress
 * stores the latest totals in fields and posts message 0 to InnerHandler. On the main looper, the
 * handler reads those fields, derives a speed and calls onProgress. cancel removes queued
 * messages; publishProgress also cancels and fails when the calling thread was interrupted.
 */
package library.http.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ProgressPublisher {
    private static final long RATE_DEFAULT_PROGRESS = 100;
    private static final long RATE_DEFAULT_SPEED = 500;

    private final HttpProgressListener listener;
    private final Object data;
    /**
     * Offset added to both reported counts: with range 1000, a body at 200 of 500 bytes reports
     * 1200 of 1500.
     */
    private final long range;
    private final long rateProgress;
    private final long rateSpeed;
    private long startTime;
    private long lastTime;
    private long progress;
    private long length;
    private final Handler handler;

    /**
     * Non-positive rates fall back to 100 ms between progress updates and 500 ms between speed
     * samples.
     */
    public ProgressPublisher(Object data, @NonNull HttpProgressListener listener, long range, long rateProgress, long rateSpeed) {
        lastTime = System.currentTimeMillis();
        this.data = data;
        this.listener = listener;
        this.range = range;
        this.rateProgress = rateProgress <= 0 ? RATE_DEFAULT_PROGRESS : rateProgress;
        this.rateSpeed = rateSpeed <= 0 ? RATE_DEFAULT_SPEED : rateSpeed;
        handler = new InnerHandler(this, Looper.getMainLooper());
    }

    /**
     * Resets the stored progress to the offset and starts the clock that the handler uses as its
     * first speed baseline.
     */
    protected void flagStart() {
        progress = range;
        lastTime = startTime = System.currentTimeMillis();
    }

    protected void cancel() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    protected void publishProgress(long progress, long length) throws IOException {
        // Thread.interrupted clears the flag, and the interrupt becomes an IOException so the
        // body's read or write fails.
        if (Thread.interrupted()) {
            cancel();
            throw new IOException(new InterruptedException("线程已被中断"));
        }
        if (listener == null || handler == null) {
            return;
        }
        long time = System.currentTimeMillis();
        // Updates that come sooner than rateProgress after the last one are dropped, unless
        // progress equals length, so the final update is never throttled away.
        if (progress != length && time - lastTime < rateProgress) {
            return;
        }
        this.progress = this.range + progress;
        this.length = this.range + length;
        lastTime = time;

        // The handler reads the fields when it runs, so only the newest totals matter and a queued
        // message is replaced rather than stacked.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Holds the publisher weakly so queued messages do not keep it reachable. speed, lastT and
     * lastP carry the previous sample from one message to the next.
     */
    private static final class InnerHandler extends Handler {
        private final WeakReference<ProgressPublisher> reference;
        private float speed;
        private long lastT;
        private long lastP;

        public InnerHandler(ProgressPublisher p, Looper looper) {
            super(looper);
            reference = new WeakReference<>(p);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressPublisher p = reference.get();

            if (p == null || p.listener == null) {
                return;
            }

            // Zero marks unset, so the first message measures speed from the start time and the
            // offset.
            if (lastT == 0) {
                lastT = p.startTime;
            }
            if (lastP == 0) {
                lastP = p.range;
            }

            switch (msg.what) {
            case 0:
                long currT = System.currentTimeMillis();
                long diffT = (currT - lastT);
                // Speed is in bytes per millisecond and is recomputed at most once per rateSpeed,
                // except while it is still zero. For example, 50000 bytes over 500 ms gives 100.
                if (speed == 0 || diffT >= p.rateSpeed) {
                    speed = 1f * (p.progress - lastP) / (diffT <= 0 ? 1 : diffT);
                    lastP = p.progress;
                    lastT = currT;
                }

                // A zero total is skipped. Otherwise scale is progress over total, so 750 of 1000
                // gives 0.75, and a negative ratio is passed as -1.
                if (p.length != 0) {
                    float scale = 1f * p.progress / p.length;
                    p.listener.onProgress(p.data, p.progress, p.length,
                            scale >= 0 ? scale : -1f, speed);
                }

                // Re-posting after twice rateSpeed forces a new speed sample. If no bytes arrived
                // in that time, speed drops to 0 and the re-posting stops.
                if (speed > 0 && p.progress < p.length) {
                    sendEmptyMessageDelayed(0, 2 * p.rateSpeed);
                }

                break;
            }
        }
    }
}

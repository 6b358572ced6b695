/*
 * Loads one bitmap on a shared cached thread pool and hands it to the main thread for a callback
 * or an ImageView. start() registers the task under the option's tag and then submits it. run()
 * calls loadBitmap(), which tries the cache, decodes by source, applies scaling, grayscale and
 * corners, and caches the result. deliver() then posts a message to a main-looper handler and
 * unregisters the task. cancel() cancels the future with interruption, and loadBitmap checks the
 * interrupt flag between stages so it can stop early.
 */
package library.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import library.utils.Logger;

/**
 * 加载任务
 */
class BitmapLoadTask implements Runnable {

    /**
     * Unbounded pool shared by all tasks; its monitor also guards the future field between start()
     * and cancel().
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The task as submitted to the executor; cancel() drops it if it has not started and
     * interrupts the pool thread running it if it has.
     */
    private Future<?> future;
    private final BitmapOption option;
    /**
     * Held weakly so a pending load does not keep the view alive; a collected view simply gets
     * nothing.
     */
    private final WeakReference<View> viewRef;
    private final BitmapCallback callback;

    private Handler handler;

    /**
     * With neither a view nor a callback, deliver posts nothing; BitmapOption.load() uses this
     * form to call loadBitmap directly.
     */
    public BitmapLoadTask(BitmapOption option) {
        this.option = option;
        this.viewRef = null;
        this.callback = null;
    }

    public BitmapLoadTask(BitmapOption option, View view) {
        this.viewRef = new WeakReference<>(view);
        this.option = option;
        this.callback = null;
    }

    public BitmapLoadTask(BitmapOption option, BitmapCallback callback) {
        this.option = option;
        this.callback = callback;
        this.viewRef = null;
    }

    // 获取结果处理器
    private synchronized Handler getHandler() {
        // Bound to the main looper so handleMessage runs on the UI thread, whichever pool thread
        // posts the message.
        if (handler == null) {
            handler = new ResultHandler(Looper.getMainLooper());
        }
        return handler;
    }

    // 处理器
    private static final class ResultHandler extends Handler {
        public ResultHandler() {super();}
        public ResultHandler(Looper looper) {super(looper);}
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            LoadResult result = (LoadResult) message.obj;
            if (result == null || result.task == null) {
                return;
            }
            // Code 17 goes to the callback and 18 to the view; deliver picks the code by which
            // target the constructor set.
            switch (message.what) {
                // 回调结果
                case 17:
                    // The callback also receives null when loading failed and no error image
                    // produced a bitmap.
                    if (result.task.callback != null) {
                        result.task.callback.onBitmapCallback((Bitmap) result.result);
                    }
                    break;
                // 显示到视图
                case 18:
                    try {
                        Bitmap bitmap = (Bitmap) result.result;
                        // A null or recycled result leaves the view's current image untouched.
                        if (result.task.viewRef == null || bitmap == null || bitmap.isRecycled()) {
                            return;
                        }
                        View view = result.task.viewRef.get();
                        if (view == null || !(view instanceof ImageView)) {
                            return;
                        }
                        ImageView imageView = (ImageView) view;
                        // The scale type is applied before the bitmap, and the animation starts
                        // only after the bitmap is set.
                        if (result.task.option.getScaleType() != null) {
                            imageView.setScaleType(result.task.option.getScaleType());
                        }
                        imageView.setImageBitmap(bitmap);
                        if (result.task.option.getAnimation() != null) {
                            imageView.startAnimation(result.task.option.getAnimation());
                        }
                    } catch (Exception e) {
                        // Failures from view calls are logged so they do not escape the
                        // main-thread handler.
                        Logger.debug(e);
                    }
                    break;
            }
        }
    }

    // 加载结果
    private static class LoadResult {
        /**
         * Carries the task so the static handler can reach that task's callback, view and option.
         */
        final BitmapLoadTask task;
        final Object result;

        LoadResult(BitmapLoadTask task, Object result) {
            this.task = task;
            this.result = result;
        }
    }

    @Override
    public void run() {
        try {
            deliver(loadBitmap());
        } catch (Exception e) {
            Logger.debug(e);
        }
    }

    // 加载位图
    protected Bitmap loadBitmap() {
        // The key covers the source and every effect, so the same image at another size or corner
        // gets its own entry; a cache hit is returned without post-processing.
        String key = BitmapCache.buildKey(option);
        Bitmap bitmap = BitmapCache.get(key);
        if (bitmap == null) {
            // Thread.interrupted() clears the flag, so deliver later relies on
            // future.isCancelled() to see the cancellation.
            if (Thread.interrupted()) {
                return null;
            }
            BitmapOption.Source from = option.getFrom();
            // With no source kind or a null source value, only an HttpTask can supply the image,
            // and it is decoded as a URL.
            if (from == null || option.getSrc() == null) {
                if (option.getHttpTask() != null) {
                    try {
                        bitmap = BitmapUtils.getBitmapFromUrl(option);
                    } catch (Exception e) {
                        Logger.debug(e);
                    }
                }
            } else {
                if (from.equals(BitmapOption.Source.resource)) {
                    bitmap = BitmapUtils.getBitmapFromResource(option);
                } else {
                    if (from.equals(BitmapOption.Source.assets)) {
                        bitmap = BitmapUtils.getBitmapFromAssets(option);
                    } else {
                        if (from.equals(BitmapOption.Source.file)) {
                            bitmap = BitmapUtils.getBitmapFromFile(option);
                        } else {
                            if (from.equals(BitmapOption.Source.content)) {
                                bitmap = BitmapUtils.getBitmapFromContent(option);
                            } else {
                                if (from.equals(BitmapOption.Source.video)) {
                                    bitmap = BitmapUtils.getBitmapFromVideoThumbnail(option);
                                } else {
                                    if (from.equals(BitmapOption.Source.url)) {
                                        bitmap = BitmapUtils.getBitmapFromUrl(option);
                                    } else {
                                        if (from.equals(BitmapOption.Source.stream)) {
                                            bitmap = BitmapUtils.getBitmapFromStream(option);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (Thread.interrupted()) {
                return null;
            }
            if (bitmap == null) {
                try {
                    if (from != null) {
                        Logger.debug(new ImageException(from + " ( " + option.getSrc() + " ) "));
                    } else if (option.getHttpTask() != null) {
                        Logger.debug(new ImageException(BitmapOption.Source.url + " ( " + option.getHttpTask().getUrl() + " ) "));
                    }
                } catch (Exception ignored) {
                }
                // The option is changed in place to the error resource and its error image is
                // cleared. The recursive call therefore retries at most once and caches under the
                // error resource's key.
                if (option.getErrorImage() != 0) {
                    option.resource(option.getErrorImage());
                    option.onError(0);
                    bitmap = loadBitmap();
                }
            } else {
                if (Thread.interrupted()) {
                    return null;
                }
                // Scaling runs only when both scale dimensions are non-zero.
                if (option.getScaleWidth() != 0 && option.getScaleHeight() != 0) {
                    bitmap = BitmapUtils.getScaleBitmap(bitmap, option.getScaleWidth(), option.getScaleHeight());
                }
                if (Thread.interrupted()) {
                    return null;
                }
                if (option.isGrayScale()) {
                    bitmap = BitmapUtils.bitmapToGrayScale(bitmap);
                }
                if (Thread.interrupted()) {
                    return null;
                }
                // A positive corner is a radius; -1, set by round(), means a full circle; any
                // other value leaves the corners as decoded.
                if (option.getCorner() > 0) {
                    bitmap = BitmapUtils.bitmapToCorner(bitmap, option.getCorner());
                } else if (option.getCorner() == -1) {
                    bitmap = BitmapUtils.bitmapToRound(bitmap, option);
                }
                BitmapCache.put(key, bitmap);
                // Reading back returns the cached instance, so if an entry for this key already
                // existed, that earlier bitmap is returned instead of the one just made.
                bitmap = BitmapCache.get(key);
            }
        }
        return bitmap;
    }

    // 结果回调
    protected void deliver(Bitmap bitmap) {
        try {
            // The result is dropped once the context is collected or the task is cancelled, and
            // the finally block still unregisters.
            if (Thread.interrupted() || (future != null && future.isCancelled()) || option.getContext() == null) {
                return;
            }
            // Both checks are independent, but each constructor sets at most one target, so at
            // most one message is sent.
            if (callback != null) {
                Message message = getHandler().obtainMessage();
                message.what = 17;
                message.obj = new LoadResult(this, bitmap);
                getHandler().sendMessage(message);
            }
            if (viewRef != null) {
                Message message = getHandler().obtainMessage();
                message.what = 18;
                message.obj = new LoadResult(this, bitmap);
                getHandler().sendMessage(message);
            }
        } catch (Exception e) {
            Logger.debug(e);
        } finally {
            RequestRegistry.unregister(option.getTag(), this);
        }
    }

    // 取消
    public void cancel() {
        // Locking the executor makes cancel see a future assigned by start; before start has run
        // there is no future, and nothing happens.
        synchronized (executor) {
            if (future != null) {
                // Passing true interrupts a running pool thread, which loadBitmap notices at its
                // next check and then returns null.
                future.cancel(true);
            }
        }
    }

    // 启动
    public final void start() {
        // Registering before submitting lets a cancel by tag reach the task as soon as start
        // returns.
        RequestRegistry.register(option.getTag(), this);
        synchronized (executor) {
            future = executor.submit(this);
        }
    }
}

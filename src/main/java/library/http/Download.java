/*
 * Chainable builder for download settings: the target file, a byte range, an overwrite flag, and a
 * progress listener with its two rates, plus an optional data object that is handed back to the
 * listener. Each setter stores its value and returns this. The protected getters expose the
 * settings to the download code, and createProgressPublisher bundles the data, the listener, the
 * range start and the rates into a ProgressPublisher.
 */
package library.http;

import java.io.File;

import library.http.progress.HttpDownloadListener;
import library.http.progress.ProgressPublisher;

public class Download<T> {

    private File target;
    private HttpDownloadListener progress;
    /**
     * The range bounds and both rates start at 0 and keep that value until a setter changes them.
     */
    private long rangeStart = 0;
    private long rangeEnd = 0;
    private long rateProgress;
    private long rateSpeed;
    private boolean overwrite;
    private final T data;

    private Download(T data) {
        this.data = data;
    }

    public static <T> Download<T> create() {
        return new Download<>(null);
    }

    public static <T> Download<T> create(T data) {
        return new Download<>(data);
    }

    public Download<T> target(File target) {
        this.target = target;
        return this;
    }

    /**
     * Sets only the start. A rangeEnd set earlier stays as it was.
     */
    public Download<T> range(long rangeStart) {
        this.rangeStart = rangeStart;
        return this;
    }

    public Download<T> range(long rangeStart, long rangeEnd) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        return this;
    }

    public Download<T> overwrite(boolean overwrite) {
        this.overwrite = overwrite;
        return this;
    }

    /**
     * With this overload, rateProgress and rateSpeed stay at whatever value they already hold,
     * which is 0 unless set before.
     */
    public Download<T> progress(HttpDownloadListener<T> progress) {
        this.progress = progress;
        return this;
    }

    public Download<T> progress(HttpDownloadListener<T> progress, long rateProgress, long rateSpeed) {
        this.progress = progress;
        this.rateProgress = rateProgress;
        this.rateSpeed = rateSpeed;
        return this;
    }

    protected HttpDownloadListener getProgress() {
        return progress;
    }

    protected File getTarget() {
        return target;
    }

    protected long getRangeStart() {
        return rangeStart;
    }

    protected long getRangeEnd() {
        return rangeEnd;
    }

    protected boolean isOverwrite() {
        return overwrite;
    }

    /**
     * Each call builds a new publisher. rangeStart goes into the slot where FilePartWrapper passes
     * 0 for uploads.
     */
    protected ProgressPublisher createProgressPublisher() {
        return new ProgressPublisher(data, progress, rangeStart, rateProgress, rateSpeed);
    }

}

/*
 * Holds one multipart part: its file name, field name and media type, an optional byte slice, the
 * data to send (target) and the data reported to an upload listener (origin). FilePart creates it
 * through the factory methods and sets the field name through paramName. onProgress stores a
 * listener and its rates. body() chooses a RequestBody factory by the runtime type of the target
 * and, when a listener is set, wraps that body with HttpProgressHelper.addProgressUp.
 */
package library.http;

import java.io.File;

import library.http.progress.HttpProgressHelper;
import library.http.progress.HttpUploadListener;
import library.http.progress.ProgressPublisher;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.ByteString;

class FilePartWrapper<T> {

    private String fileName;
    private String paramName;
    private MediaType mediaType;
    /**
     * -1 means no slice, and the slice is used only when neither value is -1.
     */
    private int byteOffset = -1;
    private int byteCount = -1;

    /**
     * The origin is handed to the listener, while the target becomes the request body. They differ
     * only for path parts, where the origin is the path string and the target is the File.
     */
    private T originData;
    private T targetData;
    private HttpUploadListener progress;
    private long rateProgress;
    private long rateSpeed;

    private FilePartWrapper() {
    }

    public String fileName() {
        return fileName;
    }

    public static <T> FilePartWrapper<T> create(String fileName, T data, MediaType mediaType) {
        return create(fileName, data, data, mediaType, -1, -1);
    }

    public static <T> FilePartWrapper<T> create(String fileName, T originData, T targetData, MediaType mediaType) {
        return create(fileName, originData, targetData, mediaType, -1, -1);
    }

    public static <T> FilePartWrapper<T> create(String fileName, T data, MediaType mediaType, int byteOffset, int byteCount) {
        return create(fileName, data, data, mediaType, byteOffset, byteCount);
    }

    public static <T> FilePartWrapper<T> create(String fileName, T originData, T targetData, MediaType mediaType, int byteOffset, int byteCount) {
        FilePartWrapper<T> wrapper = new FilePartWrapper<>();
        wrapper.fileName = fileName;
        wrapper.mediaType = mediaType;
        wrapper.originData = originData;
        wrapper.targetData = targetData;
        wrapper.byteOffset = byteOffset;
        wrapper.byteCount = byteCount;
        return wrapper;
    }

    /**
     * This method declares its own type parameter, separate from the class one, and returns this
     * with an unchecked cast so the caller can retype it.
     */
    public <T> FilePartWrapper<T> paramName(String paramName) {
        this.paramName = paramName;
        return (FilePartWrapper<T>) this;
    }

    public String getParamName() {
        return paramName;
    }

    public void onProgress(HttpUploadListener<T> progress, long rateProgress, long rateSpeed) {
        this.progress = progress;
        this.rateProgress = rateProgress;
        this.rateSpeed = rateSpeed;
    }

    /**
     * Types are tested in order: File, then ByteString, then byte[]. Anything else, including a
     * String, is sent as text through String.valueOf, so a null target becomes the text "null".
     */
    public RequestBody body() {
        RequestBody body;

        if (targetData instanceof File) {
            body = RequestBody.create(mediaType, (File) targetData);
        } else if (targetData instanceof ByteString) {
            body = RequestBody.create(mediaType, (ByteString) targetData);
        } else if (targetData instanceof byte[]) {
            if (byteOffset != -1 && byteCount != -1) {
                body = RequestBody.create(mediaType, (byte[]) targetData, byteOffset, byteCount);
            } else {
                body = RequestBody.create(mediaType, (byte[]) targetData);
            }
        } else {
            body = RequestBody.create(mediaType, String.valueOf(targetData));
        }

        // Each call builds a new publisher whose start offset is 0. Without a listener, the plain
        // body is returned unwrapped.
        return progress != null
            ? HttpProgressHelper.addProgressUp(body, new ProgressPublisher(originData, progress, 0, rateProgress, rateSpeed))
            : body;
    }

}

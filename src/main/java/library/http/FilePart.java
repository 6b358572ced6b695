/*
 * Collects multipart file parts in several forms (a path, a File, string content, a ByteString, a
 * whole byte array or a slice of one), each stored as a FilePartWrapper in insertion order.
 * add2MultiBody later writes every stored part into an OkHttp MultipartBody.Builder. A call to
 * param sets the field name that is stamped on each part added after it. A call to progress
 * attaches an upload listener to the part added most recently and then clears that link. The
 * generic type is recast on each return so that the listener type follows the kind of the last
 * part added.
 */
package library.http;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import library.http.progress.HttpUploadListener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

import okio.ByteString;

public class FilePart<T> {

    /**
     * Fallback file name, used when no name is given and none can be taken from an existing file.
     */
    private static final String UNKNOWN = "unknown";
    /**
     * Copied into each wrapper when that wrapper is created. Changing it later does not affect
     * parts that were already added.
     */
    private String paramName;

    private final List<FilePartWrapper> list;
    /**
     * The part that the next progress call attaches to. It is null at the start and after each
     * progress call.
     */
    private FilePartWrapper last;

    private FilePart() {
        list = new ArrayList<>();
    }

    private FilePart(int initialCapacity) {
        list = new ArrayList<>(initialCapacity);
    }

    /**
     * A part's own param name takes precedence, and the argument is only the fallback. For
     * example, parts added before any param call carry null, so they are sent under the paramName
     * passed here.
     */
    public void add2MultiBody(MultipartBody.Builder builder, String paramName) {
        for (FilePartWrapper wrapper : list) {
            builder.addFormDataPart(
                wrapper.getParamName() != null ? wrapper.getParamName() : paramName,
                wrapper.fileName(),
                wrapper.body()
            );
        }
    }

    /**
     * Both factories start the builder typed as String. Each later file or path call recasts it to
     * the type of the part it adds.
     */
    public static FilePart<String> create() {
        return new FilePart<>();
    }

    public static FilePart<String> create(int initialCapacity) {
        return new FilePart<>(initialCapacity);
    }

    public FilePart<String> param(String paramName) {
        this.paramName = paramName;
        return (FilePart<String>) this;
    }

    public FilePart<String> path(String path) {
        return this.path(null, path, "");
    }

    public FilePart<String> path(final String fileName, String path) {
        return this.path(fileName, path, "");
    }

    public FilePart<String> path(final String fileName, String path, String mediaType) {
        return this.path(fileName, path, MediaType.parse(mediaType));
    }

    /**
     * With no name given, the part takes the file's own name if the file exists and "unknown"
     * otherwise. For example, path "/x/a.jpg" becomes "a.jpg" only when that file is present. The
     * path string is stored as the origin data that the progress listener receives, while the File
     * is what the body reads.
     */
    public FilePart<String> path(final String fileName, String path, MediaType mediaType) {
        File file = new File(path);
        String name = fileName;

        if (TextUtils.isEmpty(name)) {
            name = file.exists() ? file.getName() : UNKNOWN;
        }

        this.list.add(this.last = FilePartWrapper.create(name, path, file, mediaType).paramName(paramName));
        return (FilePart<String>) this;
    }

    public FilePart<File> file(File file) {
        return this.file(null, file, "");
    }

    public FilePart<File> file(final String fileName, File file) {
        return this.file(fileName, file, "");
    }

    public FilePart<File> file(final String fileName, File file, String mediaType) {
        return this.file(fileName, file, MediaType.parse(mediaType));
    }

    /**
     * Same naming rule as the path variant, but here the File serves both as what is sent and as
     * what the listener receives. A null file fails at file.exists() when no name is given.
     */
    public FilePart<File> file(final String fileName, File file, MediaType mediaType) {
        String name = fileName;

        if (TextUtils.isEmpty(name)) {
            name = file.exists() ? file.getName() : UNKNOWN;
        }

        this.list.add(this.last = FilePartWrapper.create(name, file, file, mediaType).paramName(paramName));
        return (FilePart<File>) this;
    }

    public FilePart<String> file(String content) {
        return this.file(null, content, "");
    }

    public FilePart<String> file(final String fileName, String content) {
        return this.file(fileName, content, "");
    }

    public FilePart<String> file(final String fileName, String content, String mediaType) {
        return this.file(fileName, content, MediaType.parse(mediaType));
    }

    /**
     * The name is never derived from the content, so an empty name always becomes "unknown". The
     * text is both the body and the data reported to the listener.
     */
    public FilePart<String> file(final String fileName, String content, MediaType mediaType) {
        String name = fileName;

        if (TextUtils.isEmpty(name)) {
            name = UNKNOWN;
        }

        this.list.add(this.last = FilePartWrapper.create(name, content, content, mediaType).paramName(paramName));
        return (FilePart<String>) this;
    }

    public FilePart<ByteString> file(ByteString bytes) {
        return this.file(null, bytes, "");
    }

    public FilePart<ByteString> file(final String fileName, ByteString bytes) {
        return this.file(fileName, bytes, "");
    }

    public FilePart<ByteString> file(final String fileName, ByteString bytes, String mediaType) {
        return this.file(fileName, bytes, MediaType.parse(mediaType));
    }

    public FilePart<ByteString> file(final String fileName, ByteString bytes, MediaType mediaType) {
        String name = fileName;

        if (TextUtils.isEmpty(name)) {
            name = UNKNOWN;
        }

        this.list.add(this.last = FilePartWrapper.create(name, bytes, mediaType).paramName(paramName));
        return (FilePart<ByteString>) this;
    }

    public FilePart<byte[]> file(byte[] bytes) {
        return this.file(null, bytes, "");
    }

    public FilePart<byte[]> file(final String fileName, byte[] bytes) {
        return this.file(fileName, bytes, "");
    }

    public FilePart<byte[]> file(final String fileName, byte[] bytes, String mediaType) {
        return this.file(fileName, bytes, MediaType.parse(mediaType));
    }

    /**
     * The whole array is sent, because the wrapper's offset and count stay at -1.
     */
    public FilePart<byte[]> file(final String fileName, byte[] bytes, MediaType mediaType) {
        String name = fileName;

        if (TextUtils.isEmpty(name)) {
            name = UNKNOWN;
        }

        this.list.add(this.last = FilePartWrapper.create(name, bytes, mediaType).paramName(paramName));
        return (FilePart<byte[]>) this;
    }

    public FilePart<byte[]> file(byte[] bytes, int byteOffset, int byteCount) {
        return this.file(null, bytes, "", byteOffset, byteCount);
    }

    public FilePart<byte[]> file(final String fileName, byte[] bytes, int byteOffset, int byteCount) {
        return this.file(fileName, bytes, "", byteOffset, byteCount);
    }

    public FilePart<byte[]> file(final String fileName, byte[] bytes, String mediaType, int byteOffset, int byteCount) {
        return this.file(fileName, bytes, MediaType.parse(mediaType), byteOffset, byteCount);
    }

    /**
     * The offset and count go to the wrapper. The body then sends only that slice, for example
     * bytes 10 to 29 when the offset is 10 and the count is 20.
     */
    public FilePart<byte[]> file(final String fileName, byte[] bytes, MediaType mediaType, int byteOffset, int byteCount) {
        String name = fileName;

        if (TextUtils.isEmpty(name)) {
            name = UNKNOWN;
        }

        this.list.add(this.last = FilePartWrapper.create(name, bytes, mediaType, byteOffset, byteCount).paramName(paramName));
        return (FilePart<byte[]>) this;
    }

    /**
     * Rates of 0 are passed to the wrapper unchanged.
     */
    public FilePart<T> progress(HttpUploadListener<T> progress) {
        return progress(progress, 0, 0);
    }

    public FilePart<T> progress(HttpUploadListener<T> progress, long rateProgress, long rateSpeed) {
        // Throws when no part has been added since the builder was created or since the previous
        // progress call. For example, file(a).progress(l1).progress(l2) fails on the second call.
        if (this.last == null) {
            throw new RuntimeException(String.format("progress()的调用必须出现在file()后面"));
        }

        this.last.onProgress(progress, rateProgress, rateSpeed);
        // Clearing the link makes sure each listener is attached to exactly one part.
        this.last = null;
        return this;
    }

}

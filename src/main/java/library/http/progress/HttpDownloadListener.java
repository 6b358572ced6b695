package library.http.progress;

import android.support.annotation.Keep;

/**
 * Http下载实时数据
 */
@Keep
public interface HttpDownloadListener<T> extends HttpProgressListener<T> {
}

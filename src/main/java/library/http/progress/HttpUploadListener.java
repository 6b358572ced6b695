package library.http.progress;

import android.support.annotation.Keep;

/**
 * Http上传实时数据
 */
@Keep
public interface HttpUploadListener<T> extends HttpProgressListener<T> {

}

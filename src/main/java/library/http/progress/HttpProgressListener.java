package library.http.progress;

/**
 * Http上传/下载实时数据
 */
public interface HttpProgressListener<T> {

    /**
     * 进度数据
     *
     * @param object   目标对象
     * @param progress 当前进度
     * @param total    总进度
     * @param scale    当前进度比例
     * @param speed    当前速度
     */
    void onProgress(T object, long progress, long total, float scale, float speed);
}

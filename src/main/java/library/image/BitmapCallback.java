package library.image;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

/**
 * 图片加载回调接口
 */
@Keep
public interface BitmapCallback {

    /**
     * 加载成功
     * @param bitmap 图片位图对象
     */
    void onBitmapCallback(Bitmap bitmap);
}

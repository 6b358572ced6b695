/*
 * Concrete task type that BitmapOption creates; each constructor only forwards to the matching
 * BitmapLoadTask constructor and adds no behaviour of its own.
 */
package library.image;

import android.view.View;

/**
 * 加载请求
 */
class BitmapRequest extends BitmapLoadTask {

    /**
     * 加载位图 (子线程使用,否则阻塞UI线程)
     */
    public BitmapRequest(BitmapOption option) {
        super(option);
    }

    /**
     * 绑定到视图
     */
    public BitmapRequest(BitmapOption option, View view) {
        super(option, view);
    }

    /**
     * 加载位图回调(UI线程)
     */
    public BitmapRequest(BitmapOption option, BitmapCallback callback) {
        super(option, callback);
    }
}

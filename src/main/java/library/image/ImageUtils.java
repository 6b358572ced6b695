/*
 * Entry point: obtain() initialises BitmapUtils with the application context and returns a fresh
 * option, and cancel() stops every task registered under the tag.
 */
package library.image;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;

/**
 * 图片加载工具类
 */
@Keep
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * 新建配置
     */
    public static BitmapOption obtain(Context context) {
        BitmapUtils.init(context.getApplicationContext());
        return new BitmapOption(context);
    }

    /**
     * 新建配置
     */
    public static BitmapOption obtain(Fragment fragment) {
        // Needs the fragment attached, since it reads the activity's context.
        return obtain(fragment.getActivity().getApplicationContext());
    }

    /**
     * 根据标识取消加载
     */
    public static void cancel(Object tag) {
        RequestRegistry.unregisterAll(String.valueOf(tag));
    }
}

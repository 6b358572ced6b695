/*
 * Collects, through chained setters, where an image comes from, its size, its effects and how it
 * is shown, then starts a load. Each source setter overwrites both the source kind and its value,
 * so the last one called wins. An HttpTask is kept apart and is used when no source value is set.
 * display() and load(callback) start asynchronous tasks that post to the main thread, while load()
 * runs the whole load on the calling thread and returns the bitmap.
 */
package library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import library.http.HttpTask;

/**
 * 加载配置
 */
public class BitmapOption {

    // 图片来源
    protected enum Source {
        resource, assets, file, content, video, url, stream
    }

    private HttpTask httpTask;
    /**
     * Held weakly; once the context is collected, finished loads deliver nothing.
     */
    private WeakReference<Context> context;

    /**
     * The value's type follows from: Integer for resource, String for assets, file, video and url,
     * Uri for content, InputStream for stream.
     */
    private Object src;
    private Source from;

    private boolean autoClose = true;

    /**
     * Groups tasks in RequestRegistry so ImageUtils.cancel can stop them together.
     */
    private String tag;
    /**
     * Appended to the cache key, letting callers keep otherwise equal images apart.
     */
    private String flag;

    /**
     * Width and height are part of the cache key; scale() and size() both set them.
     */
    private float width = 0;
    private float height = 0;

    private float borderWidth = 0;
    private int borderColor = Color.WHITE;

    private float shadowWidth = 0;
    private int shadowColor = Color.BLACK;

    /**
     * 0 means no rounding, -1 a full circle, and a positive value a corner radius.
     */
    private float corner = 0;

    private boolean grayScale = false;

    private float scaleWidth = 0;
    private float scaleHeight = 0;

    /**
     * 0 means no error image; loadBitmap resets it to 0 after one fallback.
     */
    @DrawableRes
    private int errorImage;

    private ImageView.ScaleType scaleType;
    private Animation animation;

    public BitmapOption(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * 设置资源文件
     */
    public BitmapOption resource(@DrawableRes int id) {
        from = Source.resource;
        src = id;
        return this;
    }

    /**
     * 设置 http 请求任务
     */
    public BitmapOption httpTask(HttpTask task) {
        // Does not change the source kind. If a source is also set, loadBitmap decodes that
        // source, but the cache key still uses the task's URL.
        httpTask = task;
        return this;
    }

    /**
     * 设置错误的资源文件
     */
    public BitmapOption onError(@DrawableRes int id) {
        errorImage = id;
        return this;
    }

    /**
     * 设置图片所在路径
     */
    public BitmapOption uri(Uri uri) {
        // Null and unmatched schemes leave the current source unchanged.
        if (uri != null) {
            String uriString = uri.toString();
            if (URLUtil.isNetworkUrl(uriString)) {
                url(uriString);
            } else if (URLUtil.isAssetUrl(uriString)) {
                assets(uri.getPath().substring("/android_asset/".length()));
            } else if (URLUtil.isFileUrl(uriString)) {
                file(uri.getPath());
            } else if (URLUtil.isContentUrl(uriString)) {
                // Content URIs keep the Uri itself as the source value.
                from = Source.content;
                src = uri;
            }
        }
        return this;
    }

    /**
     * 设置assets文件所在路径
     */
    public BitmapOption assets(String value) {
        from = Source.assets;
        src = value;
        return this;
    }

    /**
     * 设置文件
     */
    public BitmapOption file(File value) {
        from = Source.file;
        // A null file leaves src null, so loadBitmap falls back to the HttpTask if one is set.
        src = value != null ? value.getAbsolutePath() : null;
        return this;
    }

    /**
     * 设置文件所在的路径
     */
    public BitmapOption file(String value) {
        from = Source.file;
        src = value;
        return this;
    }

    /**
     * 视频预览图
     */
    public BitmapOption videoThumbnail(String value) {
        from = Source.video;
        src = value;
        return this;
    }

    /**
     * 加载流(autoClose 决定是否关闭流)
     */
    public BitmapOption inputStream(InputStream input, boolean autoClose) {
        from = Source.stream;
        src = input;
        this.autoClose = autoClose;
        return this;
    }

    /**
     * 设置图片的地址
     */
    public BitmapOption url(String value) {
        from = Source.url;
        src = value;
        return this;
    }

    /**
     * 设置缩放的大小
     */
    public BitmapOption scale(float scaleWidth, float scaleHeight) {
        // Sets the display size too, so the cache key reflects the scaled dimensions.
        width = scaleWidth;
        height = scaleHeight;
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;
        return this;
    }

    /**
     * 设置显示的大小
     */
    public BitmapOption size(float displayWidth, float displayHeight) {
        width = displayWidth;
        height = displayHeight;
        return this;
    }

    /**
     * 设置灰色图片（自带缓存）
     */
    public BitmapOption grayScale(boolean value) {
        grayScale = value;
        return this;
    }

    /**
     * 设置边框线
     */
    public BitmapOption border(float px, int color) {
        borderWidth = px;
        borderColor = color;
        return this;
    }

    /**
     * 设置边框线
     */
    public BitmapOption border(float px) {
        borderWidth = px;
        return this;
    }

    /**
     * 设置阴影
     */
    public BitmapOption shadow(float px, int color) {
        shadowWidth = px;
        shadowColor = color;
        return this;
    }

    /**
     * 设置阴影
     */
    public BitmapOption shadow(float px) {
        shadowWidth = px;
        return this;
    }

    /**
     * 设置圆形图片（自带缓存）
     */
    public BitmapOption round() {
        // -1 is the circle marker that loadBitmap tests for.
        corner = -1;
        return this;
    }

    /**
     * 设置圆角图片（自带缓存）
     */
    public BitmapOption round(float px) {
        corner = px;
        return this;
    }

    /**
     * 设置加载后显示的动画
     */
    public BitmapOption animation(Animation animation) {
        this.animation = animation;
        return this;
    }

    /**
     * 设置图片显示策略
     */
    public BitmapOption scaleType(ImageView.ScaleType type) {
        this.scaleType = type;
        return this;
    }

    /**
     * 设置图片缓存标识
     */
    public BitmapOption flag(String value) {
        flag = value;
        return this;
    }

    /**
     * 设置图片请求的标签(用于取消)
     */
    public BitmapOption tag(Object value) {
        // String.valueOf turns null into "null", matching how ImageUtils.cancel converts its
        // argument.
        tag = String.valueOf(value);
        return this;
    }

    protected boolean isAutoClose() {
        return autoClose;
    }

    protected String getFlag() {
        return flag;
    }

    protected Context getContext() {
        return context != null ? context.get() : null;
    }

    protected String getTag() {
        return tag;
    }

    protected Object getSrc() {
        return src;
    }

    protected Source getFrom() {
        return from;
    }

    protected float getWidth() {
        return width;
    }

    protected float getHeight() {
        return height;
    }

    protected float getCorner() {
        return corner;
    }

    protected boolean isGrayScale() {
        return grayScale;
    }

    protected float getScaleWidth() {
        return scaleWidth;
    }

    protected float getScaleHeight() {
        return scaleHeight;
    }

    protected float getBorderWidth() {
        return borderWidth;
    }

    protected int getBorderColor() {
        return borderColor;
    }

    protected float getShadowWidth() {
        return shadowWidth;
    }

    protected int getErrorImage() {
        return errorImage;
    }

    protected int getShadowColor() {
        return shadowColor;
    }

    protected ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    protected Animation getAnimation() {
        return animation;
    }

    protected HttpTask getHttpTask() {
        return httpTask;
    }

    /**
     * 绑定到视图
     */
    public void display(View view) {
        if (view != null) {
            // The task registers under the tag and runs on the pool; the bitmap is set on the main
            // thread.
            new BitmapRequest(this, view).start();
        }
    }

    /**
     * 加载位图回调(UI线程)
     */
    public void load(BitmapCallback callback) {
        if (callback != null) {
            new BitmapRequest(this, callback).start();
        }
    }

    /**
     * 加载位图 (子线程使用,否则阻塞UI线程)
     */
    public Bitmap load() {
        // Runs on the caller's thread with no registration or delivery; a failed load returns null
        // or the error image.
        return new BitmapRequest(this).loadBitmap();
    }
}

/*
 * Each getBitmapFrom method reads one kind of source named by the option's src into bytes: a
 * resource id, asset path, file path, content Uri, stream or URL. decode then scales the bytes
 * down toward the option's width and height. Failures are logged and give null. The context comes
 * from the option, or else from the static one set by init, so init must be called before any
 * option without its own context is used. The remaining methods transform a bitmap that is already
 * loaded.
 */
package library.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import library.http.Http;
import library.http.HttpTask;
import library.utils.Logger;

/**
 * Loads bitmaps from each source of BitmapOption, decoded down to its display size, and the
 * transforms BitmapLoadTask applies.
 */
public class BitmapUtils {

    /**
     * Fallback context for options that carry none; set through init.
     */
    private static Context context;

    private BitmapUtils() {
    }

    public static void init(Context context) {
        BitmapUtils.context = context;
    }

    private static Context getContext(BitmapOption option) {
        Context optionContext = option.getContext();
        return optionContext != null ? optionContext : context;
    }

    public static Bitmap getBitmapFromResource(BitmapOption option) {
        Context ctx = getContext(option);
        // The src must be an Integer resource id here; any other type throws ClassCastException.
        int id = (Integer) option.getSrc();
        try {
            // A raw resource that BitmapFactory cannot read either decodes to null or throws. Both
            // cases fall through to drawing it as a Drawable.
            Bitmap bitmap = decode(readAll(ctx.getResources().openRawResource(id), true), option);
            if (bitmap != null) {
                return bitmap;
            }
        } catch (Exception e) {
            // not a bitmap file (a shape or vector drawable): drawn below
        }
        Drawable drawable = ContextCompat.getDrawable(ctx, id);
        if (drawable == null) {
            return null;
        }
        // Drawables with no intrinsic size, such as a plain color, take the option's size. That
        // size is raised to at least 1 pixel, since createBitmap rejects zero.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, (int) option.getWidth());
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, (int) option.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmapFromAssets(BitmapOption option) {
        try {
            return decode(readAll(getContext(option).getAssets().open(String.valueOf(option.getSrc())), true), option);
        } catch (IOException e) {
            Logger.debug(e);
        }
        return null;
    }

    public static Bitmap getBitmapFromFile(BitmapOption option) {
        try {
            // A stream opened here is always closed by readAll, even when reading fails.
            return decode(readAll(new FileInputStream(String.valueOf(option.getSrc())), true), option);
        } catch (IOException e) {
            Logger.debug(e);
        }
        return null;
    }

    public static Bitmap getBitmapFromContent(BitmapOption option) {
        try {
            return decode(readAll(getContext(option).getContentResolver().openInputStream((Uri) option.getSrc()), true), option);
        } catch (Exception e) {
            Logger.debug(e);
        }
        return null;
    }

    public static Bitmap getBitmapFromVideoThumbnail(BitmapOption option) {
        return ThumbnailUtils.createVideoThumbnail(String.valueOf(option.getSrc()), MediaStore.Images.Thumbnails.MINI_KIND);
    }

    public static Bitmap getBitmapFromStream(BitmapOption option) {
        try {
            // A caller's stream is closed only if the option asks for it, since the caller may
            // still own it.
            return decode(readAll((InputStream) option.getSrc(), option.isAutoClose()), option);
        } catch (IOException e) {
            Logger.debug(e);
        }
        return null;
    }

    /**
     * Through the option's HttpTask, or a GET of its url.
     */
    public static Bitmap getBitmapFromUrl(BitmapOption option) {
        // The option's own task is executed as it is. Otherwise a GET of src is built under the
        // option's tag.
        HttpTask task = option.getHttpTask();
        if (task == null) {
            task = Http.obtain(option.getTag()).get().url(String.valueOf(option.getSrc()));
        }
        try {
            return decode(task.execute(byte[].class), option);
        } catch (Exception e) {
            Logger.debug(e);
        }
        return null;
    }

    /**
     * Buffers the whole source in memory so decode can read it twice: once for bounds and once for
     * pixels.
     */
    private static byte[] readAll(InputStream input, boolean close) throws IOException {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            return output.toByteArray();
        } finally {
            if (close) {
                input.close();
            }
        }
    }

    /**
     * Decodes at the largest power-of-two reduction that still covers the display size.
     */
    private static Bitmap decode(byte[] data, BitmapOption option) {
        if (data == null) {
            return null;
        }
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // Doubles the sample while one more halving still leaves both sides at least the requested
        // size. For example, 4000x3000 requested at 900x600: 2000x1500 and 1000x750 fit, but
        // 500x375 does not, so the sample is 4 and the bitmap is 1000x750. With both requested
        // sides 0, the image decodes at full size; a single side of 0 places no limit on that
        // side.
        while ((option.getWidth() > 0 || option.getHeight() > 0)
                && options.outWidth / (sample * 2) >= option.getWidth()
                && options.outHeight / (sample * 2) >= option.getHeight()) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap getScaleBitmap(Bitmap bitmap, float width, float height) {
        // Fractional sizes are truncated to whole pixels.
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }

    public static Bitmap bitmapToGrayScale(Bitmap bitmap) {
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns every pixel into a gray of its brightness and keeps its alpha.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }

    public static Bitmap bitmapToCorner(Bitmap bitmap, float corner) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), corner, corner, paint);
        // SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn, so the
        // corners come out transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * A circle of the bitmap's middle square, ringed by the option's border and then its shadow;
     * the result grows by both on every side.
     */
    public static Bitmap bitmapToRound(Bitmap bitmap, BitmapOption option) {
        // Worked example: a 200x100 bitmap with border 4 and shadow 6 gives diameter 100, size 120
        // and center 60. The shadow fills radius 60 and the border radius 54. The middle square,
        // starting at x 50, is cut to a circle of radius 50 and drawn at offset 10.
        int diameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
        float border = option.getBorderWidth();
        float shadow = option.getShadowWidth();
        int size = (int) Math.ceil(diameter + 2 * (border + shadow));
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float center = size / 2f;
        if (shadow > 0) {
            paint.setColor(option.getShadowColor());
            // Set after setColor, so the shadow is drawn at quarter opacity whatever the alpha of
            // the shadow color itself.
            paint.setAlpha(0x40);
            canvas.drawCircle(center, center, center, paint);
        }
        if (border > 0) {
            // setColor replaces the shadow's alpha, so the border uses its own color's alpha. It
            // is drawn over the shadow and leaves a ring as wide as the border outside the image
            // circle.
            paint.setColor(option.getBorderColor());
            canvas.drawCircle(center, center, diameter / 2f + border, paint);
        }
        Bitmap circle = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas circleCanvas = new Canvas(circle);
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleCanvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, circlePaint);
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Offsets that center the square crop along the longer side.
        int left = (bitmap.getWidth() - diameter) / 2;
        int top = (bitmap.getHeight() - diameter) / 2;
        circleCanvas.drawBitmap(bitmap, new Rect(left, top, left + diameter, top + diameter), new Rect(0, 0, diameter, diameter), circlePaint);
        canvas.drawBitmap(circle, border + shadow, border + shadow, null);
        return output;
    }
}

/*
 * Prepares a photo for upload: reads its bounds, picks a sample size from BITMAP_MAX_SIZE, decodes
 * it subsampled, turns it upright from its EXIF orientation via getBitmapDegree and
 * rotateBitmapByDegree, and writes it as a JPEG to the caller's output file.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadUtils {

    public static final int BITMAP_MAX_SIZE = 800;

    public static File getResizedBitmapFile(File file, @NonNull File outputFile) throws IOException {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = new FileInputStream(file);
        BitmapFactory.decodeStream(is, null, options);
        // The bounds pass sets -1 when the file cannot be decoded as an image, and null is then
        // returned instead of the output file.
        if (options.outWidth == -1 || options.outHeight == -1) {
            return null;
        }
        int sampleSize = 1;
        // The sample size grows by one until either side divided by it is at most BITMAP_MAX_SIZE;
        // a 3000x2000 photo gets 3, giving 1000x666.
        while (options.outHeight / sampleSize > BITMAP_MAX_SIZE && options.outWidth / sampleSize> BITMAP_MAX_SIZE) {
            sampleSize++;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The bounds pass consumed the stream, so it is rewound or reopened before the pixel
        // decode.
        if (is.markSupported()) {
            is.reset();
        } else {
            is.close();
            is = new FileInputStream(file);
        }
        Bitmap bitmap;
        int degree = getBitmapDegree(file.getPath());
        if (degree == 0) {
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            bitmap = rotateBitmapByDegree(BitmapFactory.decodeStream(is, null, options), degree);
        }
        FileOutputStream stream = new FileOutputStream(outputFile);
        // The output is always JPEG at quality 85, and the bitmap is recycled right after writing.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
        stream.flush();
        stream.close();
        bitmap.recycle();
        if (is != null) {
            is.close();
        }
        return outputFile;
    }

    /**
     * 读取照片exif信息中的旋转角度
     *
     * @param path ： 照片路径
     * @return 角度
     */
    public static int getBitmapDegree(String path) {
        // Returns 0 when the EXIF data cannot be read or the orientation is normal, missing or any
        // other value; only the three pure rotation values map to degrees.
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 将图片按照某个角度进行旋转
     *
     * @param bm     需要旋转的图片
     * @param degree 旋转角度
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Bitmap returnBm = null;
        // Any multiple of 360, including 0 and -360, returns the same bitmap without a copy.
        if (degree % 360 == 0) {
            return bm;
        }
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // do nothing
        }
        // If createBitmap ran out of memory, the unrotated original is returned; the original is
        // recycled only when a distinct rotated copy replaced it.
        if (returnBm == null) {
            returnBm = bm;
        }
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

}

package cn.com.braviria.smartcity.sco_citizen_platform.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import library.provider.FileProvider;
import library.utils.ApkUtils;
import library.utils.Logger;

/**
 * Takes a photo with the camera or picks one from the album, with the request codes of {@link Constants}. The
 * activity hands its results to {@link #onActivityResult}; a confirmed pick reaches the callback as a file of its
 * own in the app's pictures folder (false and null when it could not be had). A cancelled pick calls nothing.
 */
public class PhotoUtils {

    public interface OnPhotoCallBack {
        void onResult(boolean success, File photo);
    }

    private final Activity activity;
    private final OnPhotoCallBack callBack;
    private File cameraFile;

    public PhotoUtils(Activity activity, OnPhotoCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    public void getFromCamera() {
        cameraFile = newFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, Constants.ACTIVITY_REQUEST_CAMERA);
    }

    public void getFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, Constants.ACTIVITY_REQUEST_ALBUM);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == Constants.ACTIVITY_REQUEST_CAMERA) {
            File file = cameraFile;
            boolean ok = file != null && file.exists() && file.length() > 0;
            callBack.onResult(ok, ok ? file : null);
        } else if (requestCode == Constants.ACTIVITY_REQUEST_ALBUM) {
            File file = data != null && data.getData() != null ? copy(data.getData()) : null;
            callBack.onResult(file != null, file);
        }
    }

    private File copy(Uri uri) {
        File file = newFile();
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            Logger.debug(e);
            file.delete();
            return null;
        }
    }

    private File newFile() {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * A content Uri of the app's FileProvider (authority from its "FILE_PROVIDER_AUTHOR" meta-data, as ApkUtils
     * reads it); a file Uri when the provider is not declared.
     */
    private Uri uriFor(File file) {
        try {
            Bundle metaData = ApkUtils.getMetaDataFromProvider(activity, FileProvider.class);
            return FileProvider.getUriForFile(activity, metaData.getString("FILE_PROVIDER_AUTHOR"), file);
        } catch (Exception e) {
            return Uri.fromFile(file);
        }
    }
}

/*
 * Shows nothing of its own: initView hands the camera to PhotoUtils, onActivityResult passes the
 * camera's answer back to it, and the PhotoUtils callback sets the result and closes the activity.
 * PhotoUtils keeps the target file between those two calls, so the same instance must serve both.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.activity;

import android.content.Intent;
import android.view.View;

import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.PhotoUtils;

import java.io.File;

/**
 * Takes a photo of a car with the camera and returns its path in extra "result" (RESULT_OK); a cancelled or failed
 * photo returns RESULT_CANCELED.
 */
public class TakeCarPhotoActivity extends ParentActivity {

    private PhotoUtils photoUtils;

    @Override
    protected Object inflateView() {
        return null;
    }

    @Override
    protected void initView(View anchor) {
        photoUtils = new PhotoUtils(this, new PhotoUtils.OnPhotoCallBack() {
            @Override
            public void onResult(boolean success, File photo) {
                if (success) {
                    // success is true only when the file exists and is not empty, so photo is
                    // never null here.
                    setResult(RESULT_OK, new Intent().putExtra("result", photo.getPath()));
                }
                finish();
            }
        });
        photoUtils.getFromCamera();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PhotoUtils ignores non-OK results and calls no callback, so without this finish the
        // empty activity would stay open.
        if (resultCode != RESULT_OK) {
            finish();
        } else {
            photoUtils.onActivityResult(requestCode, resultCode, data);
        }
    }
}

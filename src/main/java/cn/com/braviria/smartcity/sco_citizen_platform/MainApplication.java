/*
 * Sets up the application's libraries when the process starts. After the parent class's setup it
 * configures the QR-code scanner display, the file utilities and the Sugar ORM database. It then
 * logs only whether an ArcGIS license is configured, starts MobSDK, and starts the X5 web engine
 * unless the process counts as remote. onTerminate shuts Sugar down again. A helper can copy a
 * database named in the manifest meta-data out of the assets.
 */
package cn.com.braviria.smartcity.sco_citizen_platform;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlConfig;
import cn.com.braviria.smartcity.sco_citizen_platform.parent.ParentApplication;

import com.mob.MobSDK;
import com.orm.SugarContext;
import com.tencent.smtt.sdk.QbSdk;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import common.utils.AssetsUtils;
import common.utils.FileUtils;

import java.io.File;

import library.utils.ApkUtils;
import library.utils.Logger;
import library.utils.Utils;

public class MainApplication extends ParentApplication {
    @Override
    public void onCreate() {
        super.onCreate();
		
        ZXingLibrary.initDisplayOpinion(this);

        FileUtils.init(this);

        // Sugar must be initialized before any record is read or saved; onTerminate calls
        // SugarContext.terminate to release it.
        SugarContext.init(this);

        String lincense = XmlConfig.getInstance().getArcGisLicense();
        // Do not write the license itself to the log
    	Log.i(MainApplication.class.getName(), TextUtils.isEmpty(lincense) ? "ArcGIS license missing" : "ArcGIS license loaded");
        MobSDK.init(this);
        // X5 starts only where Utils.isRemoteProcess returns false for this process.
        if (!Utils.isRemoteProcess(this)) {
            initX5();
        }
    }



    /**
     * Copies the database file named by the manifest meta-data key DATABASE from assets/database/
     * into the app's database directory, at most once. An existing file is left untouched, and a
     * missing bundle or empty name does nothing. Any exception is only passed to Logger.debug, so
     * a failed copy leaves no file and no crash.
     */
    private void initDataBase(Context context){
        try {
            Bundle metaBundle = ApkUtils.getMetaDataFromApplication(context);
            if (metaBundle != null) {
                String metaDB = metaBundle.getString("DATABASE");
                if (!TextUtils.isEmpty(metaDB)) {
                    //如果数据库已存在则返回，否则从asset中拷贝
                    File file = getDatabasePath(metaDB);
                    if (file.exists()) {
                        return;
                    }
                    AssetsUtils.obtain(context).copyAssetsFile("database/" + metaDB, file, false);
                }
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
    }



    @Override
    public void onTerminate() {
        super.onTerminate();
     	SugarContext.terminate();
    }

    //x5内核初始化接口
    public void initX5(){
            // This callback only logs whether the X5 view finished initializing; the core callback
            // does nothing.
            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean arg0) {
                    // x5內核初始化完成的回调
                    Log.d("app", " onViewInitFinished is " + arg0);
                }

                @Override
                public void onCoreInitFinished() {
                }
            };
            // Uses the application context, so the engine holds no reference to an activity.
            QbSdk.initX5Environment(getApplicationContext(), cb);
    }


}

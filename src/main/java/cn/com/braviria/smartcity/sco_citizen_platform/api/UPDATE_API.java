/*
 * Declares the app-update calls: checking for an update, downloading the APK through a Download
 * object, and uploading a user's avatar as a multipart file part. All of them sit under MOUDLE and
 * use 8 * 1000 for every timeout.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.api;

import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.UpdateInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.UploadAvatarResult;

import java.io.File;

import library.http.Download;
import library.http.FilePart;
import library.http.annotations.BaseUrl;
import library.http.annotations.Debuggable;
import library.http.annotations.GET;
import library.http.annotations.Multipart;
import library.http.annotations.POST;
import library.http.annotations.Params;
import library.http.annotations.Part;
import library.http.annotations.Path;
import library.http.annotations.Query;
import library.http.annotations.Timeout;

@BaseUrl("http://203.0.113.10/")
@Timeout(write = 8 * 1000, read = 8 * 1000, connect = 8 * 1000)
public interface UPDATE_API {

    static final String MOUDLE = "dcms";
    static final String DCMS_MOBILE = MOUDLE;

    /**
     * Keys and values pair by position, so every check sends platform=android, buildType=release,
     * flavor=citizen, nativeVersionName=1.3.0 and nativeVersion=24; the two arrays must keep the
     * same length and order.
     */
    @Params(key = {"platform", "buildType", "flavor", "nativeVersionName", "nativeVersion"},
            value = {"android", "release", "citizen", "1.3.0", "24"})
    @GET(MOUDLE + "/PwasAdmin/AppAdmin-getDownApkOrWeex.action")
    HttpHook<UpdateInfo> checkUpdate(@Query("hybridVersion") String hybridVersion);


    @GET(MOUDLE + "/PwasAdmin/AppAdmin-downApk.action?apkType=citizen")
    HttpHook<File> downloadApk(Download<File> download);

    @Debuggable
    @Multipart
    @POST(MOUDLE + "/PwasAdmin/mobile-updMbUserPic.action?id={id}")
    HttpHook<UploadAvatarResult> uploadAvatar(@Path("id") String id, @Part("file") FilePart avatar);

}

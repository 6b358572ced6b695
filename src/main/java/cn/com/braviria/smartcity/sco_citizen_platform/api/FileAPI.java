/*
 * Declares file-server calls: fetching a file by path, uploading an image as multipart parts, and
 * asking for file paths by count, type and suffix. Requests go through the @Proxy host and use 10
 * * 1000 for every timeout.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.api;

import android.support.annotation.Keep;

import java.io.File;

import library.http.annotations.BaseUrl;
import library.http.annotations.Debuggable;
import library.http.annotations.GET;
import library.http.annotations.Multipart;
import library.http.annotations.POST;
import library.http.annotations.Part;
import library.http.annotations.Path;
import library.http.annotations.Proxy;
import library.http.annotations.Query;
import library.http.annotations.Timeout;

@BaseUrl("http://203.0.113.10/")
@Proxy(host = "192.168.1.123", port = 8888)
@Keep
@Timeout(write = 10 * 1000, read = 10 * 1000, connect = 10 * 1000)
public interface FileAPI {

    static final String MOUDLE = "/get/";

    /**
     * Dcms.loadAvatar calls this for avatar paths that start with "/" and turns the hook into an
     * image load with image().
     */
    @GET(MOUDLE + "/{url}")
    HttpHook getFile(@Path("url") String url);
    @Debuggable
    @Multipart
    @POST("/partselection/common/uploadImage.do")
    HttpHook<String> uploadImage(@Part("type") String type,
                                    @Part("file") File file,
                                    @Part("path") String path);


    @GET("filemanager/filePathServlet")
    HttpHook<String> getfilePath(@Query("num") int num, @Query("type") String type, @Query("suffix") String suffix);

}

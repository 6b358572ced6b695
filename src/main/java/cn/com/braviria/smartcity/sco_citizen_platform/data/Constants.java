/*
 * Shared app-wide constants: distinct request codes that tell activity results apart (camera,
 * album, crop, message screens), the page size for paged lists, and a Weex default name.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.data;

public class Constants {

    public static final int ACTIVITY_REQUEST_CAMERA = 0x3001;
    public static final int ACTIVITY_REQUEST_ALBUM = 0x3002;
    public static final int ACTIVITY_REQUEST_CROP = 0x3003;
    public static final int ACTIVITY_REQUEST_MESSAGE = 0x3101;
    public static final int ACTIVITY_REQUEST_MESSAGE_DETAIL = 0x3102;
    public static final int ITEMS_PER_PAGE = 20;// 每页显示20条数据

    public static final class Weex {
        public static final String DIST_NAME_DEFAULT = "weex";//默认
    }

}

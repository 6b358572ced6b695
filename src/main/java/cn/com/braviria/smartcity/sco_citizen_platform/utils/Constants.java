package cn.com.braviria.smartcity.sco_citizen_platform.utils;

public class Constants {

    // Defaulting value for max number fetching elements per one time.
    public static final int ITEMS_PER_PAGE = 20;

    /** Activity request codes. **/
    public static final int ACTIVITY_REQUEST_CAMERA = 0x3001;
    /**
     * Each request code must stay distinct so a returned result can be matched to the camera,
     * album, crop or message screen.
     */
    public static final int ACTIVITY_REQUEST_ALBUM = 0x3002;
    public static final int ACTIVITY_REQUEST_CROP = 0x3003;
    public static final int ACTIVITY_REQUEST_MESSAGE = 0x3101;
    public static final int ACTIVITY_REQUEST_MESSAGE_DETAIL = 0x3102;

    /** Weex related variables. **/
    public static final class Weex {
        public static final String DIST_NAME_DEFAULT = "weex";
    }

    /** Location related variables. **/
    public static final class Location {
        public static final String KEY_INTERVAL = "key.interval";
    }
}

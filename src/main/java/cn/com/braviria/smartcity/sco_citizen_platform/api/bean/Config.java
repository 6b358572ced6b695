/*
 * App-wide map service endpoints and a GPS on/off switch.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.api.bean;

public class Config {

    /**
     * Unlike the grid endpoint this is not final, so it can be reassigned at runtime.
     */
    public static String MAP_BASE_URL = "http://203.0.113.12:6080/arcgis/rest/services/jilin/jilin_map/MapServer";

    public static final String MAP_GRID_URL = "http://203.0.113.12:6080/arcgis/rest/services/jilin/jilin_community/MapServer/0";


    /**
     * 是否执行GPS定位
     */
    public static boolean isGps = true;
}

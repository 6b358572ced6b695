/*
 * Converts points between longitude/latitude and spherical (Web) Mercator metres, writing results
 * into the given IPoint and returning it. fromGpsToAmap converts a GPS coordinate into the AMap
 * system with the AMap CoordinateConverter.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.utils;

import android.content.Context;

import cn.com.braviria.smartcity.sco_citizen_platform.bean.IPoint;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

import library.Library;


public class MapUtils {
    private static Context context;

    /**
     * 返回Context
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 经纬度转墨卡托投影
     *
     * @param lonLat 经纬度点，经度不大于0时原样返回
     */
    public static IPoint lonLat2Mercator(IPoint lonLat) {
        if (lonLat == null) return null;
        // A longitude of zero or less is returned as-is, without X/Y being set.
        if (lonLat.getLon() <= 0) return lonLat;
        // 20037508.34 is the Web Mercator half-extent in metres, so longitude 180 maps to x =
        // 20037508.34.
        double x = lonLat.getLon() * 20037508.34d / 180;
        // At latitude 0, tan(π/4) = 1 and log(1) = 0, so y = 0 on the equator.
        double y = Math.log(Math.tan((90 + lonLat.getLat()) * Math.PI / 360)) / (Math.PI / 180);
        y = y * 20037508.34d / 180;
        // The input point is modified in place and also returned.
        lonLat.setX(x);
        lonLat.setY(y);
        return lonLat;
    }

    /**
     * 墨卡托投影转经纬度
     *
     * @param mercator 墨卡托投影点
     */
    public static IPoint mercator2lonLat(IPoint mercator) {
        // Inverse of lonLat2Mercator: x = 20037508.34 maps back to longitude 180, and y = 0 maps
        // back to latitude 0.
        double x = mercator.getX() / 20037508.34 * 180;
        double y = mercator.getY() / 20037508.34 * 180;
        y = 180 / Math.PI * (2 * Math.atan(Math.exp(y * Math.PI / 180)) - Math.PI / 2);
        mercator.setLon(x);
        mercator.setLat(y);
        return mercator;
    }

    public static IPoint fromGpsToAmap(double latitude, double longitude) {
        CoordinateConverter converter = new CoordinateConverter(Library.getContext());
        // CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
        IPoint target = null;
        try {
            // DPoint takes latitude first, then longitude.
            converter.coord(new DPoint(latitude, longitude));
            // 执行转换操作
            DPoint desLatLng = converter.convert();
            target = new IPoint();
            target.setLon(desLatLng.getLongitude());
            target.setLat(desLatLng.getLatitude());
        } catch (Exception e) {
            e.printStackTrace();
            target = null;
        }
        return target;
    }
}

/*
 * Keeps one point in two coordinate systems side by side. The setters convert nothing, so the
 * caller must keep lon/lat and x/y describing the same place. Unlike the other beans, it is not
 * Serializable.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.bean;

/**
 * A point as longitude/latitude and as Web Mercator x/y.
 */
public class IPoint {

    private double lon;
    private double lat;
    private double x;
    private double y;

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

}

/*
 * Serializable holder for one position fix and its device readings: coordinates, altitude, speed,
 * bearing, a UTC date string, fix mode, accuracy, satellite count, device power and BLE signal
 * strength. The values are set and read through plain accessors.
 */
package rtk;

import java.io.Serializable;

public class RtkData implements Serializable {
    private double longitude;
    private double latitude;
    private double altitude;//高度
    private double speed;
    private double bearing;//航迹角(地面航向)
    private String utcDate;
    /**
     * The fix mode code, turned into a label by getStringMode.
     */
    private int mode;
    private double accuracy;
    /**
     * Read through getUStates and written through setuStates.
     */
    private int uStates;//接收的卫星数
    private int devicePower;
    private int bleRssi;

    /**
     * Returns the label for mode, starting from the same default label used for -1. For example,
     * mode 4 gives the RTK fixed-solution label, while mode 3 and any value outside -1 to 6 keep
     * the default.
     */
    public String getStringMode(){//定位状态
        String strStatus = "未知";
        switch (mode) {
            case -1:
                strStatus = "未知";
                break;
            case 0:
                strStatus = "未定位";
                break;
            case 1:
                strStatus = "单点定位";
                break;
            case 2:
                strStatus = "RTD";
                break;
            case 3:
                break;
            case 4:
                strStatus = "RTK 固定解";
                break;
            case 5:
                strStatus = "RTK 浮点解";
                break;
            case 6:
                strStatus = "惯导";
                break;
            default:
                break;
        }
        return strStatus;
    }
    public int getDevicePower() {
        return devicePower;
    }

    public void setDevicePower(int devicePower) {
        this.devicePower = devicePower;
    }

    public int getBleRssi() {
        return bleRssi;
    }

    public void setBleRssi(int bleRssi) {
        this.bleRssi = bleRssi;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public int getUStates() {
        return uStates;
    }

    public void setuStates(int uStates) {
        this.uStates = uStates;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getUtcDate() {
        return utcDate;
    }

    public void setUtcDate(String utcDate) {
        this.utcDate = utcDate;
    }

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }
}

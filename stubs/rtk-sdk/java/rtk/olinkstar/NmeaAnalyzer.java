package rtk.olinkstar;

/**
 * Stand-in for the RTK receiver vendor's SDK (rtk.olinkstar, not served): keeps the latest fix
 * from the receiver's NMEA sentences. GGA gives position, altitude, fix quality (the mode), the
 * satellites in use and HDOP; RMC gives speed (knots, kept in m/s), course and UTC date; GST gives
 * the accuracy (1-sigma horizontal error from the latitude and longitude errors); the receiver's
 * own $PWR,&lt;percent&gt; sentence gives its battery level.
 */
public class NmeaAnalyzer {
    private double latitude, longitude, altitude, speed, bearing, dop, accuracy;
    private String latitudeNS = "", longitudeEW = "", utcTime = "", utcDate = "";
    private int mode = -1, ustars, power = -1;

    /** Takes one checked sentence without its line end, e.g. "$GNGGA,...*hh". */
    synchronized void parse(String sentence) {
        String[] f = sentence.substring(1, sentence.indexOf('*')).split(",", -1);
        String type = f[0].length() > 3 ? f[0].substring(f[0].length() - 3) : f[0];
        try {
            switch (type) {
                case "GGA":
                    utcTime = f[1];
                    latitude = degrees(f[2], f[3]);
                    latitudeNS = f[3];
                    longitude = degrees(f[4], f[5]);
                    longitudeEW = f[5];
                    mode = f[6].isEmpty() ? -1 : Integer.parseInt(f[6]);
                    ustars = (int) number(f[7]);
                    dop = number(f[8]);
                    altitude = number(f[9]);
                    break;
                case "RMC":
                    utcTime = f[1];
                    speed = number(f[7]) * 1852 / 3600;
                    bearing = number(f[8]);
                    utcDate = f[9];
                    break;
                case "GST":
                    accuracy = Math.hypot(number(f[6]), number(f[7]));
                    break;
                case "PWR":
                    power = (int) number(f[1]);
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            // a malformed sentence changes nothing more
        }
    }

    synchronized void reset() {
        latitude = longitude = altitude = speed = bearing = dop = accuracy = 0;
        latitudeNS = longitudeEW = utcTime = utcDate = "";
        mode = -1;
        ustars = 0;
        power = -1;
    }

    private static double number(String s) {
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    /** ddmm.mmmm (or dddmm.mmmm) and its hemisphere to signed decimal degrees. */
    private static double degrees(String s, String hemisphere) {
        double v = number(s);
        double deg = Math.floor(v / 100);
        double d = deg + (v - deg * 100) / 60;
        return "S".equals(hemisphere) || "W".equals(hemisphere) ? -d : d;
    }

    public synchronized double getLatitude() {
        return latitude;
    }

    public synchronized double getLongitude() {
        return longitude;
    }

    public synchronized String getLatitudeNS() {
        return latitudeNS;
    }

    public synchronized String getLongitudeEW() {
        return longitudeEW;
    }

    public synchronized double getAltitude() {
        return altitude;
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized double getSpeed() {
        return speed;
    }

    public synchronized double getBearing() {
        return bearing;
    }

    public synchronized int getUstars() {
        return ustars;
    }

    public synchronized double getSdkAccuracy() {
        return accuracy;
    }

    public synchronized double getDop() {
        return dop;
    }

    synchronized int getPower() {
        return power;
    }

    /** "yyyy-MM-dd HH:mm:ss" from RMC's ddmmyy and hhmmss.ss; the time alone before any RMC date. */
    public synchronized String getUtcDateTime() {
        if (utcTime.length() < 6) {
            return "";
        }
        String time = utcTime.substring(0, 2) + ":" + utcTime.substring(2, 4) + ":" + utcTime.substring(4, 6);
        if (utcDate.length() < 6) {
            return time;
        }
        return "20" + utcDate.substring(4, 6) + "-" + utcDate.substring(2, 4) + "-" + utcDate.substring(0, 2) + " " + time;
    }
}

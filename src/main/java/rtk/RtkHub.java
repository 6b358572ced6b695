/*
 * Exposes position readings taken from the nmeaAnalyzer inherited from RtkService; each getter
 * makes one delegating call and keeps no state of its own.
 */
package rtk;

import rtk.olinkstar.RtkService;

public class RtkHub extends RtkService {


    public RtkHub(BleManager bleManager, OnNmeaListener onNmeaListener) {
        // Passes the BLE manager and the NMEA listener straight to RtkService.
        super(bleManager, onNmeaListener);
    }

    public double getLongitude() {
        return nmeaAnalyzer.getLongitude();
    }

    public double getLatitude() {
        return nmeaAnalyzer.getLatitude();
    }

    private String getLatitudeNS() {
        return nmeaAnalyzer.getLatitudeNS();
    }

    private String getLongitudeEW() {
        return nmeaAnalyzer.getLongitudeEW();
    }

    public double getAltitude() {
        return nmeaAnalyzer.getAltitude();
    }

    public int getMode() {
        return nmeaAnalyzer.getMode();
    }

    public double getSpeed() {
        return nmeaAnalyzer.getSpeed();
    }

    public String getUtcDateTime() {
        return nmeaAnalyzer.getUtcDateTime();
    }

    public double getBearing() {
        return nmeaAnalyzer.getBearing();
    }

    public int getUStates() {
        // The satellite count comes from the analyzer's getUstars.
        return nmeaAnalyzer.getUstars();
    }

    public double getAccuracy() {
        // Accuracy comes from the analyzer's getSdkAccuracy.
        return nmeaAnalyzer.getSdkAccuracy();
    }

    public double getDop() {
        return nmeaAnalyzer.getDop();
    }
}

/*
 * Gets a single location fix from the AMap SDK and publishes it. Each start request builds a new
 * client (replacing any old one) for one high-accuracy, GPS-first fix. The first successful
 * callback saves the point in XmlData.dPoint, posts it on the default EventBus and stops the
 * service. The static instance field is set in onCreate and cleared in onDestroy, which lets the
 * static stop() reach the running service and shut its client down.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.services;

import android.content.Context;
import android.content.Intent;

import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends BaseService implements AMapLocationListener {
    /**
     * Location interval in milliseconds (1000 ms = 1 s).
     */
    private static final long DEFAULT_MIN_INTERVAL = 1000;
    private AMapLocationClient locationClient;
    private CoordinateConverter coordinateConverter;
    private AMapLocation lastLocation = null;
    /**
     * Passed to getDefaultOption each time a client is built; it starts at the default.
     */
    private long interval = DEFAULT_MIN_INTERVAL;


    private static LocationService getInstance() {
        return instance;
    }

    private static LocationService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The old client is unregistered and stopped before it is replaced, so it cannot keep
        // sending callbacks to this listener.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stopLocation();
        }
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(getDefaultOption(interval));
        locationClient.setLocationListener(this);
        locationClient.startLocation();
        coordinateConverter = new CoordinateConverter(this);
        // The converter is set to take GPS-sourced coordinates as input.
        coordinateConverter.from(CoordinateConverter.CoordType.GPS);
    }

    private AMapLocationClientOption getDefaultOption(long interval) {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); //可选，设置定位模式
        mOption.setGpsFirst(true);//可选，设置是否gps优先
        mOption.setHttpTimeOut(15000);//可选，设置网络请求超时时间
        mOption.setLocationCacheEnable(false); //可选，设置是否使用缓存定位
        mOption.setInterval(interval);//可选，设置定位间隔
        mOption.setNeedAddress(false);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
        // setLocationProtocol is a static call, so it sets the protocol for every client, not just
        // this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
        return mOption;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        try {
            // An error code of 0 marks a successful fix; null or failed results are not published
            // and do not stop the service.
            if (location != null && location.getErrorCode() == 0) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                // DPoint takes latitude first, then longitude.
                DPoint dPoint = new DPoint(latitude, longitude);
                XmlData.dPoint = dPoint;
                EventBus.getDefault().post(dPoint);
                stopSelf();
            }
        } catch (Exception e) {
        } finally {
            // Runs in finally, so lastLocation records every callback, including null and failed
            // ones.
            lastLocation = location;
        }
    }

    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, LocationService.class);
            context.startService(intent);
        }
    }

    public static void start(Context context, long interval) {
        if (context != null) {
            Intent intent = new Intent(context, LocationService.class);
            context.startService(intent);
        }
    }

    /**
     * Does nothing if no service instance exists. Otherwise it stops and unregisters the client
     * and clears it, so a later onStart will not touch the old client, then stops the service.
     */
    public static void stop() {
        LocationService service = LocationService.getInstance();
        if (service != null) {
            if (service.locationClient != null) {
                service.locationClient.stopLocation();
                service.locationClient.unRegisterLocationListener(service);
                service.locationClient = null;
            }
            service.stopSelf();
        }
    }
}

/*
 * Each start of this short-lived service applies at most one alias change through JPush, then
 * stops the service.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.jpush;

import android.content.Intent;

import cn.com.braviria.smartcity.sco_citizen_platform.services.BaseService;

import cn.jpush.android.api.JPushInterface;

/**
 * Binds this device's push alias to the user in extra "userId" (started by JPush); "-1" unbinds it.
 */
public class JpushService extends BaseService {

    /**
     * Static, so each call in a process gets a new sequence, starting at 1 through pre-increment.
     * It resets when the process restarts.
     */
    private static int sequence;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String userId = intent != null ? intent.getStringExtra("userId") : null;
        if (userId != null) {
            if ("-1".equals(userId)) {
                JPushInterface.deleteAlias(getApplicationContext(), ++sequence);
            } else {
                JPushInterface.setAlias(getApplicationContext(), ++sequence, userId);
            }
        }
        // stopSelf(startId) stops the service only if no newer start is pending, so a later alias
        // request is not cut off.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}

/*
 * Base for services that hold a partial CPU wake lock from creation to destruction. onCreate takes
 * a new lock tagged with the service's toString, and onDestroy releases it. onBind returns null,
 * so these services can only be started, not bound.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import library.utils.Logger;

public class BaseService extends Service {
    @Override
    public void onCreate() {
        Logger.simple("Service onCreate  : " + this.getClass().getSimpleName());
        // Any lock still held is released first, so its reference is not overwritten while the
        // lock stays held.
        releaseWakeLock();
        acquireWakeLock(this, this.toString());
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.simple("Service onDestroy  : " + this.getClass().getSimpleName());
        releaseWakeLock();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Holds the lock taken in acquireWakeLock; it is set back to null only when a held lock is
     * released.
     */
    private PowerManager.WakeLock wakeLock = null;

    public void acquireWakeLock(Context context, String tag) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        wakeLock.acquire();
    }

    public void releaseWakeLock() {
        // A lock that is no longer held is not released again.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}

/*
 * Service base whose onBind returns the same ServiceBinder on every bind, and a client uses that
 * binder to reach this service instance directly. The nested ServiceConnection unwraps the binder
 * and hands the typed service to a subclass callback. Creation and destruction are logged.
 * Foreground state and its notification are removed both in stopService and in onDestroy.
 */
package common.base;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import library.utils.Logger;

public abstract class BaseService extends Service {

    /**
     * One binder is created per service instance and shared by all bound clients. getService
     * returns the enclosing service.
     */
    private final IBinder binder = new ServiceBinder();

    public BaseService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean stopService(Intent name) {
        // The foreground notification is removed before the named service is asked to stop.
        stopForeground(true);
        return super.stopService(name);
    }

    @Override
    public void onCreate() {
        Logger.simple("Service onCreate  : " + this.getClass().getSimpleName());
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
        Logger.simple("Service onDestroy  : " + this.getClass().getSimpleName());
    }

    public class ServiceBinder extends Binder {

        public BaseService getService() {
            return BaseService.this;
        }
    }

    public static abstract class ServiceConnection<T extends BaseService> implements android.content.ServiceConnection {

        public ServiceConnection() {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder is this class's local ServiceBinder. If the binder is
            // null, no callback is made. The cast to T is unchecked, so T must match the class of
            // the bound service.
            ServiceBinder serviceBinder = (ServiceBinder) service;
            if (serviceBinder != null) {
                onServiceConnected((T) serviceBinder.getService());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            onServiceDisconnected();
        }

        protected abstract void onServiceConnected(T service);

        protected abstract void onServiceDisconnected();
    }
}

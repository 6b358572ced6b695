package library.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import library.jni.Monitor;

/**
 * Keep-alive service: on creation it asks the native monitor to watch it, and it serves
 * IDaemonAidlInterface to whoever binds.
 */
public class DaemonService extends Service {

    private final IDaemonAidlInterface.Stub binder = new IDaemonAidlInterface.Stub() {
        @Override
        public String getServiceName() {
            return DaemonService.this.getClass().getName();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Monitor.watch(this, getClass());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

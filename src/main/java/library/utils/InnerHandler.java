package library.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * InnerHandler.
 *
 * @param <T> the owner type
 */
public abstract class InnerHandler<T> extends Handler {
    
    /**
     * A weak reference keeps queued messages from holding the owner, such as an Activity, in
     * memory.
     */
    private WeakReference<T> objectRef;

    /**
     * This makes it impossible to create a handler without an owner.
     */
    private InnerHandler() {
    }

    /**
     * 构造方法.
     *
     * @param object Object
     */
    public InnerHandler(T object) {
        objectRef = new WeakReference<T>(object);
    }

    /**
     * 构造方法.
     *
     * @param object Object
     * @param looper Looper
     */
    public InnerHandler(T object, Looper looper) {
        super(looper);
        objectRef = new WeakReference<T>(object);
    }

    /**
     * 构造方法.
     *
     * @param object Object
     * @param callback Callback
     */
    public InnerHandler(T object, Callback callback) {
        super(callback);
        objectRef = new WeakReference<T>(object);
    }

    /**
     * 构造方法.
     *
     * @param object Object
     * @param looper Looper
     * @param callback Callback
     */
    public InnerHandler(T object, Looper looper, Callback callback) {
        super(looper, callback);
        objectRef = new WeakReference<T>(object);
    }

    /**
     * getObject.
     * @return Object
     */
    protected T getObject() {
        T object = null;
        if (objectRef != null) {
            object = objectRef.get();
        }
        return object;
    }

    /**
     * Messages that arrive after the owner has been collected are silently dropped.
     */
    @Override
    public void handleMessage(Message msg) {
        // Reading the reference once keeps the owner strongly reachable for the whole dispatch.
        T object = getObject();
        if (object != null) {
            handleMessage(msg, object);
        }
    }
    
    /**
     * handleMessage.
     *
     * @param msg Message
     * @param object Object
     */
    protected abstract void handleMessage(Message msg, T object);
    
}

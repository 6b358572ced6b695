/*
 * Thin wrapper around an HttpTask. tag passes through to the task and returns the hook for
 * chaining, callback hands the callback to the task, and url reads the request URL.
 */
package library.http;

import android.support.annotation.Keep;

@Keep
public class Hook<T> {

    private final HttpTask mHttpTask;

    protected Hook(HttpTask httpTask) {
        mHttpTask = httpTask;
    }

    public HttpTask getHttpTask() {
        return mHttpTask;
    }

    public Hook<T> tag(Object tag) {
        mHttpTask.tag(tag);
        return this;
    }

    public void callback(HttpCallback<T> callback) {
        mHttpTask.callback(callback);
    }

    public String url() {
        // String.valueOf turns a null URL into the text "null".
        return String.valueOf(mHttpTask.request().url());
    }

}

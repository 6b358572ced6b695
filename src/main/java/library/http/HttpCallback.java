/*
 * Gives every stage an empty default, so subclasses override only the stages they need. Failures
 * are still passed to HttpUtils.debug.
 */
package library.http;

import android.support.annotation.Keep;

@Keep
public class HttpCallback<T> extends Callback<T> {

    @Override
    protected void onStart() {
    }

    @Override
    protected void onFinish() {
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected void onTimeout(Exception e) {
    }

    @Override
    protected void onFailure(Exception e) {
        HttpUtils.debug(e);
    }

    @Override
    protected void onSuccess(T t) {
    }

}

/*
 * Abstract hooks for each stage of an HTTP call: start, finish, success with data, cancellation,
 * timeout and failure.
 */
package library.http;

abstract class Callback<T> {

    protected abstract void onStart();

    protected abstract void onFinish();

    protected abstract void onSuccess(T data);

    protected abstract void onCancel();

    protected abstract void onTimeout(Exception e);

    protected abstract void onFailure(Exception e);

}

/*
 * Gives a no-op TaskCallback: the background step returns null, errors go to ExceptionLogger and
 * results are ignored, so subclasses override only what they need.
 */
package com.garsatro.view;

import com.garsatro.utils.ExceptionLogger;
import com.garsatro.utils.base.TaskCallback;

public class DefaultCallback implements TaskCallback {

    public Object runInBackground(Object... args) throws InterruptedException {
        return null;
    }

    public void onError(Exception e, Object... args) {
        ExceptionLogger.logException(e);
    }

    public void onResult(Object result, Object... args) {

    }
}

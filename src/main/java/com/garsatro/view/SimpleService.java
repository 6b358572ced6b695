/*
 * Background service that stays set to restart when destroyed until CommonUtils.isEmpty accepts a
 * finished task's id, then disables restart and stops itself.
 */
package com.garsatro.view;

import com.garsatro.utils.CommonUtils;
import com.garsatro.utils.base.BaseService;

public class SimpleService extends BaseService {
    @Override
    protected void onTaskResult(int taskId, Object[] result) {
        if (CommonUtils.isEmpty(taskId)) {
            setRestartOnDestroy(false);
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        // The restart flag is set before the base class's onCreate runs.
        setRestartOnDestroy(true);
        super.onCreate();
    }
}

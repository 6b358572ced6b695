/*
 * Callbacks a package extraction uses to report progress, success with its version, failure,
 * cancellation and finish.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.weex.update;

public interface OnUpdateListening {

    void onFinish();

    void onCancel();

    void onSucceed(String version);

    void onFailed(Exception e);

    void onProgress(int progress, String entryName);

}

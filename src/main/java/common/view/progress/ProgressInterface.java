/*
 * Declares the settings a custom progress bar accepts: colors, stroke, corner radius, percent
 * text, a size-scaling hook, and finishing an indeterminate run.
 */
package common.view.progress;

public interface ProgressInterface {

    /**
     * Top of the drawable level range; a level is read as a fraction of this value.
     */
    int MAX_LEVEL = 10000;

    /**
     * 比例计算方式
     */
    interface ScaleMethod {
        int scale(int value);
    }

    void setScaleMethod(ScaleMethod scaleMethod);

    void setShowPercentText(boolean isShow);

    void setStrokeWidth(int width);

    void setStrokeColor(int color);

    void setCornerRadius(int value);

    void setBackgroundColor(int color);

    void setSecondaryProgressColor(int color);

    void setProgressColor(int color);

    void setIndeterminateProgressCompleted();

}

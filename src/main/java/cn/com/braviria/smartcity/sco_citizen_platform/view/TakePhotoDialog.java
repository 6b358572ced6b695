/*
 * A bottom-sheet style picker dialog. Builder collects labelled click handlers, a cancel handler
 * and a dim amount in AlertParams, and create() inflates take_photo, adds one take_photo_item row
 * per label in insertion order, and applies dimming and outside-touch cancel. The caller then
 * shows the dialog either with show(), which pins the full-width window to the bottom of the
 * screen, or with showAsDropDown(anchor), which pins it to the top and moves it down to the
 * anchor's on-screen top edge. Both show paths call super.show() first, so the window exists
 * before its layout parameters are changed.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.DeviceUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 拍照
 */

public class TakePhotoDialog extends Dialog {

    public TakePhotoDialog(Context context) {
        super(context);
    }

    /**
     * Aligns the dialog's top with the anchor's top by subtracting the status-bar height from
     * DeviceUtils from the anchor's screen y. For example, an anchor at y=300 with a 72px status
     * bar gives lp.y=228.
     */
    public void showAsDropDown(View anchor) {
        super.show();
        Window dialogWindow = getWindow();
        //去除背景颜色
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        // Display.getWidth is the full screen width, so the window stretches edge to edge whatever
        // width the inflated layout asks for.
        lp.width = d.getWidth(); // 宽度全屏
        lp.gravity = Gravity.TOP;
        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Log.e("WWWW", "showAsDropDown: "+ location[0]+"---"+ location[1]+"---"+ DeviceUtils.getStatusHeight(anchor.getContext()));

        Log.d("WWW","show: "+anchor.getX()+"---"+anchor.getY()+"---"+anchor.getHeight());

        lp.y =location[1]-DeviceUtils.getStatusHeight(anchor.getContext());

        dialogWindow.setAttributes(lp);
    }

    /**
     * Same window setup as showAsDropDown, but with BOTTOM gravity and no y offset, so the sheet
     * rises from the screen bottom.
     */
    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        //去除背景颜色
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        lp.width = d.getWidth(); // 宽度全屏
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Setters only fill AlertParams and return the builder for chaining; nothing reaches a dialog
     * until create().
     */
    public static class Builder {

        AlertParams params;

        public Builder(Context context) {
            params = new AlertParams(context);
        }

        /**
         * 添加文字
         */
        public Builder addText(String text, View.OnClickListener onClickListener) {
            // Labels are map keys, so adding the same text twice replaces its listener, and the
            // row keeps its first position because LinkedHashMap keeps insertion order on re-put.
            params.showTexts.put(text, onClickListener);
            return this;
        }

        /**
         * 设置背景黑暗度
         */
        public Builder setBgDimen(float dimen) {
            // Passed as WindowManager.LayoutParams.dimAmount, where 0 leaves the background as is
            // and 1 makes it fully dark; if never set it stays 0f.
            this.params.dimen = dimen;
            return this;
        }

        /**
         * 添加取消按钮事件
         */
        public Builder setCancelListener(View.OnClickListener cancelListener) {
            this.params.cancelListener = cancelListener;
            return this;
        }


        public TakePhotoDialog create() {
            final TakePhotoDialog takePhotoDialog = new TakePhotoDialog(params.context);
            ViewGroup contentView = (ViewGroup) takePhotoDialog.getWindow().getDecorView().findViewById(android.R.id.content);
            // Inflating against the content view with attachToRoot false resolves the root's
            // layout params from that parent without adding it; setContentView adds it later.
            LinearLayout llTakePhotoView = (LinearLayout) LayoutInflater.from(params.context).inflate(R.layout.take_photo, contentView, false);
            TextView tvCancel = llTakePhotoView.findViewById(R.id.tv_cancel);
            // No row here dismisses the dialog by itself; any dismissal has to come from the
            // supplied listener.
            tvCancel.setOnClickListener(params.cancelListener);
            LinearLayout llItemContainer = llTakePhotoView.findViewById(R.id.ll_item_container);
            // With no addText calls, no item rows are added to the container.
            for (Map.Entry<String, View.OnClickListener> textAndClickListener : params.showTexts.entrySet()) {
                String text = textAndClickListener.getKey();
                View.OnClickListener onClickListener = textAndClickListener.getValue();
                // Inflated with a null parent, so the item root's own layout attributes are not
                // applied and addView gives it the container's default parameters.
                LinearLayout llItem = (LinearLayout) LayoutInflater.from(params.context).inflate(R.layout.take_photo_item, null);
                TextView tvText = llItem.findViewById(R.id.take_photo_item_text);
                tvText.setText(text);
                // The listener sits on the TextView, not on the row, so only taps on the text view
                // fire it.
                tvText.setOnClickListener(onClickListener);
                llItemContainer.addView(llItem);
            }
            takePhotoDialog.setContentView(llTakePhotoView);
            WindowManager.LayoutParams lp = takePhotoDialog.getWindow().getAttributes();
            // dimAmount only darkens the background once FLAG_DIM_BEHIND is set, which the next
            // step adds.
            lp.dimAmount = params.dimen;
            takePhotoDialog.getWindow().setAttributes(lp);
            //设置弹出蒙层效果
            takePhotoDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // The builder has no setter for touchOutCancel, so unless AlertParams is edited
            // directly it stays true and a tap outside cancels the dialog.
            takePhotoDialog.setCanceledOnTouchOutside(params.touchOutCancel);
            return takePhotoDialog;
        }

        /**
         * showTexts is created empty in the constructor so that addText can put into it right
         * away.
         */
        public static class AlertParams {

            public Context context;
            public Map<String, View.OnClickListener> showTexts;
            public View.OnClickListener cancelListener;
            public float dimen = 0f;
            public boolean touchOutCancel = true;

            public AlertParams(Context context) {
                this.context = context;
                this.showTexts = new LinkedHashMap<>();
            }

        }

    }


}

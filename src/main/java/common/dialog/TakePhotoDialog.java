/*
 * Bottom-sheet dialog built by Builder from labelled rows, each with its own click listener, plus
 * a cancel listener and a dim amount. The create method inflates the sheet, adds one row per label
 * in insertion order, and applies dimming and touch-outside cancelling. The show method then makes
 * the window span the display width at the bottom with a transparent background. The row listeners
 * and the cancel listener are used as given; this class itself never dismisses the dialog when
 * they are tapped.
 */
package common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TakePhotoDialog extends Dialog {
    public TakePhotoDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show. The width is taken from the default
        // display's width in pixels.
        super.show();
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        Display display = window.getWindowManager().getDefaultDisplay();
        lp.width = display.getWidth();
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }



    public static class Builder {
        AlertParams params;
        public Builder(Context context){
            params = new AlertParams(context);
        }

        public Builder addText(String text,View.OnClickListener listener){
            // The labels go into a LinkedHashMap, so rows keep the order they were added in.
            // Adding a label that already exists replaces its listener but keeps its original
            // position.
            params.showTexts.put(text,listener);
            return this;
        }

        public Builder setBgDimen(float dimen){
            // This is stored as the window's dimAmount, where 0 means no dimming and 1 means fully
            // dark. The default is 0.4.
            params.dimen = dimen;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener listener){
            params.cancelListener = listener;
            return this;
        }

        public TakePhotoDialog create() {
            TakePhotoDialog dialog = new TakePhotoDialog(params.context);
            Window window = dialog.getWindow();
            ViewGroup rootView = (ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content);
            // The sheet is inflated against the content root without being attached to it, so its
            // root layout attributes still produce layout params. It is attached later by
            // setContentView.
            LinearLayout contentView = (LinearLayout) LayoutInflater.from(params.context).inflate(R.layout.take_photo, rootView,false);

            TextView cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
            // A null cancel listener leaves the cancel text with nothing to do on click.
            cancel.setOnClickListener(params.cancelListener);
            LinearLayout itemContainer = (LinearLayout) contentView.findViewById(R.id.ll_item_container);
            Iterator<Map.Entry<String,View.OnClickListener>> it = params.showTexts.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<String,View.OnClickListener> entry = it.next();
                String text = entry.getKey();
                View.OnClickListener listener = entry.getValue();
                // Each row is inflated with no parent, and addView then places it in the item
                // container.
                LinearLayout row = (LinearLayout) LayoutInflater.from(params.context).inflate(R.layout.take_photo_item, null);
                TextView textView = (TextView) row.findViewById(R.id.take_photo_item_text);
                textView.setText(text);
                textView.setOnClickListener(listener);
                itemContainer.addView(row);
            }
            dialog.setContentView(contentView);

            WindowManager.LayoutParams lp = window.getAttributes();
            // dimAmount only takes effect together with FLAG_DIM_BEHIND, which is added next.
            lp.dimAmount = params.dimen;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCanceledOnTouchOutside(params.touchOutCancel);
            return dialog;
        }

        public static class AlertParams{
            // 点击取消按钮
            public View.OnClickListener cancelListener;
            // 弹出框背景需要的黑暗度
            public float dimen = 0.4f;
            // 点击外部 是否可以取消
            public boolean touchOutCancel = true;
            public Context context;
            // 显示的文本
            public Map<String,View.OnClickListener> showTexts;

            public AlertParams(Context context) {
                this.context = context;
                showTexts = new LinkedHashMap<String,View.OnClickListener>();
            }
        }
    }
}

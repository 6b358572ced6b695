/*
 * Asks the user whether to log out or quit the app, with one button for each choice. show()
 * registers the dialog with RunningDialog, which closes any dialog registered before it. Each
 * button closes the registered dialog before running the caller's listener.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.braviria.smartcity.R;

import library.image.ImageUtils;
import library.utils.DisplayUtil;

/**
 * <p>退出APP</p>
 */

public class QuitDialog extends RunningDialog {

    /**
     * Private constructor: the class is used only through its static show().
     */
    private QuitDialog() {

    }

    /**
     * Either listener may be null, and the matching button then only closes the dialog. Nothing is
     * shown for a non-Activity context.
     */
    public static void show(Context context, final View.OnClickListener logout, final View.OnClickListener quit) {
        if (!(context instanceof Activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        // Registering first dismisses whatever dialog or popup RunningDialog was tracking, so only
        // one stays on screen.
        instantiateDialog(dialog);
        View contentView = View.inflate(context, R.layout.dialog_quit, null);
        TextView tv_logout = (TextView) contentView.findViewById(R.id.tv_logout);
        TextView tv_quit = (TextView) contentView.findViewById(R.id.tv_quit);
        // Set before show(), since the alert installs its custom view when it is first created.
        dialog.setView(contentView);
        dialog.show();
        tv_logout.setBackgroundResource(R.drawable.bg_touch_white);
        tv_quit.setBackgroundResource(R.drawable.bg_touch_white);
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses through RunningDialog, which closes this dialog as long as no other
                // dialog has been registered since.
                RunningDialog.dismiss();
                if (logout != null) {
                    logout.onClick(v);
                }
            }
        });
        tv_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RunningDialog.dismiss();
                if (quit != null) {
                    quit.onClick(v);
                }
            }
        });
    }

    private static TextView getItem(Context context, int resIcon, int resText) {
        TextView textView = new TextView(context);
        Bitmap bm = ImageUtils.obtain(context).resource(resIcon).load();
        Drawable drawable = new BitmapDrawable(bm);
        textView.setTextSize(22);
        textView.setText(context.getString(resText));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        int wh = (int) (textView.getTextSize() * 1.5);
        drawable.setBounds(0, 0, wh, wh);
        textView.setCompoundDrawablePadding(wh / 2);
        textView.setCompoundDrawables(drawable, null, null, null);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = DisplayUtil.dp2px(10);
        textView.setLayoutParams(layoutParams);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

}

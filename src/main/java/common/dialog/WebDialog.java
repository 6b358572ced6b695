/*
 * Shows native dialogs for a web page's JavaScript alert, confirm and prompt, holding the context
 * only weakly. The confirm and prompt methods resolve their JsResult through their buttons, or by
 * cancelling it when the context is gone. Alert and confirm are not cancelable and swallow every
 * key, so only their buttons close them. Prompt swallows only back, and hides the keyboard when
 * the dialog is dismissed.
 */
package common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;

import common.R;
import common.base.BaseActivity;

import java.lang.ref.WeakReference;

import library.utils.DisplayUtil;

public class WebDialog {

    /**
     * These are string resource ids used as the button labels.
     */
    private static final int CONFIRM = R.string.confirm;
    private static final int CANCEL = R.string.cancel;

    /**
     * The weak reference means this helper does not keep the activity alive. Once the activity is
     * collected, each method takes its early exit.
     */
    private WeakReference<Context> reference;

    public WebDialog(Context context) {
        reference = new WeakReference<>(context);
    }

    private Context getContext() {
        return reference != null ? reference.get() : null;
    }

    /**
     * 显示alert dialog
     *
     * @param message
     */
    public void alert(String message) {
        // With no context, the alert is simply not shown.
        if (getContext() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(message)
                .setPositiveButton(CONFIRM, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        // Being non-cancelable, together with a key listener that consumes every key including
        // back, leaves the confirm button as the only way to close the dialog.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override//禁用取消按钮
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        builder.create().show();
    }

    /**
     * 显示confirm dialog
     *
     * @param message
     * @param jsResult
     */
    public void confirm(String message, final JsResult jsResult) {
        // Once the context has been collected nothing is shown and the confirm is cancelled.
        if (getContext() == null) {
            jsResult.cancel();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(message)
                .setPositiveButton(CONFIRM, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each button resolves the JsResult once and then dismisses the dialog.
                        jsResult.confirm();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jsResult.cancel();
                        dialog.dismiss();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                jsResult.cancel();
                dialog.dismiss();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override//禁用取消按钮
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        // As in alert, the dialog is non-cancelable and all keys are consumed, so one of the two
        // buttons has to answer.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 显示prompt dialog
     *
     * @param message
     * @param defaultValue
     * @param jsPromptResult
     */
    public void prompt(String message, String defaultValue, final JsPromptResult jsPromptResult) {
        // Once the context has been collected nothing is shown and the prompt is cancelled.
        if (getContext() == null) {
            jsPromptResult.cancel();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(message);
        // The text field is a single line, pre-filled with the page's default value, and inset
        // 16dp on the left and right.
        final EditText et = new EditText(getContext());
        et.setSingleLine();
        et.setText(defaultValue);
        builder.setView(et, DisplayUtil.dp2px(16), 0, DisplayUtil.dp2px(16), 0)
                .setPositiveButton(CONFIRM, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when the button is clicked, so any edits the user made
                        // are included.
                        jsPromptResult.confirm(et.getText().toString());
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In prompt, cancel sits on the neutral button rather than the negative
                        // one.
                        jsPromptResult.cancel();
                        dialog.dismiss();
                    }
                });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The keyboard the text field may have raised is hidden when the dialog closes,
                // but only if the context is a BaseActivity that is still alive.
                Context context = getContext();
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).hideKeyBoard();
                }
            }
        });
        // Back is consumed as in alert and confirm; other keys reach the text field. The dialog
        // stays cancelable, and the cancel listener below answers the prompt if it is cancelled.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                jsPromptResult.cancel();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}

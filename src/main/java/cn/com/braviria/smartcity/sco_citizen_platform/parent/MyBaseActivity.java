/*
 * Plain Activity base with small helpers for views, text and toasts, plus a keyboard-hiding
 * routine that is also run once at creation.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.parent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class MyBaseActivity extends Activity {
    int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, before any content is set. With no focused view, the
        // helper returns without acting.
        hideKeyBoard();
    }

    @SuppressWarnings("unchecked") protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    protected String getText(EditText edit) {
        return edit.getText().toString();
    }

    protected void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    protected void setTextViewText(int id, String text) {
        // A missing id makes findView return null, so setText then throws a NullPointerException.
        TextView textView = findView(id);
        textView.setText(text);
    }

    public String getResource(int resId) {
        return getResources().getString(resId);
    }

    public void initTitleHeight() {
        getWindowManager();
    }

    public void hideKeyBoard() {
        hideKeyBoard(getCurrentFocus());
    }

    private void hideKeyBoard(View focus) {
        // Needs both a focused view, whose window token is passed to the manager, and an active
        // input method. Exceptions from the manager are swallowed.
        if (focus != null && isKeyBoardActive()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                try{
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }catch (Exception e){}
            }
        }
    }

    public boolean isKeyBoardActive() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // isActive() with no argument reports whether any view is active in the input method, not
        // only the focused one.
        return imm != null && imm.isActive();
    }

}

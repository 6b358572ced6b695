/*
 * Opens each of common's dialogs on a fresh AppCompat activity and works it through its views: the
 * progress dialog, WebDialog's prompt, confirm and alert, TakePhotoDialog's rows, and
 * PopupMenuDialog's grouped list. click() makes listeners that append a name to clicks; JUnit
 * builds a new instance per test, so clicks starts empty and shows which listeners ran and in what
 * order. findFirst() walks a dialog's view tree for a widget of a given type when no id is used.
 */
package common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.R;
import common.TestActivity;
import common.view.list.ListView;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** common's dialogs open on an AppCompat activity with common's layouts and strings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonDialogsTest {

    private AppCompatActivity activity;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = TestActivity.start();
    }

    private View.OnClickListener click(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(name);
            }
        };
    }

    @Test
    public void progressDialogShowsItsLayoutAndDismisses() {
        // This is common.dialog.ProgressDialog; show and dismiss are static, so dismiss takes no
        // argument and acts on the dialog show opened.
        ProgressDialog.show(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(findFirst(dialog.getWindow().getDecorView(), ProgressBar.class));
        ProgressDialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void webDialogPromptAnswersWithTheTypedText() {
        final String[] answer = new String[1];
        // Runs when the prompt completes: a confirm yields the typed string, a cancel yields
        // cancelled.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answer[0] = r.getResult() ? ((JsPromptResult) r).getStringResult() : "cancelled";
            }
        });
        // The default a fills the field; after it is changed to b, OK confirms with b and closes
        // the dialog.
        new WebDialog(activity).prompt("名字?", "a", result);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.confirm), ok.getText().toString());
        EditText field = findFirst(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("a", field.getText().toString());
        field.setText("b");
        ok.performClick();
        // Idled so work posted by the click runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b", answer[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void webDialogPromptFieldTakesKeysButNotBack() {
        // No receiver: this test watches the field, not the answer.
        new WebDialog(activity).prompt("名字?", "ab", new JsPromptResult(null));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = findFirst(dialog.getWindow().getDecorView(), EditText.class);
        field.requestFocus();
        // With the cursor after ab, DEL removes b and C types c, giving ac; BACK sent with the
        // field focused leaves the dialog showing.
        field.setSelection(2);
        for (int code : new int[] {KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_BACK}) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        assertEquals("ac", field.getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void webDialogAnswersAsCancelledOnceItsContextIsGone() {
        JsResult confirm = new JsResult(null);
        JsPromptResult prompt = new JsPromptResult(null);
        // With a null context no dialog can be shown; confirm and prompt are answered as cancelled
        // at once, and alert returns without throwing.
        WebDialog web = new WebDialog(null);
        web.alert("提示");
        web.confirm("确定?", confirm);
        web.prompt("名字?", "a", prompt);
        assertTrue(shadowOf(confirm).wasCancelled());
        assertTrue(shadowOf(prompt).wasCancelled());
    }

    @Test
    public void takePhotoDialogRowsAndCancelCallTheirListeners() {
        TakePhotoDialog dialog = new TakePhotoDialog.Builder(activity)
                .addText("拍照", click("camera"))
                .addText("相册", click("album"))
                .setCancelListener(click("cancel"))
                .create();
        dialog.show();
        View content = dialog.findViewById(R.id.ll_item_container);
        // Rows sit in ll_item_container in addText order, so child 1 is the second row, whose text
        // view holds its label.
        TextView second = ((View) ((android.view.ViewGroup) content).getChildAt(1)).findViewById(R.id.take_photo_item_text);
        assertEquals("相册", second.getText().toString());
        second.performClick();
        // Each click runs only its own listener: album, then cancel, and camera never.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals("[album, cancel]", clicks.toString());
    }

    @Test
    public void popupMenuDialogListsGroupsWithDividerAndClickDismisses() {
        LinkedHashMap<String, View.OnClickListener> first = new LinkedHashMap<>();
        first.put("编辑", click("edit"));
        first.put("删除", click("delete"));
        LinkedHashMap<String, View.OnClickListener> second = new LinkedHashMap<>();
        second.put("取消", click("cancel"));
        // Groups follow the title and color as varargs; rows keep LinkedHashMap order, with a
        // divider row between groups and none after the last.
        PopupMenuDialog.show(activity, "菜单", 0xFF2196F3, first, second);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = PopupMenuDialog.getDialog();
        assertEquals("菜单", ((TextView) dialog.findViewById(R.id.dialog_popup_title)).getText().toString());
        ListView list = (ListView) dialog.findViewById(R.id.dialog_popup_list);
        // Two rows, a divider and one row make 4 children; the divider at index 2 has empty text.
        assertEquals(4, list.getChildCount());
        assertEquals("", ((TextView) list.getChildAt(2)).getText().toString());
        // A row click runs its listener and dismisses the dialog.
        list.getChildAt(1).performClick();
        assertEquals("[delete]", clicks.toString());
        assertFalse(PopupMenuDialog.isShowing());
    }

    @Test
    public void popupMenuDialogRowsKeepTheirKindWhenScrolled() {
        List<String> rows = new ArrayList<>();
        // Group i holds i % 3 + 1 rows, so 12 groups give 24 rows; with 11 dividers the list has
        // 35 positions.
        LinkedHashMap<String, View.OnClickListener>[] groups = new LinkedHashMap[12];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new LinkedHashMap<>();
            for (int j = 0; j <= i % 3; j++) {
                rows.add(i + "-" + j);
                groups[i].put(i + "-" + j, click(i + "-" + j));
            }
            rows.add("");
        }
        // Drops the divider after the last group, matching the dialog's list.
        rows.remove(rows.size() - 1);
        PopupMenuDialog.show(activity, "菜单", 0xFF2196F3, groups);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) PopupMenuDialog.getDialog().findViewById(R.id.dialog_popup_list);
        // Fewer children than positions means views are recycled as the list scrolls, which the
        // loop relies on.
        assertTrue(list.getChildCount() < rows.size());
        int divider = PopupMenuDialog.dp2px(activity, 8);
        for (int step = 0; step < 60; step++) {
            // Each step scrolls three divider heights, then checks every child against the row at
            // its adapter position: same text, and divider height only for empty rows, so a
            // recycled view never keeps the other kind's height.
            list.scrollBy(0, divider * 3);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView row = (TextView) list.getChildAt(i);
                String label = rows.get(list.getChildAdapterPosition(row));
                assertEquals(label, row.getText().toString());
                assertEquals(label.isEmpty(), row.getHeight() == divider);
            }
        }
        // After the scrolling the last child is expected to be row 11-2, and its click is the only
        // one recorded.
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals("[11-2]", clicks.toString());
    }

    /**
     * Depth-first in child index order; returns the root itself if it matches, or null when no
     * view in the tree has the type.
     */
    private static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

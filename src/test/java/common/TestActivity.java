/*
 * Builds a plain AppCompatActivity, gives it the AppCompat light theme before setup() so AppCompat
 * views can inflate, runs it to resumed and passes it to Library.init with false.
 */
package common;

import android.support.v7.app.AppCompatActivity;

import library.Library;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** An AppCompat activity, started, with Library initialised on it, for common's views. */
public final class TestActivity {

    private TestActivity() {
    }

    public static AppCompatActivity start() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        Library.init(activity, false);
        return activity;
    }
}

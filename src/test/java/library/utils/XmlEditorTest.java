/*
 * Checks that an XmlEditor subclass writes a Serializable list and that a fresh instance reads an
 * equal list back. The test expects ProfileXml to store it in the shared preferences named
 * xml_profile.
 */
package library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import library.Library;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlEditorTest {

    public static class ProfileXml extends XmlEditor {
    }

    @Test
    public void storesAndReadsBackASerializable() {
        Application app = RuntimeEnvironment.getApplication();
        // ProfileXml takes no context, so Library.init runs before any editor is built.
        Library.init(app, false);
        ArrayList<String> cars = new ArrayList<>(Arrays.asList("京A12345", "沪B·6789"));
        assertTrue(new ProfileXml().putSerializable("cars", cars).commit());

        // A new instance proves that the value was persisted, not just held in memory.
        assertEquals(cars, new ProfileXml().getSerializable("cars"));
        assertTrue(app.getSharedPreferences("xml_profile", Context.MODE_PRIVATE).contains("cars"));
    }
}

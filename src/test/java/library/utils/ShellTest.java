/*
 * Runs two commands that each write 300,000 bytes, one to stdout and one to stderr. The 20 s
 * timeout fails the test if Shell.cmd blocks on the output.
 */
package library.utils;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShellTest {
    @Test(timeout = 20_000)
    public void commandWithMoreOutputThanAPipeHoldsEnds() {
        assertTrue(Shell.cmd("head -c 300000 /dev/zero", "head -c 300000 /dev/zero >&2"));
    }
}

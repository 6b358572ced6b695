/*
 * Checks common's FileUtils on a temporary file and on streams. The checksum test writes fixed
 * UTF-8 content and compares uppercase hex digests whose first digit is 0, so a conversion that
 * dropped leading zeros would give a shorter string. The read test joins two streams, so the text
 * spans two sources and must be read until the combined stream ends.
 */
package common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** common's file helpers on files and streams. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void checksumsKeepTheirLeadingZeros() throws Exception {
        File file = folder.newFile("校验.txt");
        Files.write(file.toPath(), "校验396".getBytes(StandardCharsets.UTF_8));
        assertEquals("094A30841182B905771965EC0F661CDE", FileUtils.getFileMD5(file.getPath()));
        assertEquals("08DD912ECE172AD528982D6F2373894621C2C258", FileUtils.getFileSHA(file.getPath()));
    }

    @Test
    public void readTxtFileReadsTheStreamToItsEnd() throws Exception {
        InputStream in = new SequenceInputStream(
                new ByteArrayInputStream("第一行\n".getBytes(StandardCharsets.UTF_8)),
                new ByteArrayInputStream("第二行".getBytes(StandardCharsets.UTF_8)));
        // The newline between the lines is kept and none is added at the end.
        assertEquals("第一行\n第二行", FileUtils.readTxtFile(in));
    }
}

/*
 * Checks that the string digest and the file digest both print as 32 uppercase hex digits, keeping
 * a leading 0. The known digest of "a" is used for both.
 */
package library.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MD5UtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void digestStartingWithZeroKeepsAll32Digits() throws Exception {
        File file = folder.newFile("a.txt");
        Files.write(file.toPath(), "a".getBytes(StandardCharsets.US_ASCII));
        assertEquals("0CC175B9C0F1B6A831C399E269772661", MD5Util.getMD5FromString("a"));
        assertEquals("0CC175B9C0F1B6A831C399E269772661", MD5Util.getMD5FromFile(file));
    }
}

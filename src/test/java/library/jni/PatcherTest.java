/*
 * Round-trips Patcher's diff and patch over files in a temporary folder, and checks that apply
 * rebuilds an update beside the patch for the app's own installed package. The first test builds a
 * new file by deleting, inserting and moving blocks of a random old file, so a small patch proves
 * that diff found the shared blocks. The second test feeds Robolectric's package manager the
 * installed path and signatures that apply is expected to read.
 */
package library.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatcherTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void patchRebuildsTheNewFileFromTheOldOne() throws Exception {
        // Random data with seed 7 is the same on every run and does not compress, so a small patch
        // can only come from matching blocks.
        byte[] old = new byte[200_000];
        new Random(7).nextBytes(old);
        // New layout: old[0, 50000), a 27-byte string, old[60000, 160000), then old[20000, 25000).
        // That is 155,027 bytes in all, combining a deletion, an insertion and a moved block.
        ByteArrayOutputStream changed = new ByteArrayOutputStream();
        changed.write(old, 0, 50_000);
        changed.write("inserted in the new version".getBytes());
        changed.write(old, 60_000, 100_000);
        changed.write(old, 20_000, 5_000);
        byte[] newer = changed.toByteArray();
        File oldFile = folder.newFile("old.apk"), newFile = folder.newFile("new.apk");
        Files.write(oldFile.toPath(), old);
        Files.write(newFile.toPath(), newer);
        File patch = new File(folder.getRoot(), "update.patch"), rebuilt = new File(folder.getRoot(), "rebuilt.apk");

        assertTrue(Patcher.diff(oldFile.getPath(), newFile.getPath(), patch.getPath()));
        // A patch under 1,000 bytes for about 155 KB of output must refer to the old data rather
        // than carry it.
        assertTrue(patch.length() < 1_000);
        assertTrue(Patcher.patch(oldFile.getPath(), patch.getPath(), rebuilt.getPath()));
        assertArrayEquals(newer, Files.readAllBytes(rebuilt.toPath()));
        // a patch made against other contents does not apply
        Files.write(oldFile.toPath(), Arrays.copyOf(old, 1_000));
        // The old file is cut to its first 1,000 bytes, so the patch's expectations no longer hold
        // and patch must report false.
        assertFalse(Patcher.patch(oldFile.getPath(), patch.getPath(), rebuilt.getPath()));
    }

    @Test
    public void applyWithoutAnOutputPathRebuildsBesideThePatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File installed = folder.newFile("installed.apk"), newFile = folder.newFile("new.apk");
        Files.write(installed.toPath(), "the installed version".getBytes());
        Files.write(newFile.toPath(), "the installed version, updated".getBytes());
        // The patch sits in its own folder, so the folder where the rebuilt file is expected is
        // unambiguous.
        File patch = new File(folder.newFolder("updates"), "update.patch");
        assertTrue(Patcher.diff(installed.getPath(), newFile.getPath(), patch.getPath()));
        // the installed package and the rebuilt archive carry the same signature
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The test expects apply to take the old file from this sourceDir, so it points at the
        // installed copy written above.
        own.applicationInfo.sourceDir = installed.getPath();
        own.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        File rebuilt = new File(patch.getParentFile(), "latest_app_update.apk");
        // Registered under latest_app_update.apk in the patch's folder, the name the test expects
        // apply to use when no output path is given.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(rebuilt.getPath(), own);

        // An empty output path selects that default location beside the patch.
        assertTrue(Patcher.apply(app, patch.getPath(), ""));
        assertArrayEquals(Files.readAllBytes(newFile.toPath()), Files.readAllBytes(rebuilt.toPath()));
    }
}

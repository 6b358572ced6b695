package library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import library.bean.ApkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApkUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The resource apk the build makes from this app's manifest stands for a downloaded update. */
    private File downloadedApk() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File apk = new File(dir, "update.apk");
        Files.copy(Paths.get("target/resources.ap_"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return apk;
    }

    @Test
    public void getArchiveInfoReadsTheApkFile() throws Exception {
        ApkInfo info = ApkUtils.getArchiveInfo(app, downloadedApk());
        assertEquals("cn.com.braviria.smartcity.sco_citizen_platform.citizen", info.getPackageName());
        assertEquals("1.3.0", info.getVersionName());
        assertEquals(24, info.getVersionCode());
    }

    @Test
    public void installApkStartsViewOfAContentUriWithReadGrant() throws Exception {
        File apk = downloadedApk();
        // FileProvider keeps each authority's roots in a static cache; every Robolectric test has
        // new storage directories, so roots cached by an earlier test in this JVM are dropped.
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        assertTrue(ApkUtils.installApk(app, apk));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://cn.com.braviria.smartcity.sco_citizen_platform.citizen.fileprovider/external/Download/update.apk",
                intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void signatureComparisonTellsOwnSignatureFromAnother() throws Exception {
        // Robolectric's package manager can't verify an APK's signing block; the archive's parse
        // result (with its certificate) is handed to it the way the platform would return it.
        File apk = downloadedApk();
        Signature own = new Signature(new byte[]{1, 2, 3, 4});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{own};
        for (Signature archived : new Signature[]{own, new Signature(new byte[]{9, 9})}) {
            PackageInfo parsed = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
            parsed.signatures = new Signature[]{archived};
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), parsed);
            ApkInfo info = ApkUtils.getArchiveInfo(app, apk);
            assertEquals(archived == own, ApkUtils.getSignature(app).equals(info.getSign()));
            assertEquals(59, info.getSignSHA1().length());
        }
    }
}

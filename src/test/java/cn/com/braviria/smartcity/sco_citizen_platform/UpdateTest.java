/*
 * Drives the in-app update flow against a stub backend that serves files from a temporary folder.
 * It covers the side-menu check, the in-app download with its progress dialog, the signature check
 * and the install screen, the download the launcher queued through DownloadManager with its
 * completion broadcast, and the unzip of a hybrid web bundle into the loader's cache. start()
 * gives the installed app a signature and clears stored update state. apk() publishes a fake
 * release and registers the archive info the package manager reports once that file sits in
 * Downloads. The helpers read the latest dialog, press its buttons and drain started activities.
 */
package cn.com.braviria.smartcity.sco_citizen_platform;

import android.Manifest;
import org.robolectric.util.ReflectionHelpers;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import cn.com.braviria.smartcity.sco_citizen_platform.weex.WeexLoader;
import cn.com.braviria.smartcity.sco_citizen_platform.weex.update.OnUpdateListening;
import cn.com.braviria.smartcity.sco_citizen_platform.weex.update.WeexUpdate;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.HomeActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.update.UpdateXml;
import stubs.server.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In-app update: the check from the side menu, the launcher's DownloadManager download, the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Release file name that apk() parses: after dropping .apk and splitting on '-', field 3 is
     * the version name 1.3.1 and field 4 the version code 25.
     */
    static final String APK = "app-citizen-release-1.3.1-25.apk";
    /**
     * Two distinct signature values: OURS is given to the installed app, and FOREIGN marks a
     * download signed by someone else.
     */
    static final String OURS = "3082ab01", FOREIGN = "3082cd02";

    /**
     * Stub backend started over folder for each test and stopped in stop().
     */
    private BackendServer server;
    private File folder;

    @Before
    public void start() throws IOException {
        // A fresh temp folder for each test, so releases published in one test don't show up in
        // the next.
        folder = Files.createTempDirectory("apks").toFile();
        server = Screens.startServer(folder);
        // Grants both storage permissions, as downloads are written to the public Downloads
        // folder.
        Screens.device(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // The installed app's signature is the reference that downloaded archives are compared
        // against.
        shadowOf(pm()).getInternalMutablePackageInfo(app).signatures = new Signature[]{new Signature(OURS)};
        // Starts each test with the app's stored update state cleared.
        UpdateXml.obtain(RuntimeEnvironment.getApplication()).clean();
        // DownloadManager's ids start at 1 on a device; here the first is 0
        RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class)
                .enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/")));
    }

    @After
    public void stop() {
        Screens.closeAll();
        server.stop();
    }

    static PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    /** Puts a release APK on the server, signed as given: its bytes, and its archive info once it is in Downloads. */
    byte[] apk(String name, String signature) throws IOException {
        // 64 * 1024 bytes, so the menu download's progress dialog is expected to reach 64; the
        // first two bytes are the letters a zip archive, and so an APK, starts with.
        byte[] bytes = new byte[64 * 1024];
        bytes[0] = 'P';
        bytes[1] = 'K';
        // Writing into the served folder turns the next check from up to date into an offer, as
        // the first test shows.
        Files.write(new File(folder, name).toPath(), bytes);
        PackageInfo info = new PackageInfo();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // For APK this gives [app, citizen, release, 1.3.1, 25], so versionName is 1.3.1 and
        // versionCode is 25; a name with fewer dash-separated fields would throw here.
        String[] version = name.replace(".apk", "").split("-");
        info.versionName = version[3];
        info.versionCode = Integer.parseInt(version[4]);
        info.signatures = new Signature[]{new Signature(signature)};
        // Registered for the Downloads path rather than the served copy, because the app inspects
        // the archive only after it has been downloaded there.
        shadowOf(pm()).setPackageArchiveInfo(downloaded(name).getAbsolutePath(), info);
        return bytes;
    }

    /**
     * Public Downloads path where both the in-app download and the launcher download land.
     */
    static File downloaded(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /**
     * Texts of every view in the most recently shown dialog; fails if no dialog has been shown
     * yet.
     */
    static List<String> dialog() {
        return Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Presses the button whose label equals text exactly, then lets 1.5 s of queued work run; when
     * no such button exists, fails and lists the dialog's texts.
     */
    static void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (View button : dialog.getWindow().getDecorView().getTouchables()) {
            if (button instanceof Button && text.equals(((Button) button).getText().toString())) {
                button.performClick();
                Screens.idle(1500);
                return;
            }
        }
        throw new AssertionError(text + " not in " + dialog());
    }

    /** The install screen the app started for the APK, or null. */
    static Intent install() {
        Intent intent;
        // Pops started activities one at a time, so any intent passed over here is gone for later
        // calls.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // The install screen is recognised by ACTION_VIEW, and other started activities are
            // skipped.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Fires the side menu's check-update item directly, without opening the drawer, then waits 1.5
     * s for the check to answer.
     */
    static void checkFromMenu(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.frgm_slider)).getMenu().performIdentifierAction(R.id.menu_checkupdate, 0);
        Screens.idle(1500);
    }

    @Test
    public void menuCheckSaysUpToDateThenDownloadsAndInstallsANewerSignedApk() throws IOException {
        HomeActivity home = HomeTest.home();
        checkFromMenu(home);
        // Nothing is published yet, so the check answers that the app is current.
        assertTrue(dialog().toString(), dialog().contains("已经是最新版本"));

        byte[] bytes = apk(APK, OURS);
        checkFromMenu(home);
        // After 1.3.1 is published, the offer shows the version name parsed from the file name.
        assertTrue(dialog().toString(), dialog().contains("最新版本:1.3.1\n请点击下载新版本"));
        confirm("立即下载");
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog among all dialogs shown, which is the one the download
        // used.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) progress = (ProgressDialog) d;
        }
        // 65536 bytes appear as 64 for both max and progress, so the dialog counts in KiB and the
        // download ran to the end.
        assertEquals(64, progress.getMax());
        assertEquals(64, progress.getProgress());
        assertArrayEquals(bytes, Files.readAllBytes(downloaded(APK).toPath()));
        Intent install = install();
        // The install intent carries the APK MIME type and a content URI, not a file URI, pointing
        // at the copy in Downloads.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue(install.getData().getPath().endsWith("/Download/" + APK));
        // the download offer closed, only the install offer shows
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && Screens.texts(d.getWindow().getDecorView()).contains("检测到有新版本")).count());
    }

    @Test
    public void anEarlierDownloadIsNotInstalledWhenANewerVersionIsOffered() throws IOException {
        HomeActivity home = HomeTest.home();
        // Simulates a finished earlier download of 1.3.1 that is already recorded as the APK to
        // install.
        Files.write(downloaded(APK).toPath(), apk(APK, OURS));
        UpdateXml.obtain(home).setApkPath(downloaded(APK).getAbsolutePath());
        // Publishing 1.3.2 with code 26 makes the server's newest release newer than the stored
        // download.
        String newer = "app-citizen-release-1.3.2-26.apk";
        byte[] bytes = apk(newer, OURS);
        checkFromMenu(home);
        assertTrue(dialog().toString(), dialog().contains("最新版本:1.3.2\n请点击下载新版本"));
        confirm("立即下载");
        assertArrayEquals(bytes, Files.readAllBytes(downloaded(newer).toPath()));
        // The install targets the new file, not the stored 1.3.1.
        assertTrue(install().getData().getPath().endsWith("/Download/" + newer));
    }

    @Test
    public void menuCheckRefusesAForeignSignedApk() throws IOException {
        HomeActivity home = HomeTest.home();
        // Same release, but its archive info reports FOREIGN while the app holds OURS.
        apk(APK, FOREIGN);
        checkFromMenu(home);
        confirm("立即下载");
        // The file is still downloaded; the refusal comes only at the signature check, shown as a
        // toast, and no install screen is started.
        assertTrue(downloaded(APK).exists());
        assertTrue(Screens.texts(ShadowToast.getLatestToast().getView()).contains("安装错误: 安装包签名文件不一致."));
        assertNull(install());
    }
    /** The launcher's download of the newer APK, finished as DownloadManager does and announced to the app. */
    HomeActivity downloadAtStart(byte[] bytes) throws IOException {
        HomeActivity home = HomeTest.home();
        // Opening HomeActivity already queued the download and stored its id; start() used up id 0
        // with a dummy request, so this id is not 0.
        long id = UpdateXml.obtain(home).getApkDownloadId();
        DownloadManager manager = home.getSystemService(DownloadManager.class);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        // The launcher must target the Downloads file named after the server's release.
        assertEquals(downloaded(APK), new File(request.getDestination().getPath()));
        // The shadow manager transfers nothing, so the test writes the bytes itself and marks the
        // request successful.
        Files.write(downloaded(APK).toPath(), bytes);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Like DownloadManager's own broadcast, this one carries the request id, and it is
        // addressed to the app's package.
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(home.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Screens.idle();
        return home;
    }

    @Test
    public void launcherDownloadIsCheckedAndOfferedWhenHomeReturnsToTheFront() throws IOException {
        HomeActivity home = downloadAtStart(apk(APK, OURS));
        // Once the completed file has been checked, it becomes the stored APK path.
        assertEquals(downloaded(APK).getAbsolutePath(), UpdateXml.obtain(home).getApkPath());
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(home.getPackageName(), 1, null);
        // Reports the process as cached, in the background, so the stop and resume below look like
        // a return to the front.
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(home.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(app));
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(home);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        Screens.idle();
        // Because the file is already present, the offer now asks to install rather than to
        // download.
        assertTrue(dialog().toString(), dialog().contains("最新版本:1.3.1\n请点击安装更新新版本."));
        confirm("安装");
        assertTrue(install().getData().getPath().endsWith("/Download/" + APK));
    }

    @Test
    public void launcherDownloadSignedByAnotherIsCancelled() throws IOException {
        HomeActivity home = downloadAtStart(apk(APK, FOREIGN));
        // A foreign-signed result resets the stored download id to -1.
        assertEquals(-1, UpdateXml.obtain(home).getApkDownloadId());
        // Two requests existed, the dummy from start() and the launcher's; a count of 1 means the
        // launcher's request was removed.
        assertEquals(1, shadowOf(home.getSystemService(DownloadManager.class)).getRequestCount());
    }
    @Test
    public void hybridBundleUnzipsWithProgressAndBecomesTheVersionRead() throws Exception {
        // a fresh process: nothing read yet
        ReflectionHelpers.setStaticField(WeexLoader.class, "assetWeexVersion", null);
        ReflectionHelpers.setStaticField(WeexLoader.class, "fileWeexVersion", null);
        WeexLoader loader = WeexLoader.obtain(RuntimeEnvironment.getApplication());
        // Neither source has been read yet, so the version name falls back to 0.0.0.
        assertEquals("0.0.0", loader.getWeexVersionName());
        // The only place 1.2.0 appears is this file name, and it is the version onSucceed is
        // expected to report.
        File zip = new File(folder, "citizen-weex-1.2.0.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each entry's content is its own name, so a file read back shows where it came from;
            // readme.txt lies outside dist/.
            for (String name : new String[]{"dist/index.html", "readme.txt", "dist/js/app.js"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        final List<String> seen = new ArrayList<>();
        new WeexUpdate().unzip(zip, loader.getWeexCacheFile(), new OnUpdateListening() {
            public void onProgress(int progress, String entry) {
                seen.add(progress + " " + entry);
            }

            public void onSucceed(String version) {
                seen.add(version);
                // The later getWeexVersionName check depends on this listener storing the new
                // version.
                WeexLoader.obtain(RuntimeEnvironment.getApplication()).setWeexFileVersion(version);
            }

            public void onFailed(Exception e) {
                seen.add(String.valueOf(e));
            }

            public void onCancel() {
                seen.add("cancel");
            }

            public void onFinish() {
                seen.add("finish");
            }
        });
        // Idles up to 100 times in 20 ms steps until onFinish arrives, giving a background unzip
        // time to report.
        for (int i = 0; i < 100 && !seen.contains("finish"); i++) {
            Screens.idle(20);
        }
        // Progress counts only the two dist/ entries: 1 of 2 gives 50 and 2 of 2 gives 100;
        // readme.txt adds no event, and success comes before finish.
        assertEquals(Arrays.asList("50 dist/index.html", "100 dist/js/app.js", "1.2.0", "finish"), seen);
        File cache = new File(loader.getWeexCacheFile());
        // The dist/ prefix is stripped, so dist/js/app.js lands at js/app.js in the cache.
        assertEquals("dist/js/app.js", new String(Files.readAllBytes(new File(cache, "js/app.js").toPath()), StandardCharsets.UTF_8));
        assertEquals("1.2.0", WeexLoader.obtain(RuntimeEnvironment.getApplication()).getWeexVersionName());
        // A path inside the bundle now resolves to the cached file's URI.
        assertEquals(Uri.fromFile(new File(cache, "index.html")), loader.path("index.html").getLocalAvailableFileUri());
        // a cleared cache is no longer read, even before its files are deleted
        loader.clearWeexCache();
        assertNull(loader.getLocalAvailableFileUri());
    }
}

/*
 * Exercises HomeActivity and WebCommonActivity under Robolectric. It covers the H5 page the X5
 * view loads, the JavaScript object each screen registers as androidHandler, link handling, camera
 * and plate-capture file input, the side menu and the share sheet. A class-wide Backend rule
 * serves the account calls, and every screen is closed after each test. The static helpers reach
 * through the X5 view to the platform WebView it holds, so the Robolectric shadow can read the
 * bridge, history and loaded URLs. They also act as the camera or as the page's own thread.
 */
package cn.com.braviria.smartcity.sco_citizen_platform;

import android.Manifest;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.CarListActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.IdVerificationActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.RelativePeopleListActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.SettingActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.UserSettingActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.fragment.Frgm_Slider;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.RequestConstant;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.smtt.sdk.ValueCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.HomeActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.LauncherActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.Login_Activity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.MessageListActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.TakeCarPhotoActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.WebCommonActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.services.LocationService;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.SharedPreferencesUtil;
import cn.com.braviria.smartcity.sco_citizen_platform.view.X5WebView;
import vehiclenum.activity.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: its H5 page in the X5 web view, the page's bridge androidHandler, links, messages, menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The page Home loads at start and reloads after logout.
     */
    static final String START = "file:///android_asset/dist/index.html";
    /**
     * An app page whose link Home hands to WebCommonActivity.
     */
    static final String EDIT = "file:///android_asset/subscription/static/app/edit_index.html";

    /**
     * One backend serves the whole class and accounts stay on it, so each test signs in a
     * different phone.
     */
    @ClassRule
    public static final Screens.Backend backend = new Screens.Backend();

    @After
    public void close() {
        Screens.closeAll();
    }

    @Before
    public void granted() {
        // Before each test, Screens.device gets the camera, storage and location permissions that
        // the capture, file-input and location flows use.
        Screens.device(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The launcher on a later run (the first-run guide seen), which goes on to Home. */
    static HomeActivity home() {
        // isFirst false makes the launcher skip the first-run guide.
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isFirst", false);
        Screens.launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        // Fails with ClassCastException if anything other than Home comes next.
        return (HomeActivity) Screens.next(5000);
    }

    static X5WebView x5(Activity screen) {
        return screen.findViewById(R.id.x5);
    }

    /** The object the screen registered as the page's androidHandler. */
    @SuppressWarnings("unchecked")
    static <T> T bridge(Activity screen) {
        // The cast to T is unchecked, so a wrong type at the call site fails only where the value
        // is used.
        return (T) shadowOf((android.webkit.WebView) x5(screen).getView()).getJavascriptInterface("androidHandler");
    }

    /** Registers a user on the server (SMS code, register) and signs in on the login screen that is up next. */
    static String signIn(String phone) throws IOException {
        String id = Screens.register(backend.server, phone, "pw123456");
        // The caller must already have opened the login screen, for example through the bridge's
        // Login or the header's auth row.
        Activity login = Screens.next(2000);
        assertEquals(Login_Activity.class, login.getClass());
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("pw123456");
        login.findViewById(R.id.btn_login).performClick();
        // Idles a fixed 1500 ms, after which the login must have finished.
        Screens.idle(1500);
        assertTrue(login.isFinishing());
        return id;
    }

    /** Plays the camera: writes the photo where the request asked and answers RESULT_OK. */
    static void takePhoto(Activity screen) throws IOException {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the FileProvider's external-path "external"
        File photo = new File(Environment.getExternalStorageDirectory(), out.getPath().replaceFirst("^/external/", ""));
        // Three bytes, so callers can check the returned file by its length of 3.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Screens.idle();
    }

    /** Calls the bridge as the page does, from the web view's own thread (not the main one). */
    static void onBridgeThread(Runnable call) {
        // A one-slot array lets the lambda hand an error back to the test thread.
        final Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        }, "JavaBridge");
        thread.start();
        try {
            // Joins before checking, so the failure slot is read only after the thread is done.
            // The rethrow carries the bridge call's error as its cause.
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        // Idles afterwards, so work the bridge posted to the main thread has run before the
        // asserts.
        Screens.idle();
    }

    @Test
    public void homeShowsItsPageOpensLinksMessagesAndMenu() {
        HomeActivity home = home();
        X5WebView x5 = x5(home);
        assertEquals(START, x5.getUrl());
        // Home claims the EDIT link and opens it in a WebCommonActivity titled 问题上报.
        assertTrue(x5.getWebViewClient().shouldOverrideUrlLoading(x5, EDIT));
        Activity web = Screens.next(1000);
        assertEquals(WebCommonActivity.class, web.getClass());
        assertEquals(EDIT, x5(web).getUrl());
        assertEquals("问题上报", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

        home.findViewById(R.id.iv_msg).performClick();
        assertEquals(MessageListActivity.class, Screens.next(1000).getClass());
        assertFalse(home.getSlider().isOpen());
        home.findViewById(R.id.ib_slider).performClick();
        // Advances the main looper one second before the slider is drawn and checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.show(home); // drawing runs the menu's scroll
        assertTrue(home.getSlider().isOpen());
    }

    @Test
    public void homeBridgeAnswersBeforeAndAfterLogin() throws IOException {
        HomeActivity home = home();
        HomeActivity.JsInteration bridge = bridge(home);
        // While logged out, every string getter answers an empty string and isAuth answers false.
        assertEquals("", bridge.isLogin());
        assertEquals("", bridge.getUserId());
        assertEquals("", bridge.getUserLoginName());
        assertFalse(bridge.isAuth());
        assertEquals("", bridge.getBgcode());
        assertEquals("", bridge.getLocation());

        // Called on the test thread, it sets the bar title and shows the back button once the
        // looper idles.
        bridge.getCurrentTitle("问题上报", false);
        Screens.idle();
        assertEquals("问题上报", ((TextView) home.findViewById(R.id.tv_bartitle)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_back).getVisibility());
        // A toast from a bridge call made off the main thread still appears.
        onBridgeThread(() -> bridge.reportToast("上报成功"));
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        ShadowWebView page = shadowOf((android.webkit.WebView) x5(home).getView());
        // History becomes EDIT then START, so reportSuccess(true) is expected to land back on
        // EDIT.
        page.pushEntryToHistory(EDIT);
        page.pushEntryToHistory(START);
        onBridgeThread(() -> bridge.reportSuccess(true));
        assertEquals(EDIT, x5(home).getUrl());
        bridge.callPhone("12345");
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:12345", call.getDataString());

        // startLocation starts LocationService; the test runs that service and feeds it a GPS fix.
        bridge.startLocation();
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.8);
        fix.setLongitude(125.3);
        shadowOf(home.getSystemService(LocationManager.class)).simulateLocation(fix);
        Screens.idle();
        String[] xy = bridge.getLocation().split(",");
        // x must be the spherical Mercator easting of longitude 125.3, that is 125.3 × 20037508.34
        // / 180 ≈ 13,948,332, within 5000. y only has to exceed 5.4 million.
        assertEquals(125.3 * 20037508.34 / 180, Double.parseDouble(xy[0]), 5000);
        assertTrue(Double.parseDouble(xy[1]) > 5.4e6);

        // Login opens the login screen that signIn fills in. Afterwards isLogin starts with '1,'
        // and the getters return the new user's id and phone.
        bridge.Login();
        String id = signIn("13900000001");
        assertTrue(bridge.isLogin().startsWith("1,"));
        assertEquals(id, bridge.getUserId());
        assertEquals("13900000001", bridge.getUserLoginName());
        assertFalse(bridge.isAuth());
    }

    @Test
    public void homePlateCaptureAndFileInput() throws IOException {
        HomeActivity home = home();
        HomeActivity.JsInteration bridge = bridge(home);
        // startCapture starts the plate-capture screen for a result. The test builds that screen
        // from the same intent and hands its result back to Home.
        bridge.startCapture();
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        CaptureActivity camera = Screens.launch(CaptureActivity.class, capture);
        // the stand-in's screen: the plate field, then OK
        ViewGroup form = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("吉a12345");
        form.getChildAt(1).performClick();
        shadowOf(home).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The typed lower-case 'a' comes back upper-cased, and the plate is passed to the page's
        // receiveCarNumber.
        assertEquals("吉A12345", bridge.captureFinish());
        assertEquals("javascript:receiveCarNumber('吉A12345')",
                shadowOf((android.webkit.WebView) x5(home).getView()).getLastLoadedUrl());

        // One-slot holder for the Uri array the file chooser returns.
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> input = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] uris) {
                chosen[0] = uris;
            }
        };
        x5(home).getWebChromeClient().onShowFileChooser(x5(home), input, null);
        takePhoto(home);
        // The chooser returns the three-byte camera file.
        assertEquals(3, new File(chosen[0][0].getPath()).length());
        olderFileInput(home);

        // After getPhotoHorizental("2"), the next chooser goes through TakeCarPhotoActivity
        // instead of starting the camera directly.
        bridge.getPhotoHorizental("2");
        chosen[0] = null;
        x5(home).getWebChromeClient().onShowFileChooser(x5(home), input, null);
        Intent take = shadowOf(home).getNextStartedActivityForResult().intent;
        TakeCarPhotoActivity taker = Screens.launch(TakeCarPhotoActivity.class, take);
        takePhoto(taker);
        shadowOf(home).receiveResult(take, shadowOf(taker).getResultCode(), shadowOf(taker).getResultIntent());
        // The file handed back is named with the IMG_ prefix.
        assertTrue(new File(chosen[0][0].getPath()).getName().startsWith("IMG_"));
    }

    /** The page's file input through the older openFileChooser call: only the photo comes back. */
    static void olderFileInput(Activity screen) throws IOException {
        List<Uri> given = new ArrayList<>();
        // given::add serves as the single-Uri callback, and exactly one Uri, the photo, must
        // arrive.
        x5(screen).getWebChromeClient().openFileChooser(given::add, "image/*", "camera");
        takePhoto(screen);
        assertEquals(1, given.size());
        assertEquals(3, new File(given.get(0).getPath()).length());
    }

    static String nextStarted() {
        Screens.idle();
        // Idles first, then takes the next start recorded on the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void sideMenuHeaderItemsAndQuit() throws IOException {
        HomeActivity home = home();
        Frgm_Slider slider = (Frgm_Slider) home.getSupportFragmentManager().findFragmentById(R.id.frgm_slider);
        Menu menu = ((NavigationView) home.findViewById(R.id.frgm_slider)).getMenu();
        TextView name = home.findViewById(R.id.frgm_main_menu_header_label_name);
        // While logged out, the header asks to log in and hides the verified mark, and menu items
        // answer with a log-in toast.
        assertEquals("请登录", name.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.iv_verify).getVisibility());
        menu.performIdentifierAction(R.id.menu_wdcl, 0);
        assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());

        slider.onActivityResult(1, Activity.RESULT_CANCELED, null); // a screen came back: the header keeps listening
        // The auth row opens the login screen while logged out. After signIn the header shows the
        // phone and the mark.
        home.findViewById(R.id.ll_auth).performClick();
        signIn("13900000002");
        assertEquals("13900000002", name.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_verify).getVisibility());
        home.findViewById(R.id.ll_auth).performClick();
        assertEquals(IdVerificationActivity.class.getName(), nextStarted());
        home.findViewById(R.id.frgm_main_menu_header_avatar).performClick();
        assertEquals(UserSettingActivity.class.getName(), nextStarted());
        // Parallel arrays: each menu item id and the screen it must start.
        int[] items = {R.id.menu_wdcl, R.id.menu_wdjs, R.id.menu_smrz, R.id.menu_setting};
        Class<?>[] screens = {CarListActivity.class, RelativePeopleListActivity.class, IdVerificationActivity.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextStarted());
        }

        menu.performIdentifierAction(R.id.menu_quit, 0);
        Dialog quit = ShadowDialog.getLatestDialog();
        // Loading about:blank first means the later last-loaded URL check proves that logout
        // reloaded START.
        x5(home).loadUrl("about:blank");
        quit.findViewById(R.id.tv_logout).performClick();
        assertEquals("请登录", name.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.iv_verify).getVisibility());
        // '?' would mean the key was removed; '' means it holds an empty password.
        assertEquals("", SharedPreferencesUtil.getData(home, "password", "?"));
        assertEquals(START, shadowOf((android.webkit.WebView) x5(home).getView()).getLastLoadedUrl());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        // The login intent clears the task, so nothing stays under the login screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(quit.isShowing());
        // The bridge answers as logged out again.
        assertEquals("", HomeActivity.JsInteration.class.cast(bridge(home)).isLogin());
    }

    @Test
    public void shareSheetListsTheAppsEntries() {
        HomeActivity home = home();
        ((NavigationView) home.findViewById(R.id.frgm_slider)).getMenu()
                .performIdentifierAction(R.id.menu_fenxiang, 0);
        // Four entries in order; tapping each of the first two must show the matching QR drawable.
        ListView sheet = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<Object> entries = new ArrayList<>();
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            entries.add(sheet.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("安卓扫码", "ios扫码", "Wechat", "WechatMoments"), entries);
        int[] qr = {R.drawable.qrcode_citizen, R.drawable.qr_iphone};
        for (int i = 0; i < qr.length; i++) {
            shadowOf(sheet).performItemClick(i);
            ImageView code = ShadowDialog.getLatestDialog().findViewById(R.id.iv_qrcode);
            // Compared by the resource the drawable was created from, not by pixels.
            assertEquals(qr[i], shadowOf(code.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void webPageLoadsItsUrlTitleHistoryBridgeAndFileInput() throws IOException {
        home(); // the app's start: nobody logged in
        // Opens EDIT with show type "2", under which the title is 爱吉林.
        Intent intent = new Intent().putExtra(RequestConstant.ENTITY_INTENT_KEY, EDIT)
                .putExtra(RequestConstant.SHOW_TYPE_INTENT_KEY, "2");
        WebCommonActivity web = Screens.launch(WebCommonActivity.class, intent);
        X5WebView x5 = x5(web);
        assertEquals(EDIT, x5.getUrl());
        assertEquals("爱吉林", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        ShadowWebView page = shadowOf((android.webkit.WebView) x5.getView());
        page.pushEntryToHistory(EDIT); // the page follows a link
        page.pushEntryToHistory(START);
        // With history present, back goes to the previous page and the screen stays open.
        web.onBackPressed();
        assertEquals(EDIT, x5.getUrl());
        assertFalse(web.isFinishing());
        WebCommonActivity.JsInteration bridge = bridge(web);
        assertEquals("", bridge.getBgcode());
        assertEquals("", bridge.getUserId());
        bridge.callPhone("12345");
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345", dial.getDataString());
        bridge.Login();
        String id = signIn("13900000003");
        // onPageStarted for an app page gives the bridge the login. A page outside the app's pages
        // makes it answer empty again.
        x5.getWebViewClient().onPageStarted(x5, EDIT, null); // the web view starts the app's page
        assertTrue(bridge.isLogin().startsWith("1,"));
        assertEquals(id, bridge.getUserId());
        assertEquals("13900000003", bridge.getUserLoginName());
        x5.getWebViewClient().onPageStarted(x5, "https://example.com/", null); // a link led off the app's pages
        assertEquals("", bridge.isLogin());
        assertEquals("", bridge.getUserId());
        assertEquals("", bridge.getUserLoginName());

        final Uri[][] chosen = new Uri[1][];
        x5.getWebChromeClient().onShowFileChooser(x5, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] uris) {
                chosen[0] = uris;
            }
        }, null);
        takePhoto(web);
        assertEquals(3, new File(chosen[0][0].getPath()).length());
        olderFileInput(web);
        // This back press closes the screen instead of going back a page.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}

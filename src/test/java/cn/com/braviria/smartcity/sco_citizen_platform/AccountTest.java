/*
 * Drives the app's account flows through real activities under Robolectric, against a local
 * BackendServer that the class starts once and stops at the end. Before each test the shared
 * XmlData store is set logged out and a fresh phone number is picked, so users registered by
 * earlier tests don't collide. For the length of each test the object is subscribed to EventBus,
 * collecting UserInfo and ReloadWebView posts into events in arrival order. Screens launches
 * activities, waits for the next one started and closes them all after each test.
 */
package cn.com.braviria.smartcity.sco_citizen_platform;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.AboutActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.FindPassWord_Activity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.HomeActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.IdVerificationActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.IdVerification_CompleteActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.LauncherActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.Login_Activity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.Register_Activity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.Register_AgreementActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.SettingActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.StartPageActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.UpdateUserInfo_Activity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.Verify_AgreementActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.api.GsonUtils;
import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.ReloadWebView;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.UserInfo;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.jpush.JpushExtra;
import cn.com.braviria.smartcity.sco_citizen_platform.services.LocationService;
import cn.com.braviria.smartcity.sco_citizen_platform.update.UpdateXml;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.SharedPreferencesUtil;
import stubs.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8: the app's start and first run, login, register, passwords, ID verification, settings and
 * logout, each through the real screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Temporary folder handed to Screens.startServer. The update test drops an APK file into it
     * and deletes it afterwards.
     */
    private static File apks;
    private static BackendServer server;
    /**
     * Static, so the number grows across every test of the run: the first test gets 13800000000,
     * the eleventh 138000000010.
     */
    private static int phones = 0;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the two subscribers. Tests read it by index, so the order of posts matters.
     */
    private final List<Object> events = new ArrayList<>();
    private String phone;

    /**
     * One server serves all tests of the class, and users stay on it between tests, which is why
     * each test uses its own phone number.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        apks = Files.createTempDirectory("apks").toFile();
        server = Screens.startServer(apks);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshUser() {
        // XmlData keeps the first application's preferences for the whole run: start each test logged out.
        XmlData.getInstance().setUserInfo(null);
        XmlData.getInstance().setisLogin(false);
        phone = "1380000000" + (phones++);
        // Registered here and unregistered in close, so only the running test's instance collects
        // events.
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(this);
        // Closes every screen the test opened, so the next test starts with none.
        Screens.closeAll();
    }

    @Subscribe
    public void onUserInfo(UserInfo userInfo) {
        events.add(userInfo);
    }

    @Subscribe
    public void onReload(ReloadWebView reload) {
        events.add(reload);
    }

    @Test
    public void startDownloadsTheNewerApkAndLogsInWithTheSavedPassword() throws Exception {
        // An APK file whose name carries version 1.3.1 and code 25, the value the update check is
        // later asserted to report.
        File apk = new File(apks, "app-citizen-release-1.3.1-25.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        // The account must exist on the server before the launcher tries the saved password.
        Screens.register(server, phone, "secret1");
        // Marks the guide as seen and stores the login, so the launcher goes on to Home with the
        // saved credentials.
        saved(phone, "secret1");
        try {
            Screens.launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
            assertEquals(HomeActivity.class, Screens.next(8000).getClass());
        } finally {
            // Removed even on failure, so later launches in this class don't find the newer APK.
            apk.delete();
        }
        assertEquals(25, UpdateXml.obtain(app).getNewVersion().getVersionCode());
        // Looks up the shadow DownloadManager by the id UpdateXml stored, showing the download was
        // queued for the expected URL.
        DownloadManager.Request download = shadowOf(app.getSystemService(DownloadManager.class))
                .getRequest(UpdateXml.obtain(app).getApkDownloadId());
        assertEquals("http://127.0.0.1:" + server.port() + "/dcms/PwasAdmin/AppAdmin-downApk.action?apkType=citizen",
                shadowOf(download).getUri().toString());
        assertTrue(XmlData.getInstance().isLogin());
        assertEquals(server.userByLogin(phone).get("token"), XmlData.getInstance().getUserInfo().getToken());
        assertTrue(ShadowToast.showedToast("登录成功！"));
    }

    @Test
    public void startGoesOnWhenTheServerIsDownOrRefusesTheSavedPassword() throws Exception {
        saved(phone, "unknown");
        // Kept to restore in finally, because later tests need the real server address back.
        String address = System.getProperty("library.http.local");
        // Binding port 0 picks a free port, and the try closes it at once, so connections to it
        // are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("library.http.local", "127.0.0.1:" + closed.getLocalPort());
        }
        try {
            Screens.launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
            assertEquals(HomeActivity.class, Screens.next(8000).getClass());
        } finally {
            System.setProperty("library.http.local", address);
        }
        // The second start uses the real server, which refuses the never-registered password
        // 'unknown'.
        Screens.launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(HomeActivity.class, Screens.next(8000).getClass());
        assertFalse(XmlData.getInstance().isLogin());
        // Neither start may report a login.
        assertFalse(ShadowToast.showedToast("登录成功！"));
    }

    @Test
    public void firstRunShowsTheGuideAndStoresTheCommunityWhereTheUserIs() {
        // There is no saved() call here, so isFirst was never set to false and the launcher opens
        // the guide.
        Screens.launch(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        StartPageActivity turned = (StartPageActivity) Screens.next(8000);
        // Recreates the screen as on a rotation; the old instance must have unregistered from
        // EventBus.
        StartPageActivity guide = Screens.recreate(turned); // the screen turns: the guide comes back
        assertFalse(EventBus.getDefault().isRegistered(turned));

        ShadowActivity.PermissionsRequest asked = shadowOf(guide).getLastRequestedPermission();
        // Grants what the guide asked for, then feeds it the matching result with two granted
        // entries.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        guide.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Runs the LocationService the guide started, built from that same intent.
        Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(126.52);
        fix.setLatitude(43.875);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Waits up to 5000 ms for the simulated fix to turn into stored community info.
        assertTrue(Screens.idleUntil(() -> XmlData.getInstance().getBgCodeInfo() != null, 5000));
        assertEquals("220204001001", XmlData.getInstance().getBgCodeInfo().getBgcode());
        assertEquals("大东社区", XmlData.getInstance().getBgCodeInfo().getBgcodeName());

        ViewPager pages = guide.findViewById(R.id.viewPagers);
        View start = guide.findViewById(R.id.btn_start);
        // The start button stays hidden until the guide is paged two pages on.
        assertEquals(View.GONE, start.getVisibility());
        pages.setCurrentItem(pages.getCurrentItem() + 2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(HomeActivity.class, Screens.next(2000).getClass());
    }

    @Test
    public void loginChecksTheFormSavesTheCredentialsAndTellsTheScreens() throws Exception {
        Screens.register(server, phone, "secret1");
        Login_Activity login = Screens.launch(Login_Activity.class, null);
        // An empty form is rejected at once with a toast.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong password comes back from the server as a toast, and the screen stays open.
        assertTrue(Screens.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(login.isFinishing());

        // The register and forgotten-password links open their screens while the login screen
        // stays up.
        login.findViewById(R.id.tv_register).performClick();
        assertEquals(Register_Activity.class, Screens.next(1000).getClass());
        login.findViewById(R.id.tv_forgetpwd).performClick();
        assertEquals(FindPassWord_Activity.class, Screens.next(1000).getClass());

        type(login, R.id.et_pwd, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // A successful login finishes the screen. The token then matches the server's user, the
        // credentials are stored, and the UserInfo post arrives before the ReloadWebView one.
        assertTrue(Screens.idleUntil(login::isFinishing, 5000));
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(XmlData.getInstance().isLogin());
        assertEquals(server.userByLogin(phone).get("token"), XmlData.getInstance().getUserInfo().getToken());
        assertEquals(phone, SharedPreferencesUtil.getData(app, "username", ""));
        assertEquals("secret1", SharedPreferencesUtil.getData(app, "password", ""));
        assertEquals(phone, ((UserInfo) events.get(0)).getLoginName());
        assertTrue(events.get(1) instanceof ReloadWebView);

        // the next login screen offers the phone; the user shortens it, leaves the field and comes back
        EditText name = Screens.launch(Login_Activity.class, null).findViewById(R.id.et_phone);
        // The next login screen is filled with the stored phone.
        assertEquals(phone, name.getText().toString());
        name.setText("138");
        name.getRootView().findViewById(R.id.et_pwd).requestFocus();
        name.requestFocus();
        // Refocusing the field puts the cursor at the end of the shortened text: index 3 for
        // '138'.
        assertEquals(3, name.getSelectionStart());
    }

    @Test
    public void smsCodeRequestAnswersOnTheMainThread() {
        // A thread-tolerant list, since the thread the callbacks run on is exactly what the test
        // checks.
        List<Boolean> onMain = new CopyOnWriteArrayList<>();
        SDK.api().regMobileCode(phone).observable().subscribe(code -> onMain.add(Looper.myLooper() == Looper.getMainLooper()));
        SDK.api().regMobileCode(phone).flowable().subscribe(code -> onMain.add(Looper.myLooper() == Looper.getMainLooper()));
        // Both the Observable and the Flowable forms must deliver on the main looper.
        assertTrue(Screens.idleUntil(() -> onMain.size() == 2, 5000));
        assertEquals(Arrays.asList(true, true), onMain);
    }

    @Test
    public void registerTakesTheSmsCodeTwoPasswordsAndTheAgreement() {
        Register_Activity register = Screens.launch(Register_Activity.class, null);
        type(register, R.id.et_phone, phone);
        register.findViewById(R.id.tv_code).performClick();
        assertTrue(Screens.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
        type(register, R.id.et_code, server.smsCode(phone));
        type(register, R.id.et_pwd, "secret1");
        type(register, R.id.et_pwd2, "secret1");
        register.findViewById(R.id.btn_register).performClick();
        // Every field is valid but the agreement box is unchecked, so registration is refused.
        assertEquals("您需要同意用户协议才能注册", ShadowToast.getTextOfLatestToast());

        // The agreement link opens its screen; the box is then ticked by hand.
        register.findViewById(R.id.tv_agreement).performClick();
        assertEquals(Register_AgreementActivity.class, Screens.next(1000).getClass());
        ((CheckBox) register.findViewById(R.id.cb_check)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(Screens.idleUntil(register::isFinishing, 5000));
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        // The server now holds the account with the chosen password.
        assertEquals("secret1", server.userByLogin(phone).get("password"));
    }

    @Test
    public void forgottenAndChangedPasswordsReachTheServerAndTheNextAutoLogin() throws Exception {
        Screens.register(server, phone, "secret1");
        FindPassWord_Activity find = Screens.launch(FindPassWord_Activity.class, null);
        // Resets the password through the forgotten-password screen, then logs in with the new
        // one.
        newPassword(find, "secret2");
        assertEquals("secret2", server.userByLogin(phone).get("password"));

        login(phone, "secret2");
        // The settings edit entry leads to the change-password screen. The change must also update
        // the stored password used at start.
        Screens.launch(SettingActivity.class, null).findViewById(R.id.ll_edit).performClick();
        UpdateUserInfo_Activity change = (UpdateUserInfo_Activity) Screens.next(1000);
        newPassword(change, "secret3");
        assertEquals("secret3", server.userByLogin(phone).get("password"));
        assertEquals("secret3", SharedPreferencesUtil.getData(app, "password", ""));
    }

    @Test
    public void idVerificationChecksTheFormAndLeavesTheUserUnderReview() throws Exception {
        Screens.register(server, phone, "secret1");
        login(phone, "secret1");
        IdVerificationActivity verify = Screens.launch(IdVerificationActivity.class, null);
        // The checks run in order: an empty ID number is reported first, then, once ID and name
        // are set, the missing sex.
        verify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
        type(verify, R.id.et_id, "22020219900101123X");
        type(verify, R.id.et_name, "张三");
        verify.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        verify.findViewById(R.id.tv_sex).performClick();
        // Submitting the picker as it opens selects 男.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertEquals("男", ((TextView) verify.findViewById(R.id.tv_sex)).getText().toString());

        verify.findViewById(R.id.tv_agreement).performClick();
        assertEquals(Verify_AgreementActivity.class, Screens.next(1000).getClass());
        ((CheckBox) verify.findViewById(R.id.cb_check)).setChecked(true);
        verify.findViewById(R.id.btn_confirm).performClick();
        // With the agreement ticked the form goes through, and both the server and the local user
        // hold auth 3 and the ID number.
        assertEquals(IdVerification_CompleteActivity.class, Screens.next(5000).getClass());
        assertEquals(3, server.userByLogin(phone).get("auth"));
        assertEquals("22020219900101123X", server.userByLogin(phone).get("identitynumber"));
        assertEquals(3, XmlData.getInstance().getUserInfo().getAuth());
    }

    @Test
    public void settingsShowTheVersionAndLogoutClearsTheLoginAndTheSavedPassword() throws Exception {
        Screens.register(server, phone, "secret1");
        login(phone, "secret1");
        // Drops the login's events, so the logout posts start at index 0.
        events.clear();
        SettingActivity settings = Screens.launch(SettingActivity.class, null);
        settings.findViewById(R.id.ll_about).performClick();
        Activity about = Screens.next(1000);
        assertEquals(AboutActivity.class, about.getClass());
        assertEquals("当前版本 R1.3.0", ((TextView) about.findViewById(R.id.activity_about_version)).getText().toString());

        View logout = settings.findViewById(R.id.button);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        assertTrue(settings.isFinishing());
        assertFalse(XmlData.getInstance().isLogin());
        // The '?' default tells the two cases apart: an empty result means the password key is
        // still there, set to "", rather than removed.
        assertEquals("", SharedPreferencesUtil.getData(app, "password", "?"));
        // Logout posts a UserInfo without an id, then a ReloadWebView.
        assertEquals(null, ((UserInfo) events.get(0)).getId());
        assertTrue(events.get(1) instanceof ReloadWebView);
    }

    @Test
    public void forcedLogoutAsksToLogInAgainOnTheLoginScreen() {
        Screens.launch(AboutActivity.class, null);
        // Screens.onTop is given the agreement screen, with About opened beneath it.
        Screens.onTop(Screens.launch(Register_AgreementActivity.class, null));
        // The same type-5 push is posted twice, yet only one dialog may be left showing.
        EventBus.getDefault().post(GsonUtils.fromJson("{\"type\":5}", JpushExtra.class));
        EventBus.getDefault().post(GsonUtils.fromJson("{\"type\":5}", JpushExtra.class));
        Screens.idle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Clicking the dialog's OK opens the login screen.
        assertTrue(Screens.click(dialog, "OK"));
        assertEquals(Login_Activity.class, Screens.next(1000).getClass());
    }

    @Test
    public void closingOneScreenLeavesTheSubscriptionsOfAnother() {
        AboutActivity about = Screens.launch(AboutActivity.class, null);
        // Observable.never() keeps the subscription undisposed unless something disposes it.
        Disposable waiting = Observable.never().subscribe();
        about.addSubscribe(waiting);
        // Building and destroying a different screen must leave the About screen's subscription
        // alive.
        Robolectric.buildActivity(Register_AgreementActivity.class).setup().destroy();
        assertFalse(waiting.isDisposed());
    }

    private void saved(String username, String password) {
        // isFirst false skips the guide, and the stored login is what the launcher tries.
        SharedPreferencesUtil.saveData(app, "isFirst", false);
        SharedPreferencesUtil.saveData(app, "username", username);
        SharedPreferencesUtil.saveData(app, "password", password);
    }

    private void login(String username, String password) {
        Login_Activity login = Screens.launch(Login_Activity.class, null);
        type(login, R.id.et_phone, username);
        type(login, R.id.et_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        // Waits up to 5000 ms for the login screen to finish after a successful login.
        assertTrue(Screens.idleUntil(login::isFinishing, 5000));
    }

    /** The password screens' form: the SMS code for the phone, then the new password. */
    private void newPassword(Activity screen, String password) {
        type(screen, R.id.et_phone, phone);
        screen.findViewById(R.id.tv_code).performClick();
        // Waits for both the code on the server and the sent toast, so the code typed next is the
        // current one.
        assertTrue(Screens.idleUntil(() -> server.smsCode(phone) != null
                && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
        type(screen, R.id.et_code, server.smsCode(phone));
        type(screen, R.id.et_pwd, password);
        screen.findViewById(R.id.btn_confirm).performClick();
        // Either password screen finishes with the same success toast.
        assertTrue(Screens.idleUntil(screen::isFinishing, 5000));
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets the text of the EditText with that id; any other view type throws ClassCastException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}

package cn.com.braviria.smartcity.sco_citizen_platform;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.AddressListActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.CarListActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.Login_Activity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.MainActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.RelativePeopleListActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.ReportActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.SettingActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.UserSettingActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.WebCommonActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.fragment.FrgmManager;
import cn.com.braviria.smartcity.sco_citizen_platform.fragment.MainFragment;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.RequestConstant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's tabs: the area tree, the community and publish pages with the area picker, the "My" tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsTest {

    /**
     * Base of the asset pages the tab fragments load; expected URLs add an area name and a bgcode
     * as query parameters.
     */
    private static final String PAGES = "file:///android_asset/subscription/static/app/";

    @ClassRule
    public static final Screens.Backend backend = new Screens.Backend();

    /**
     * Registers with password "pw" plus the phone, sets the role, logs in and launches the tabs;
     * the one-second idle gives the HTTP calls MainActivity starts time to post their answers.
     */
    private static MainActivity tabs(String phone, String roleId) throws Exception {
        String id = Screens.register(backend.server, phone, "pw" + phone);
        backend.server.setUser(id, null, roleId);
        Screens.login(phone, "pw" + phone);
        MainActivity main = Screens.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        Screens.idle(1000);
        return main;
    }

    /**
     * Clicks a tab button, lets the fragment transaction run, and returns the fragment under that
     * tag, or null when there is none.
     */
    private static Fragment tab(MainActivity main, int button, String tag) {
        main.findViewById(button).performClick();
        Screens.idle(100);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static WebView web(Fragment page) {
        return page.getView().findViewById(R.id.x5);
    }

    /**
     * The X5 view wraps an android WebView, whose Robolectric shadow records the last URL passed
     * to it.
     */
    private static String url(Fragment page) {
        return shadowOf((android.webkit.WebView) web(page).getView()).getLastLoadedUrl();
    }

    /** The page's link: the fragment's WebViewClient opens it in WebCommonActivity with the page's show type. */
    private static void link(Fragment page, String showType) {
        // shouldOverrideUrlLoading must claim the link (true); getNextStartedActivity removes the
        // intent it returns, so a later check sees only later starts.
        String link = PAGES + "detail.html";
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(web(page), link));
        Intent opened = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebCommonActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra(RequestConstant.ENTITY_INTENT_KEY));
        assertEquals(showType, opened.getStringExtra(RequestConstant.SHOW_TYPE_INTENT_KEY));
    }

    /**
     * Items are compared with equals against the name, so the adapter must hold strings; the click
     * passes no view and uses the position as the id.
     */
    private static void choose(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    @Test
    public void tabsSwitchAndPublishIsForRoleOne() throws Exception {
        // Cleared so the size checked below comes from this login's fetch and not from an earlier
        // test.
        XmlData.area = null;
        MainActivity main = tabs("13800001111", "1");
        assertEquals(4, XmlData.area.getSublistArea().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_fb).getVisibility());
        // Expected tags follow (i + 1) % 5: poi gives "1", publish "2", more "3", user "4", and
        // deal wraps round to "0", the first tab.
        int[] buttons = {R.id.tab_menu_poi, R.id.iv_fb, R.id.tab_menu_more, R.id.tab_menu_user, R.id.tab_menu_deal};
        Fragment last = main.getSupportFragmentManager().findFragmentByTag("0");
        for (int i = 0; i < buttons.length; i++) {
            Fragment shown = tab(main, buttons[i], String.valueOf((i + 1) % 5));
            assertTrue(shown.isAdded() && !shown.isHidden());
            assertTrue(last.isHidden());
            last = shown;
        }
        assertTrue(last instanceof MainFragment);

        // Role "0" plus a fresh login must hide the publish button on the same MainActivity.
        backend.server.setUser(backend.server.userByLogin("13800001111").get("id").toString(), null, "0");
        Screens.login("13800001111", "pw13800001111");
        assertEquals(View.GONE, main.findViewById(R.id.iv_fb).getVisibility());
    }

    @Test
    public void pickedCommunityIsStoredAndThePagesLoadIt() throws Exception {
        // Clearing the stored community makes the first page load with the default area.
        XmlData.getInstance().setBgCodeInfo(null);
        MainActivity main = tabs("13800001112", "1");
        Fragment community = main.getSupportFragmentManager().findFragmentByTag("0");
        assertEquals(PAGES + "index_community.html?area=农校社区&bgcode=220205002004", url(community));

        community.getView().findViewById(R.id.ll_dingwei).performClick();
        // The picker's layout sits in the dialog's content; its second child is the list, which
        // offers district, then street, then community as each is chosen.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) picker.getChildAt(1);
        choose(list, "船营区");
        choose(list, "大东街道");
        choose(list, "东胜社区");
        // The third choice closes the picker and stores the community's bgcode, which the label,
        // the reloaded URL and the JavaScript bridge must all show.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("220204001002", XmlData.getInstance().getBgCodeInfo().getBgcode());
        assertEquals("东胜社区", ((TextView) community.getView().findViewById(R.id.tv_dingwei)).getText().toString());
        assertEquals(PAGES + "index_community.html?area=东胜社区&bgcode=220204001002", url(community));
        assertEquals("220204001002", ((MainFragment.JsInteration) Screens.bridge(community.getView())).getBgcode());
        link(community, "1");

        // The publish page reuses the picked community, and its links open with show type "3"
        // rather than the community page's "1".
        Fragment publish = tab(main, R.id.iv_fb, "2");
        assertEquals(PAGES + "edit_index.html?area=东胜社区&bgcode=220204001002", url(publish));
        link(publish, "3");
    }

    @Test
    public void tabsComeBackWhenTheScreenIsRecreated() throws Exception {
        MainActivity main = tabs("13800001114", "1");
        // Only tab "4" exists when the screen is recreated, so restoring must cope with tabs that
        // were never created; switching afterwards must still create publish and hide "My".
        tab(main, R.id.tab_menu_user, "4"); // tabs 1 to 3 never opened
        MainActivity again = Screens.recreate(main);
        Fragment my = again.getSupportFragmentManager().findFragmentByTag("4");
        assertTrue(my.isAdded() && !my.isHidden());
        Fragment publish = tab(again, R.id.iv_fb, "2");
        assertTrue(publish.isAdded() && !publish.isHidden());
        assertTrue(my.isHidden());
    }

    @Test
    public void frgmManagerShowsAFragmentAgainAfterItWasRemoved() {
        // A bare FragmentActivity hosts the manager in android.R.id.content; each idle lets the
        // pending fragment transaction run before the next call.
        FrgmManager frgms = new FrgmManager(Robolectric.buildActivity(FragmentActivity.class).setup().get(), android.R.id.content);
        frgms.register(Fragment.class);
        frgms.switchTo(Fragment.class);
        Screens.idle();
        frgms.remove(Fragment.class);
        Screens.idle();
        frgms.switchTo(Fragment.class);
        Screens.idle();
        assertTrue(frgms.getCurrent().isAdded() && !frgms.getCurrent().isHidden());
    }

    /** Uploads an avatar of one colour for the user, as the profile screen does. */
    private static void uploadAvatar(String id, int color) throws IOException {
        // An 8x8 image of one colour, sent as the single part "file" of a multipart body with
        // boundary "b".
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + System.getProperty("library.http.local")
                + "/dcms/PwasAdmin/mobile-updMbUserPic.action?id=" + id).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        try (OutputStream out = http.getOutputStream()) {
            out.write("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n\r\n".getBytes());
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.write("\r\n--b--\r\n".getBytes());
        }
        http.getInputStream().close();
    }

    @Test
    public void myTabShowsTheUserAndOpensItsScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Logged out, the car row opens the login screen instead of the car list.
        XmlData.getInstance().setisLogin(false);
        MainActivity main = Screens.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        View my = tab(main, R.id.tab_menu_user, "4").getView();
        my.findViewById(R.id.rl_wdcl).performClick();
        assertEquals(Login_Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        String id = Screens.register(backend.server, "13800001113", "pw1113");
        uploadAvatar(id, Color.MAGENTA);
        Screens.login("13800001113", "pw1113");
        Screens.idle(1000);
        assertEquals("13800001113", ((TextView) my.findViewById(R.id.tv_user_name)).getText().toString());
        // The avatar drawable is drawn at 64x64 and sampled at its centre; magenta there shows the
        // uploaded picture reached the "My" tab.
        Bitmap avatar = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Drawable drawable = ((ImageView) my.findViewById(R.id.frgm_main_menu_header_avatar)).getDrawable();
        drawable.setBounds(0, 0, 64, 64);
        drawable.draw(new Canvas(avatar));
        assertEquals(Color.MAGENTA, avatar.getPixel(32, 32));
        // Rows and screens pair by index: clicking rows[i] must start screens[i].
        int[] rows = {R.id.rl_wdcl, R.id.rl_wdjs, R.id.rl_dzgl, R.id.rl_yjfk, R.id.iv_shezhi, R.id.frgm_main_menu_header_avatar};
        Class<?>[] screens = {CarListActivity.class, RelativePeopleListActivity.class, AddressListActivity.class,
                ReportActivity.class, SettingActivity.class, UserSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            my.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

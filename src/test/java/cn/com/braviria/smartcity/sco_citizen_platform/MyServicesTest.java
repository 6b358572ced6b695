/*
 * Exercises the records a logged-in user keeps from the My tab. Each test registers a fresh user
 * against the shared Backend rule and then acts only through taps, typed text and answered camera
 * or album requests. The private helpers build the flow in layers: login, myTab and open reach a
 * screen; add, reopen, save, delete and deleteFrom walk a record's life; and pick, takePhoto and
 * answerAlbum reply to pickers and image intents. Read-back helpers (row, tile, text and shows)
 * report what is on screen. After each step the test waits with Screens.idleUntil and checks the
 * server's stored records and files.
 */
package cn.com.braviria.smartcity.sco_citizen_platform;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.AddAddressActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.AddressListActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.CarEditActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.CarListActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.ImagesShowActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.MainActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.RelativePeopleListActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.RelativesActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.ReportActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.UserSettingActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.api.SDK;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.CarEntity;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's own records from the "My" tab of MainActivity against the backend stand-in: cars with camera
 * photos, the photo viewer, relatives with the wheel pickers, addresses with the region selector, feedback
 * with album photos, and the profile with a new avatar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyServicesTest {

    @ClassRule
    public static final Screens.Backend backend = new Screens.Backend();
    /**
     * Counter shared by all tests in the class for unique phone numbers; login increments it
     * first, so the first call gives "1390000" + "0001" = 13900000001.
     */
    private static int users;
    /**
     * Phone number of the latest login, used again by the profile test to look its user up on the
     * server.
     */
    private String phone;

    @After
    public void closeScreens() {
        // Closing every screen after each test keeps one test's activities from staying open into
        // the next.
        Screens.closeAll();
    }

    @Test
    public void carIsAddedWithAPhotoEditedKeepingItAndDeleted() throws Exception {
        String userId = login();
        CarListActivity list = (CarListActivity) open(R.id.rl_wdcl);
        CarEditActivity edit = (CarEditActivity) add(list);
        // Five entries in photoKeyMap are waited for before typing, as the sign the new car screen
        // is ready for photos.
        assertTrue(Screens.idleUntil(() -> edit.photoKeyMap.size() == 5, 5000));
        ((EditText) edit.findViewById(R.id.et_carnum)).setText("吉A12345");
        // Tile 0 starts the camera, and a blue photo is written to the camera's output file.
        takePhoto(edit, 0);
        save(edit, R.id.btn_save);
        // The first car record is taken as the one just saved; its picUrl must name a file the
        // server holds.
        Map<String, Object> car = backend.server.records("car").get(0);
        assertEquals(userId, car.get("userId"));
        assertEquals("吉A12345", car.get("licenseNumber"));
        String first = (String) car.get("picUrl");
        assertNotNull(backend.server.file(first));

        Screens.resume(list);
        // Row 0 counts as loaded only once its icon shows the blue photo taken above, not a
        // placeholder.
        assertTrue(Screens.idleUntil(() -> row(list, 0) != null && shows(row(list, 0), R.id.node_icon, Color.BLUE), 5000));
        CarEditActivity again = (CarEditActivity) reopen(list, R.id.tv_code, "吉A12345");
        // This screen opens an existing car, so at least five photo keys are required here rather
        // than exactly five.
        assertTrue(Screens.idleUntil(() -> again.photoKeyMap.size() >= 5, 5000));
        ((EditText) again.findViewById(R.id.et_carcolor)).setText("白色");
        takePhoto(again, 1);
        save(again, R.id.btn_save);
        car = backend.server.records("car").get(0);
        assertEquals("白色", car.get("carColor"));
        // The edited picUrl is a comma-separated list: the first photo stays in front and the new
        // photo at index 1 is a stored file.
        String[] pics = ((String) car.get("picUrl")).split(",");
        assertEquals(first, pics[0]);
        assertNotNull(backend.server.file(pics[1]));

        // The list row shows the colour followed by two spaces, so the match uses that exact text.
        deleteFrom(list, R.id.c_name, "白色  ", "car");
    }

    @Test
    public void photoViewerPagesAStoredAndANewPhoto() throws Exception {
        String userId = login();
        // A red photo is uploaded and a car pointing at its path is inserted through the SDK
        // directly. The list therefore opens with a photo already stored on the server.
        String stored = "/image/car/stored.jpeg";
        SDK.fileAPI().uploadImage("image", file(jpeg(Color.RED)), stored).getHttpTask().execute();
        CarEntity car = new CarEntity();
        car.setUserId(userId);
        car.setLicenseNumber("吉B54321");
        car.setPicUrl(stored);
        SDK.api().insertCar(car).getHttpTask().execute();
        CarListActivity list = (CarListActivity) open(R.id.rl_wdcl);
        CarEditActivity edit = (CarEditActivity) reopen(list, R.id.tv_code, "吉B54321");
        assertTrue(Screens.idleUntil(() -> edit.photoKeyMap.size() >= 5, 5000));
        takePhoto(edit, 1);
        // Tile 1 now holds the new blue photo, and tapping it opens the viewer.
        tile(edit, R.id.rv_imgs, 1).performClick();
        ImagesShowActivity viewer = (ImagesShowActivity) Screens.next(3000);
        ViewPager pager = viewer.findViewById(R.id.activity_imgshow_viewpager);
        // Two pages, one per photo, with the tapped photo (index 1) as the current page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Both pages show their photo: the stored one (red, from the server) and the new one (blue, a local file).
        assertTrue(Screens.idleUntil(() -> pager.getChildCount() == 2 && (shows(pager.getChildAt(0), R.id.photoview, Color.RED)
                ? shows(pager.getChildAt(1), R.id.photoview, Color.BLUE)
                : shows(pager.getChildAt(0), R.id.photoview, Color.BLUE) && shows(pager.getChildAt(1), R.id.photoview, Color.RED)), 5000));

        // The car was deleted elsewhere meanwhile: the new photo uploads, the save is refused and the
        // screen stays, its strip showing what is left in its list (the add tile).
        for (Map<String, Object> record : backend.server.records("car")) {
            // Every car of this user is deleted straight on the server while the edit screen is
            // still open.
            if (userId.equals(record.get("userId"))) {
                SDK.api().deleteCar((String) record.get("id")).getHttpTask().execute();
            }
        }
        edit.findViewById(R.id.btn_save).performClick();
        // The failure toast is the sign the save was refused; the 8 seconds also cover the photo
        // upload that runs first.
        assertTrue(Screens.idleUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()), 8000));
        RecyclerView strip = edit.findViewById(R.id.rv_imgs);
        assertTrue(Screens.idleUntil(() -> strip.getChildCount() == 1, 2000));
    }

    @Test
    public void relativeIsAddedWithThePickersEditedAndDeleted() throws Exception {
        login();
        RelativePeopleListActivity list = (RelativePeopleListActivity) open(R.id.rl_wdjs);
        RelativesActivity add = (RelativesActivity) add(list);
        ((EditText) add.findViewById(R.id.et_name)).setText("张三");
        ((EditText) add.findViewById(R.id.et_certificate_code)).setText("220102199001011234");
        // Each pick opens a wheel dialog, taps the label and confirms, and the server stores codes
        // rather than labels.
        pick(add, R.id.ll_sex, "女");
        pick(add, R.id.ll_type, "夫妻");
        pick(add, R.id.ll_cer_type, "护照");
        save(add, R.id.btn_save);
        Map<String, Object> relative = backend.server.records("relative").get(0);
        assertEquals("张三", relative.get("relativeName"));
        // The codes checked are 女 → "2", 夫妻 → "3" and 护照 → "2"; later 兄弟姐妹 → "4".
        assertEquals("2", relative.get("relativeSex"));
        assertEquals("3", relative.get("relationType"));
        assertEquals("2", relative.get("certificateType"));

        RelativesActivity edit = (RelativesActivity) reopen(list, R.id.tv_code, "张三");
        assertEquals("夫妻", text(edit.getWindow().getDecorView(), R.id.tv_type));
        pick(edit, R.id.ll_type, "兄弟姐妹");
        save(edit, R.id.btn_save);
        assertEquals("4", backend.server.records("relative").get(0).get("relationType"));

        Activity gone = reopen(list, R.id.tv_code, "张三");
        gone.findViewById(R.id.ll_delete).performClick();
        // Cancelling the confirm alert leaves the record on the server.
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        assertEquals(1, backend.server.records("relative").size());
        delete(gone);
        assertTrue(backend.server.records("relative").isEmpty());
        Screens.resume(list);
        assertTrue(Screens.idleUntil(() -> list.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE, 5000));

        // A screen opened before it was deleted: the server refuses and the screen is usable again.
        RelativesActivity stale = Screens.launch(RelativesActivity.class, gone.getIntent());
        stale.findViewById(R.id.ll_delete).performClick();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The progress dialog is captured right after confirming, so the final check is on this
        // same dialog being dismissed after the failure toast.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(Screens.idleUntil(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(progress.isShowing());
    }

    @Test
    public void addressIsAddedWithTheRegionSelectorEditedAndDeleted() throws Exception {
        String userId = login();
        AddressListActivity list = (AddressListActivity) open(R.id.rl_dzgl);
        AddAddressActivity add = (AddAddressActivity) add(list);
        // The region field starts empty on a new address.
        assertEquals("", text(add.getWindow().getDecorView(), R.id.et_szdq));
        ((EditText) add.findViewById(R.id.et_username)).setText("家");
        ((EditText) add.findViewById(R.id.et_xq)).setText("幸福小区");
        ((EditText) add.findViewById(R.id.et_dy)).setText("2单元");
        ((EditText) add.findViewById(R.id.et_fh)).setText("301");
        add.findViewById(R.id.et_szdq).performClick();
        Dialog selector = ShadowDialog.getLatestDialog();
        String[] region = {"吉林省", "长春市", "朝阳区", "前进街道"};
        // The selector's content view holds the four region fields first, in province, city,
        // district and street order, with its confirm button in the same group.
        ViewGroup fields = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < region.length; i++) {
            ((EditText) fields.getChildAt(i)).setText(region[i]);
        }
        Screens.tap(fields, "确定");
        // The field shows the four parts joined with no separator, while the server receives city
        // and street as separate fields.
        assertEquals("吉林省长春市朝阳区前进街道", text(add.getWindow().getDecorView(), R.id.et_szdq));
        save(add, "保存");
        Map<String, Object> address = backend.server.records("address").get(0);
        assertEquals(userId, address.get("userId"));
        assertEquals("长春市", address.get("city"));
        assertEquals("前进街道", address.get("street"));
        assertEquals("301", address.get("roomNumber"));

        // The row shows community, unit and room joined: 幸福小区 + 2单元 + 301 gives 幸福小区2单元301.
        AddAddressActivity edit = (AddAddressActivity) reopen(list, R.id.c_name, "幸福小区2单元301");
        assertEquals("吉林省长春市朝阳区前进街道", text(edit.getWindow().getDecorView(), R.id.et_szdq));
        ((EditText) edit.findViewById(R.id.et_fh)).setText("302");
        save(edit, "保存");
        deleteFrom(list, R.id.c_name, "幸福小区2单元302", "address");
    }

    @Test
    public void feedbackIsSentWithTwoAlbumPhotos() throws Exception {
        String userId = login();
        ReportActivity report = (ReportActivity) open(R.id.rl_yjfk);
        // Five photo keys mark the feedback screen as ready, as on the car screen.
        assertTrue(Screens.idleUntil(() -> report.photoKeyMap.size() == 5, 5000));
        // Tiles 0 and 1 are each answered from the album with a picture of a different colour,
        // giving two uploads.
        pickFromAlbum(report, tile(report, R.id.rv, 0), Color.GREEN);
        pickFromAlbum(report, tile(report, R.id.rv, 1), Color.YELLOW);
        ((EditText) report.findViewById(R.id.et)).setText("路灯坏了");
        save(report, "提交");
        Map<String, Object> opinion = backend.server.records("opinion").get(0);
        assertEquals(userId, opinion.get("userId"));
        assertEquals("路灯坏了", opinion.get("opinion"));
        String[] pics = ((String) opinion.get("picUrl")).split(",");
        // Exactly two comma-separated paths, and each must be a file the server holds.
        assertEquals(2, pics.length);
        assertNotNull(backend.server.file(pics[0]));
        assertNotNull(backend.server.file(pics[1]));
    }

    @Test
    public void profileShowsTheUserAndSavesANewAvatarAndNickname() throws Exception {
        login();
        MainActivity main = myTab();
        main.findViewById(R.id.frgm_main_menu_header_avatar).performClick();
        UserSettingActivity profile = (UserSettingActivity) Screens.next(3000);
        View screen = profile.getWindow().getDecorView();
        // A fresh user has no real-name data, so name and id number both show the same label.
        assertEquals("未实名认证", text(screen, R.id.tv_name));
        assertEquals("未实名认证", text(screen, R.id.tv_idnumber));
        assertTrue(Screens.idleUntil(() -> profile.photoKeyMap.size() == 5, 5000));
        profile.findViewById(R.id.tv_head).performClick();
        // The avatar tap opens a choice dialog; its album option is tapped and answered with a
        // cyan picture.
        pickFromAlbum(profile, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择", Color.CYAN);
        ((EditText) profile.findViewById(R.id.et_nc)).setText("小明");
        save(profile, "保存");
        Map<String, Object> user = backend.server.userByLogin(phone);
        assertEquals("小明", user.get("nickname"));
        assertEquals(0, user.get("sex")); // not known: the label "未实名认证" leaves it
        assertEquals(0, XmlData.getInstance().getUserInfo().getSex());
        assertNotNull(backend.server.file((String) user.get("headImgUrl")));
        assertEquals("小明", XmlData.getInstance().getUserInfo().getNickname());
        assertEquals("小明", text(main.getWindow().getDecorView(), R.id.tv_user_name));
        // The main screen, still open under the profile, shows the new nickname and, once its
        // image has loaded, the cyan avatar.
        assertTrue(Screens.idleUntil(() -> shows(main.getWindow().getDecorView(), R.id.frgm_main_menu_header_avatar, Color.CYAN), 5000));
    }

    // ---- the user's steps ----

    /** Registers a new user, then logs in on Login_Activity; returns the user's id. */
    private String login() throws Exception {
        // Each call makes a new 11-digit phone from the counter, so every login in the class
        // registers a distinct user.
        phone = String.format("1390000%04d", ++users);
        Screens.register(backend.server, phone, "secret1");
        Screens.login(phone, "secret1");
        assertNotNull(XmlData.getInstance().getUserInfo());
        // After login the write-storage permission is passed to Screens.device, ahead of any photo
        // step.
        Screens.device(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return XmlData.getInstance().getUserInfo().getId();
    }

    /** MainActivity on its "My" (我的) tab. */
    private static MainActivity myTab() {
        MainActivity main = Screens.launch(MainActivity.class, new Intent());
        // Clicking the user tab and idling brings up the My entries before any of them is clicked.
        main.findViewById(R.id.tab_menu_user).performClick();
        Screens.idle();
        return main;
    }

    /** Opens an entry of the "My" tab and waits for its first load. */
    private static Activity open(int entry) {
        myTab().findViewById(entry).performClick();
        // Takes the screen the click started; the 300 ms idle lets its first load arrive.
        Activity screen = Screens.next(3000);
        Screens.idle(300);
        return screen;
    }

    /** The list's "新增" (add) button; returns the screen it opens. */
    private static Activity add(Activity list) {
        Screens.tap(list.getWindow().getDecorView(), "新增");
        return Screens.next(3000);
    }

    /** Back on the list: waits until its first row shows the text, taps it and returns the screen it opens. */
    private static Activity reopen(Activity list, int field, String shown) {
        Screens.resume(list);
        // The list is resumed, then row 0 is polled until its field shows the expected text. The
        // tap therefore never lands on a missing row or on the state before an edit.
        assertTrue(Screens.idleUntil(() -> row(list, 0) != null && shown.equals(text(row(list, 0), field)), 5000));
        row(list, 0).performClick();
        return Screens.next(3000);
    }

    /** Opens the first row again and deletes it: gone from the server, and the list shows its "none" view. */
    private static void deleteFrom(Activity list, int field, String shown, String kind) {
        // kind is the server's record collection, such as "car" or "address", and it must be empty
        // after the delete.
        delete(reopen(list, field, shown));
        assertTrue(backend.server.records(kind).isEmpty());
        Screens.resume(list);
        assertTrue(Screens.idleUntil(() -> list.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE, 5000));
    }

    private static void save(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // A save counts as done when the screen finishes itself; up to 8 seconds leave time for
        // uploads before that.
        assertTrue(Screens.idleUntil(screen::isFinishing, 8000));
    }

    /**
     * Same as the id form, but the button is found by its label text.
     */
    private static void save(Activity screen, String button) {
        Screens.tap(screen.getWindow().getDecorView(), button);
        assertTrue(Screens.idleUntil(screen::isFinishing, 8000));
    }

    /** The delete row, then the confirm button of its alert. */
    private static void delete(Activity screen) {
        // The delete row opens a confirm alert; finishing the screen within 5 seconds marks the
        // delete as done.
        screen.findViewById(R.id.ll_delete).performClick();
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(Screens.idleUntil(screen::isFinishing, 5000));
    }

    /** Opens a wheel picker, taps the item and confirms. */
    private static void pick(Activity screen, int field, String item) {
        screen.findViewById(field).performClick();
        // The latest dialog is the wheel just opened; the item and then the confirm button are
        // tapped by their labels.
        View wheel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.tap(wheel, item);
        Screens.tap(wheel, "确定");
    }

    /** Taps the photo tile at a position and answers the camera: the photo written to its output. */
    private static void takePhoto(Activity screen, int position) throws Exception {
        tile(screen, R.id.rv_imgs, position).performClick();
        // The camera request is the next activity started for result, and its EXTRA_OUTPUT uri
        // tells where the photo must be written.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes the file behind the provider's "external" root (the external storage).
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        // For an output path /external/a/b.jpeg the prefix is cut, and the blue JPEG goes to
        // a/b.jpeg under the external storage directory.
        Files.write(photo.toPath(), jpeg(Color.BLUE));
        // Answered with RESULT_OK and no data intent, because the picture is already in the output
        // file.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        Screens.idle();
    }

    private static void pickFromAlbum(Activity screen, View tile, int color) {
        tile.performClick();
        answerAlbum(screen, color);
    }

    private static void pickFromAlbum(Activity screen, View dialog, String choice, int color) {
        Screens.tap(dialog, choice);
        answerAlbum(screen, color);
    }

    /** The album's answer: a picture of the media provider. */
    private static void answerAlbum(Activity screen, int color) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // The colour int is the uri's last segment, so each colour gets its own uri; Color.GREEN,
        // for example, ends the path with -16711936.
        Uri picture = Uri.parse("content://media/external/images/media/" + color);
        // The shadow resolver hands these JPEG bytes to the screen when it opens that uri.
        shadowOf(screen.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg(color)));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
        Screens.idle();
    }

    // ---- what the screens show ----

    private static View row(Activity list, int position) {
        return row(list.findViewById(R.id.rv), position);
    }

    private static View row(View recycler, int position) {
        // findViewByPosition returns null until the layout manager has laid that row out, which is
        // why callers poll for it.
        return ((RecyclerView) recycler).getLayoutManager().findViewByPosition(position);
    }

    /** The photo of a strip's tile, once the strip shows it. */
    private static View tile(Activity screen, int strip, int position) {
        ((RecyclerView) screen.findViewById(strip)).scrollToPosition(position);
        // Scrolling first and then waiting up to 2 seconds for layout makes off-screen tiles
        // reachable; the tile's iv_photo view is returned.
        assertTrue(Screens.idleUntil(() -> row(screen.findViewById(strip), position) != null, 2000));
        return row(screen.findViewById(strip), position).findViewById(R.id.iv_photo);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Whether the image view shows the photo of this colour (loaded, not a placeholder). */
    private static boolean shows(View parent, int id, int color) {
        // Placeholders and empty views are not BitmapDrawables, so they count as not showing the
        // photo.
        Drawable drawable = ((ImageView) parent.findViewById(id)).getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Only the centre pixel is compared. JPEG compression shifts colours, so a summed channel
        // difference under 60 counts as a match; for example, (0,0,250) against blue (0,0,255)
        // differs by 5.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
    }

    private static byte[] jpeg(int color) {
        // A 64×48 bitmap filled with one colour and compressed as JPEG at quality 90, small enough
        // for quick uploads and easy to tell apart by colour.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static File file(byte[] data) throws Exception {
        // A temporary file holding the bytes, because the upload call takes a File rather than a
        // byte array.
        File file = Files.createTempFile("photo", ".jpeg").toFile();
        Files.write(file.toPath(), data);
        return file;
    }
}

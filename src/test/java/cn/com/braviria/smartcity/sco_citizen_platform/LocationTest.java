/*
 * Drives one location request from start to finish under Robolectric. The fine-location permission
 * and an enabled GPS provider are prepared first. The home page's JavaScript bridge then asks for
 * a start, and the test builds and starts by hand the LocationService that was launched. A
 * simulated GPS fix must land in XmlData.dPoint and stop the service. The home bridge and the web
 * screen's bridge must both answer it as the same "x,y" string.
 */
package cn.com.braviria.smartcity.sco_citizen_platform;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import cn.com.braviria.smartcity.sco_citizen_platform.activity.HomeActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.activity.WebCommonActivity;
import cn.com.braviria.smartcity.sco_citizen_platform.data.XmlData;
import cn.com.braviria.smartcity.sco_citizen_platform.services.LocationService;
import cn.com.braviria.smartcity.sco_citizen_platform.utils.RequestConstant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location: the page asks for a fix, LocationService takes one through the AMap stand-in, the bridges answer it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationTest {

    @ClassRule
    public static final Screens.Backend backend = new Screens.Backend();

    @Test
    public void oneFixIsStoredAndTheBridgesAnswerItsMercatorPoint() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the enabled GPS provider are set up before any screen or service
        // starts, because later steps run with no prompt to answer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HomeActivity home = Screens.launch(HomeActivity.class, new Intent());
        HomeActivity.JsInteration page = (HomeActivity.JsInteration) Screens.bridge(home.getWindow().getDecorView());

        page.startLocation();
        // Robolectric records started services instead of running them, so the intent is read from
        // the shadow application. The service is then driven through create and onStartCommand by
        // hand.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        // The fix at latitude 43.85 and longitude 126.55 goes through the shadow LocationManager
        // to whatever listener the running service registered.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.85);
        fix.setLongitude(126.55);
        shadowOf(locationManager).simulateLocation(fix);
        // Idling runs the callbacks the fix posted, so the stored point and the service's stop can
        // be checked right after.
        Screens.idle();

        assertEquals(126.55, XmlData.dPoint.getLongitude(), 1e-9);
        // The service stops itself once the single fix has arrived.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        String[] xy = page.getLocation().split(",");
        // These are Web Mercator metres, for example x = 126.55 × 20037508.34 / 180 ≈ 14087481.56,
        // and y is the Mercator projection of latitude 43.85. The 0.01 delta absorbs rounding in
        // the string.
        assertEquals(14087481.56, Double.parseDouble(xy[0]), 0.01);
        assertEquals(5442258.60, Double.parseDouble(xy[1]), 0.01);
        // The web screen opens a local asset page with show type "1". Its own bridge must return
        // the very same string as the home bridge.
        WebCommonActivity web = Screens.launch(WebCommonActivity.class, new Intent()
                .putExtra(RequestConstant.ENTITY_INTENT_KEY, "file:///android_asset/dist/index.html")
                .putExtra(RequestConstant.SHOW_TYPE_INTENT_KEY, "1"));
        assertEquals(page.getLocation(), ((WebCommonActivity.JsInteration) Screens.bridge(web.getWindow().getDecorView())).getLocation());
    }
}

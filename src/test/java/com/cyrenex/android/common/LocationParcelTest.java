/*
 * Checks that the location beans survive Android Parcel serialization. The cases are a
 * WzOutLocation with an original fix, extras, technology and solution flag, a WzOutLocation built
 * from a provider alone, and a POPLocation with label, tags, precision, flags and an optional base
 * location. roundTrip writes a value and reads it back through its CREATOR. bytes marshals a value
 * so that a copy can be compared byte for byte with its source.
 */
package com.cyrenex.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyrenex.android.common.beans.WzLocation;
import com.cyrenex.android.common.beans.WzLocationTech;
import com.cyrenex.android.common.beans.WzOutLocation;
import com.cyrenex.android.common.vo.POPLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationParcelTest {
    /**
     * Raw marshalled form, used to compare two parcels exactly instead of field by field.
     */
    private static byte[] bytes(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        byte[] data = parcel.marshall();
        parcel.recycle();
        return data;
    }

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start; without this the creator would read from the end of the written
        // data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Only provider and latitude vary between calls, so a mix-up between the main fix and the
     * original fix shows in the latitude.
     */
    private static Location fix(String provider, double lat) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(114.05);
        l.setAltitude(12.5);
        l.setTime(1700000000000L);
        l.setAccuracy(0.02f);
        return l;
    }

    @Test
    public void locationsSurviveAParcelRoundTrip() {
        Map<String, String> extras = new HashMap<>();
        extras.put(WzOutLocation.SATELLITES_IN_USE, "18");
        WzOutLocation out = new WzOutLocation(fix("rtk", 22.54), fix("gps", 22.5), extras);
        out.setTech(WzLocationTech.RTK.getId());
        out.setSolutionFlag(WzOutLocation.SolutionFlag.FIX);
        WzLocation back = roundTrip(out, WzOutLocation.CREATOR);
        assertEquals("rtk", back.getProvider());
        // The tolerance is zero, so the double must come back exactly.
        assertEquals(22.54, back.getLatitude(), 0);
        assertEquals(1700000000000L, back.getTime());
        assertEquals(WzLocationTech.RTK, WzLocationTech.valueOf(back.getTech()));
        assertEquals(WzOutLocation.SolutionFlag.FIX, ((WzOutLocation) back).getSolutionFlag());
        assertEquals(extras, back.getExtraMap());
        assertEquals(22.5, back.getOriginalLocation().getLatitude(), 0);
        // A WzOutLocation made from a provider alone has no original fix, and that null must still
        // be null after the round trip.
        assertNull(roundTrip(new WzOutLocation("gps"), WzOutLocation.CREATOR).getOriginalLocation());

        POPLocation pop = new POPLocation("network");
        pop.set(fix("network", 30.1));
        pop.setLabel("gate");
        pop.setTags(Arrays.asList("a", "b"));
        pop.setPrecision(3);
        pop.setFlags(5);
        POPLocation bare = roundTrip(pop, POPLocation.CREATOR);
        assertEquals(Arrays.asList("a", "b"), bare.getTags());
        assertEquals(30.1, bare.getLatitude(), 0);
        // Equal bytes show that every field was read back, including label, precision and flags,
        // which are not asserted one by one.
        assertArrayEquals(bytes(pop), bytes(bare));
        pop.setBaseLocation(fix("gps", 30.2));
        // Repeated with a base location set, so that optional part is also written and read.
        assertArrayEquals(bytes(pop), bytes(roundTrip(pop, POPLocation.CREATOR)));
    }
}

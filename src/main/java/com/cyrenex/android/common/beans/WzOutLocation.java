/*
 * Represents one output fix: an Android Location carrying a positioning-technique id, a solution
 * flag, an optional string map of extra values and an optional raw location the fix came from.
 * Instances can be deep-copied with clone, flattened into a plain Location with toLocation,
 * ordered by fix time, and sent through a Parcel. writeToParcel and the CREATOR's readFromParcel
 * walk the same field order, with readLocation mirroring writeLocation, so a field added on one
 * side must be added at the same position on the other.
 */
package com.cyrenex.android.common.beans;

import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 输出定位结果
 */
public class WzOutLocation extends WzLocation {

    /**
     * Key strings exposed to callers; nothing in this class reads or writes entries under them.
     */
    public static String FIX_QUALITY = "fixQuality";
    public static String SATELLITES_IN_USE = "SATELLITES_IN_USE";
    public static String BEIDOU_IN_USE = "BEIDOU_IN_USE";
    public static String CN0_GREAT_THAN_40 = "CN0_GREAT_THAN_40";
    public static String HORIZONTAL_DILUTION = "HORIZONTAL_DILUTION";
    public static String DGPS_AGE = "DGPS_AGE";
    public static String QUALITY_FLAG = "QUALITY_FLAG";
    public static String ERROR_FLAG = "ERROR_FLAG";
    public static String GNSS_CPU = "GNSS_CPU";
    public static String INS_CPU = "INS_CPU";
    public static String LIVE_COUNT = "LIVE_COUNT";
    public static String ACCURACY_RANGE = "ACCURACY_RANGE";

    /**
     * Solution type with a stable integer id; writeToParcel stores the id rather than the ordinal,
     * so ids must stay unique and unchanged.
     */
    public enum SolutionFlag {
        // 0-NONE,
        NONE(0, "NONE"),
        // 1-FIX,
        FIX(1, "FIX"),
        // 2-FLOAT,
        FLOAT(2, "FLOAT"),
        // 3-SBAS,
        SBAS(3, "SBAS"),
        // 4-DGPS,
        DGPS(4, "DGPS"),
        // 5-SINGLE,
        SINGLE(5, "SINGLE"),
        // 6-PPP,
        PPP(6, "PPP"),
        // 7-DR,
        DR(7, "DR"),
        // 8-INTERNAL
        INTERNAL(8, "INTERNAL"),
        // 9-WALKINERTIAL
        WALKINERTIAL(9, "WALKINERTIAL"),
        // 10-FORCEINERTIAL
        FORCEINERTIAL(10, "FORCEINERTIAL");
        private final int mId;
        private final String mName;

        SolutionFlag(int id, String name) {
            this.mId = id;
            this.mName = name;
        }

        /**
         * Linear scan over the constants; an id with no match, such as 11, throws
         * IllegalArgumentException, which also makes readFromParcel fail on such a value.
         */
        public static SolutionFlag valueOf(int id) {
            for (SolutionFlag st : SolutionFlag.values()) {
                if (st.getId() == id) {
                    return st;
                }
            }
            throw new IllegalArgumentException();
        }

        public int getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * Kept as a WzLocationTech id rather than the enum, so it defaults to 1 (GNSS) and any int is
     * accepted; WzLocationTech.valueOf converts it back and throws on ids it does not define.
     */
    private int mTech = WzLocationTech.GNSS.getId();
    private Location mOriginalLocation;
    private SolutionFlag mSolutionFlag = SolutionFlag.NONE;
    /**
     * May be null; writeToParcel writes it with Parcel.writeMap and readFromParcel rebuilds it as
     * a HashMap.
     */
    private Map<String, String> mExtraMap;

    /**
     * Deep copy: the Location copy constructor copies the base fields, then the map and raw
     * location get fresh copies so changes on the clone do not reach this object; a null map or
     * raw location stays null.
     */
    public Object clone() {
        WzOutLocation target = new WzOutLocation(this);
        target.setTech(this.mTech);
        target.setSolutionFlag(this.mSolutionFlag);
        if (this.mExtraMap != null) {
            target.setExtraMap(new HashMap<String, String>(this.mExtraMap));
        }
        if (this.mOriginalLocation != null) {
            target.setOriginalLocation(new Location(this.mOriginalLocation));
        }
        return target;
    }

    /**
     * Orders by fix time ascending: a fix at 1000 ms against one at 2000 ms gives a negative
     * result; any object that is not a WzOutLocation makes this one compare as smaller by
     * returning -1.
     */
    public int compareTo(Object o) {
        if (o instanceof WzOutLocation) {
            WzOutLocation another = (WzOutLocation) o;
            return Long.compare(this.getTime(), another.getTime());
        }
        return -1;
    }

    public WzOutLocation(Location l) {
        this(l, null);
    }

    public WzOutLocation(Location l, Location originalLocation) {
        this(l, originalLocation, null);
    }

    /**
     * Copies the base fields from l; originalLocation and extraMap are kept by reference, not
     * copied.
     */
    public WzOutLocation(Location l, Location originalLocation, Map<String, String> extraMap) {
        super(l);
        this.mOriginalLocation = originalLocation;
        this.mExtraMap = extraMap;
    }

    /**
     * Leaves tech at GNSS, the solution flag at NONE and the map and raw location null;
     * readFromParcel starts from this form and then fills the fields in.
     */
    public WzOutLocation(String provider) {
        super(provider);
    }

    @Override
    public Map<String, String> getExtraMap() {
        return mExtraMap;
    }

    @Override
    public Location getOriginalLocation() {
        return mOriginalLocation;
    }

    public SolutionFlag getSolutionFlag() {
        return mSolutionFlag;
    }

    @Override
    public int getTech() {
        return mTech;
    }

    public void setExtraMap(Map<String, String> extraMap) {
        this.mExtraMap = extraMap;
    }

    public void setOriginalLocation(Location originalLocation) {
        this.mOriginalLocation = originalLocation;
    }

    public void setSolutionFlag(SolutionFlag solutionFlag) {
        this.mSolutionFlag = solutionFlag;
    }

    public void setTech(int tech) {
        this.mTech = tech;
    }

    // 拷贝自身参数到Location中
    public Location toLocation(String provider) {
        Location l = new Location(provider);
        l.setLatitude(this.getLatitude());
        l.setLongitude(this.getLongitude());
        l.setAltitude(this.getAltitude());
        l.setTime(this.getTime());
        l.setAccuracy(this.getAccuracy());
        l.setSpeed(this.getSpeed());
        l.setBearing(this.getBearing());
        try {
            // getMethod throws NoSuchMethodException when the method does not exist on the running
            // platform, so the nanos are copied only where it exists and otherwise the empty catch
            // skips them.
            if (l.getClass().getMethod("getElapsedRealtimeNanos") != null) {
                l.setElapsedRealtimeNanos(this.getElapsedRealtimeNanos());
            }
        } catch (Exception e) {

        }
        l.setExtras(this.getExtras());
        // A fix with no time, such as 0 or a negative value, gets the current wall-clock
        // milliseconds so the returned Location carries a usable time.
        if (l.getTime() <= 0) {
            // 补充系统时间
            l.setTime(System.currentTimeMillis());
        }
        return l;
    }

    /**
     * Writes the base fields in a fixed order that readLocation reads back; the elapsed-realtime
     * long is written only when the method lookup succeeds, so the reader must make the same
     * choice for the stream to stay aligned.
     */
    private void writeLocation(Parcel out, Location location) {
        out.writeLong(location.getTime());
        try {
            if (location.getClass().getMethod("getElapsedRealtimeNanos") != null) {
                out.writeLong(location.getElapsedRealtimeNanos());
            }
        } catch (Exception e) {
        }
        out.writeDouble(location.getLatitude());
        out.writeDouble(location.getLongitude());
        out.writeDouble(location.getAltitude());
        out.writeFloat(location.getSpeed());
        out.writeFloat(location.getBearing());
        out.writeFloat(location.getAccuracy());
        out.writeBundle(location.getExtras());
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.getProvider());
        writeLocation(out, this);
        out.writeInt(this.mTech);
        // The flag is written as its id and read back through SolutionFlag.valueOf.
        out.writeInt(this.mSolutionFlag.getId());
        out.writeMap(mExtraMap);
        // Presence marker: 0 means no raw location follows, 1 means a full writeLocation block
        // follows; readFromParcel checks for exactly 1.
        if (this.mOriginalLocation == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            writeLocation(out, mOriginalLocation);
        }
    }

    public static final Parcelable.Creator<WzOutLocation> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        // Reads fields in writeLocation's order; reading one more or one fewer long here would
        // shift every later value in the stream.
        private void readLocation(Location location, Parcel in) {
            location.setTime(in.readLong());
            try {
                if (location.getClass().getMethod("setElapsedRealtimeNanos", long.class) != null) {
                    location.setElapsedRealtimeNanos(in.readLong());
                }
            } catch (Exception e) {
            }
            location.setLatitude(in.readDouble());
            location.setLongitude(in.readDouble());
            location.setAltitude(in.readDouble());
            location.setSpeed(in.readFloat());
            location.setBearing(in.readFloat());
            location.setAccuracy(in.readFloat());
            location.setExtras(in.readBundle());
        }

        // Rebuilds the object in the exact order writeToParcel wrote it: provider, base fields,
        // tech, flag id, map, then the raw-location marker and block.
        public WzOutLocation readFromParcel(Parcel in) {
            WzOutLocation target = new WzOutLocation(in.readString());
            readLocation(target, in);
            target.setTech(in.readInt());
            target.setSolutionFlag(SolutionFlag.valueOf(in.readInt()));
            // The map is read with the class loader of this anonymous Creator class.
            target.setExtraMap(in.readHashMap(this.getClass().getClassLoader()));
            int hasOriginalLocation = in.readInt();
            if (hasOriginalLocation == 1) {
                // The raw location's provider is not written to the stream, so it is recreated
                // with the GPS provider name before its fields are read.
                target.setOriginalLocation(new Location(LocationManager.GPS_PROVIDER));
                readLocation(target.getOriginalLocation(), in);
            }
            return target;
        }

        public WzOutLocation[] createArray(int size) {
            return new WzOutLocation[size];
        }
    };
}

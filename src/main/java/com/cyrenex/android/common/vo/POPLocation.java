/*
 * A location that extends Location with extra fields (source, type, precision, fix time, label, a
 * second base Location, last update, tags, sync time, flags) and can be copied or sent through a
 * Parcel. writeToParcel writes the provider, the inherited location fields, then the extra fields;
 * CREATOR reads them back in the same order and rebuilds both the outer location and the base
 * location. clone builds a new instance field by field through copyLocation and the setters. Any
 * field added to one side of the parcel code must be added at the same position on the other, or
 * every later read shifts.
 */
package com.cyrenex.android.common.vo;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyrenex.android.common.util.LocationEnum;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class POPLocation extends Location implements Parcelable {
	/**
	 * The default source comes from LocationEnum and holds until setSource is called; clone and
	 * the parcel both carry it over.
	 */
	private int source = LocationEnum.LOCATION_OUTDOOR.getValue();
	private int type = 1;
	/**
	 * Starts at -9999 and keeps that value until setPrecision is called; clone and the parcel pass
	 * it on unchanged.
	 */
	private int precision = -9999;
	private long fixTime;
	private String label;
	private Location baseLocation;
	private long lastUpdate;
	private List<String> tags;
	private long syncTime;
	private int flags;

	public POPLocation(String provider) {
		super(provider);
	}

	public static final Creator<POPLocation> CREATOR = new Creator<POPLocation>() {
		@Override
		public POPLocation createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		// Reads the inherited fields in exactly the order writeLocationToParcel writes them. The
		// elapsed-nanos long is read only when the method lookup succeeds, and the writer writes
		// it only when its own lookup succeeds, so both ends must take the same branch or latitude
		// and every later value are read from the wrong position.
		private void readLocationFromParcel(Location popLoc, Parcel parcel) {
			popLoc.setTime(parcel.readLong());
			try {
				Method setElapsedRealtimeNanosMethod = popLoc.getClass()
						.getMethod("setElapsedRealtimeNanos",
								new Class[] { long.class });
				if (setElapsedRealtimeNanosMethod != null) {
					popLoc.setElapsedRealtimeNanos(parcel.readLong());
				}
			} catch (Exception e) {
				// ignore exceptions (for methods that require API LEVEL 17)
			}

			popLoc.setLatitude(parcel.readDouble());
			popLoc.setLongitude(parcel.readDouble());
			popLoc.setAltitude(parcel.readDouble());
			popLoc.setSpeed(parcel.readFloat());
			popLoc.setBearing(parcel.readFloat());
			popLoc.setAccuracy(parcel.readFloat());
			popLoc.setExtras(parcel.readBundle());
		}

		// Mirrors writeToParcel step by step. The base location is rebuilt with the outer
		// location's provider, because the base location's own provider is never written.
		private POPLocation readFromParcel(Parcel parcel) {
			String provider = parcel.readString();
			POPLocation popLoc = new POPLocation(provider);
			readLocationFromParcel(popLoc, parcel);
			popLoc.setSource(parcel.readInt());
			popLoc.setType(parcel.readInt());
			popLoc.setPrecision(parcel.readInt());
			popLoc.setFixTime(parcel.readLong());
			popLoc.setLabel(parcel.readString());
			// the base location is written after the label
			Location baseLocation = new Location(provider);
			readLocationFromParcel(baseLocation, parcel);
			popLoc.setBaseLocation(baseLocation);
			popLoc.setLastUpdate(parcel.readLong());
			// A newly built POPLocation has null tags, so this always creates the list, and
			// readStringList then fills it.
			if (popLoc.getTags() == null) {
				popLoc.setTags(new ArrayList<String>());
			}
			// The writer never writes a null list, so an empty tag list arrives here as an empty
			// list rather than null.
			parcel.readStringList(popLoc.getTags());
			popLoc.setSyncTime(parcel.readLong());
			popLoc.setFlags(parcel.readInt());
			return popLoc;
		}

		@Override
		public POPLocation[] newArray(int size) {
			return new POPLocation[size];
		}

	};

	/**
	 * Copies time, elapsed nanos where the lookup succeeds, position, altitude, speed, bearing,
	 * accuracy and extras from sourceLocation to desLocation; the provider is not copied, so
	 * callers set it when constructing the destination.
	 */
	private void copyLocation(Location desLocation, Location sourceLocation) {
		desLocation.setTime(sourceLocation.getTime());
		try {
			Method setElapsedRealtimeNanosMethod = desLocation.getClass()
					.getMethod("setElapsedRealtimeNanos",
							new Class[] { long.class });
			if (setElapsedRealtimeNanosMethod != null) {
				desLocation.setElapsedRealtimeNanos(sourceLocation
						.getElapsedRealtimeNanos());
			}
		} catch (Exception e) {
			// ignore exceptions (for methods that require API LEVEL 17)
		}
		desLocation.setLatitude(sourceLocation.getLatitude());
		desLocation.setLongitude(sourceLocation.getLongitude());
		desLocation.setAltitude(sourceLocation.getAltitude());
		desLocation.setSpeed(sourceLocation.getSpeed());
		desLocation.setBearing(sourceLocation.getBearing());
		desLocation.setAccuracy(sourceLocation.getAccuracy());
		desLocation.setExtras(sourceLocation.getExtras());
	}

	/**
	 * Writes the inherited fields in the order readLocationFromParcel expects. The elapsed-nanos
	 * value goes between time and latitude, and only when the getter lookup succeeds.
	 */
	private void writeLocationToParcel(Parcel parcel, Location location) {
		parcel.writeLong(location.getTime());
		try { // elapsed realtime nanos method requires API LEVEL 17
			Method getElapsedRealtimeNanosMethod = location.getClass()
					.getMethod("getElapsedRealtimeNanos");
			if (getElapsedRealtimeNanosMethod != null) {
				parcel.writeLong(location.getElapsedRealtimeNanos());
			}
		} catch (Exception e) {
			// ignore exceptions (for methods that require API LEVEL 17)
		}
		parcel.writeDouble(location.getLatitude());
		parcel.writeDouble(location.getLongitude());
		parcel.writeDouble(location.getAltitude());
		parcel.writeFloat(location.getSpeed());
		parcel.writeFloat(location.getBearing());
		parcel.writeFloat(location.getAccuracy());
		parcel.writeBundle(location.getExtras());
	}

	public List<String> getTags() {
		return tags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setFixTime(long fixTime) {
		this.fixTime = fixTime;
	}

	public void setBaseLocation(Location baseLocation) {
		this.baseLocation = baseLocation;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}

	/**
	 * Builds a new POPLocation instead of calling Object.clone. The base location and the tag list
	 * are copied into new objects, so editing the copy's tags leaves this instance's list alone; a
	 * null base location or null tags stay null in the copy.
	 */
	@Override
	public Object clone() {
		POPLocation copyLoc = new POPLocation(this.getProvider());
		copyLocation(copyLoc, this);
		copyLoc.setSource(source);
		copyLoc.setType(type);
		copyLoc.setPrecision(precision);
		copyLoc.setFixTime(fixTime);
		copyLoc.setLabel(label);
		if (baseLocation != null) {
			Location copyBaseLocation = new Location(baseLocation.getProvider());
			copyLocation(copyBaseLocation, baseLocation);
			copyLoc.setBaseLocation(copyBaseLocation);
		}
		copyLoc.setLastUpdate(lastUpdate);
		if (tags != null) {
			ArrayList<String> copyTags = new ArrayList<String>(tags);
			copyLoc.setTags(copyTags);
		}
		copyLoc.setSyncTime(syncTime);
		copyLoc.setFlags(flags);
		return copyLoc;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	@Override
	public void writeToParcel(Parcel dest, int writeFlags) {
		dest.writeString(this.getProvider());
		writeLocationToParcel(dest, this);
		dest.writeInt(source);
		dest.writeInt(type);
		dest.writeInt(precision);
		dest.writeLong(fixTime);
		dest.writeString(label);
		// without a base location a blank one is written, since CREATOR always reads one
		writeLocationToParcel(dest, this.baseLocation != null ? this.baseLocation : new Location(getProvider()));
		dest.writeLong(lastUpdate);
		// A null tag list is written as an empty list, so the reader gets an empty list back
		// rather than null.
		if (tags == null) {
			dest.writeStringList(new ArrayList<String>());
		} else {
			dest.writeStringList(tags);
		}
		dest.writeLong(this.syncTime);
		dest.writeInt(flags);

	}
}

/*
 * Holds one static Gson and wraps its conversions so that any exception is logged through
 * Logger.debug and turned into a null result.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import library.utils.Logger;

public class GsonUtils {

	private static Gson gson;

	static {
		GsonBuilder builder = new GsonBuilder();
		// Only @Expose fields are (de)serialized, map keys may be complex objects, dates use a
		// pattern with milliseconds and time zone, and setVersion(1.0) drops members whose @Since
		// is above 1.0.
		builder
				.excludeFieldsWithoutExposeAnnotation()
				.enableComplexMapKeySerialization()
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
				.setVersion(1.0)
				.create();
		gson = builder.create();
	}

	public static Gson getGson() {
		return gson;
	}

	@SuppressWarnings("unchecked")
    protected static <T> T fromJson(String data, Type type) {
		T result = null;
		try {
			result = gson.fromJson(data, type);
		} catch (Exception e) {
			Logger.debug(e);
		}
		return result;
	}

	public static <T> T fromJson(String data, Class<T> clz) {
		T result = null;
		try {
			result = gson.fromJson(data, clz);
		} catch (Exception e) {
			Logger.debug(e);
		}
		return result;
	}

    public static String toJson(Object src) {
		String json = null;
		try {
			json = gson.toJson(src);
		} catch (Exception e) {
			Logger.debug(e);
		}
		return json;
	}

}

package cn.com.braviria.smartcity.sco_citizen_platform.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Plain Gson for the API answers: every field counts, unlike api.GsonUtils which reads only @Expose fields.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }
}

/*
 * Adapts the shared Gson from GsonUtils to the HTTP library's Converter, turning response text
 * into the requested type.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.api.converter;

import cn.com.braviria.smartcity.sco_citizen_platform.api.GsonUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Type;

import library.http.Converter;

public class JsonConverter implements Converter<String, Serializable> {

    private final Gson gson;

    public JsonConverter() {
        gson = GsonUtils.getGson();
    }

    @Override
    public String[] getContentTypes() {
        // Plain text is also parsed as JSON.
        return new String[]{"json", "application/json", "text/json", "text/plain", null};
    }

    @Override
    public Serializable convert(String data, Type actualType) throws Throwable {
        // The cast throws ClassCastException when the parsed type does not implement Serializable.
        return (Serializable) this.gson.fromJson(data, actualType);
    }

    public Gson getGson() {
        return gson;
    }
}

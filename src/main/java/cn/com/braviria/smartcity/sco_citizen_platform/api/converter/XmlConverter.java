package cn.com.braviria.smartcity.sco_citizen_platform.api.converter;

import android.util.Xml;

import cn.com.braviria.smartcity.sco_citizen_platform.api.GsonUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.xmlpull.v1.XmlPullParser;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Type;

import library.http.Converter;

/**
 * Converts XML answers: a String target gets the text as it is; any other target is read from the document's
 * root element, whose child elements become fields (repeated ones a list, leaf elements their text), through the
 * same Gson as JsonConverter.
 */
public class XmlConverter implements Converter<String, Serializable> {

    @Override
    public String[] getContentTypes() {
        return new String[]{"xml", "application/xml", "text/xml"};
    }

    @Override
    public Serializable convert(String data, Type actualType) throws Throwable {
        if (actualType == String.class || data == null || data.isEmpty()) {
            return data;
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(data));
        parser.nextTag();
        return (Serializable) GsonUtils.getGson().fromJson(read(parser), actualType);
    }

    /** Reads the element the parser stands on, up to its end tag. */
    private static JsonElement read(XmlPullParser parser) throws Exception {
        JsonObject object = new JsonObject();
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                JsonElement child = read(parser);
                JsonElement old = object.get(name);
                if (old == null) {
                    object.add(name, child);
                } else {
                    JsonArray array = old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
                    if (!old.isJsonArray()) {
                        array.add(old);
                        object.add(name, array);
                    }
                    array.add(child);
                }
            }
        }
        return object.size() == 0 ? new JsonPrimitive(text.toString().trim()) : object;
    }
}

package cn.com.braviria.smartcity.sco_citizen_platform.utils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    /**
     * Splits text at each separator, dropping blank parts: "a,,b" gives [a, b]; blank text gives an empty list.
     */
    public static List<String> asList(String text, String separator) {
        List<String> list = new ArrayList<>();
        if (isBlank(text)) {
            return list;
        }
        for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
            if (isNotBlank(part)) {
                list.add(part.trim());
            }
        }
        return list;
    }
}

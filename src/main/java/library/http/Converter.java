/*
 * Converts a value to a requested target type and reports which content types it handles.
 */
package library.http;

import android.support.annotation.Keep;

import java.lang.reflect.Type;

@Keep
public interface Converter<From, To> {

    String[] getContentTypes();

    To convert(From from, Type target) throws Throwable;

}

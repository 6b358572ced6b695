/*
 * Holds an optional OkHttpClient and an ordered list of converters for the request code to read.
 */
package library.http;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

@Keep
public class HttpAdapter {

    private OkHttpClient mHttpClient;
    private final List<Converter> mConverters = new ArrayList<>();

    public void setHttpClient(OkHttpClient httpClient) {
        mHttpClient = httpClient;
    }

    protected OkHttpClient getHttpClient() {
        // When no client has been set, each call builds a new OkHttpClient instead of reusing one.
        return mHttpClient != null ? mHttpClient : new OkHttpClient();
    }

    public void addConverter(Converter converter) {
        // Null converters are ignored, and the rest keep the order in which they were added.
        if (converter != null) {
            mConverters.add(converter);
        }
    }

    protected List<Converter> getConverters() {
        return mConverters;
    }

}

/*
 * Adds byte-level progress reporting to OkHttp traffic, feeding a ProgressPublisher. Downloads go
 * through a network interceptor that swaps every response body for a counting
 * ProgressResponseBody. Uploads work by wrapping one RequestBody in a ProgressRequestBody, which
 * the caller then sends in place of the original.
 */
package library.http.progress;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Http监听到对象，实现进度的实时监听
 */
public class HttpProgressHelper {

    /**
     * 增加Http下载进度操作
     */
    public static void addProgressDown(OkHttpClient.Builder builder, final ProgressPublisher publisher) {
        builder.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                ProgressResponseBody body = new ProgressResponseBody(response.body(), publisher);
                String contentLength = response.header("Content-Length");
                // Only an all-digit header is used, so "2048" sets a length of 2048. The body
                // falls back to this value only when it reports -1 itself.
                if (!TextUtils.isEmpty(contentLength) && TextUtils.isDigitsOnly(contentLength)) {
                    body.setContentLength(Long.parseLong(contentLength));
                }
                return response.newBuilder().body(body).build();
            }
        });
    }

    /**
     * 增加Http上传进度操作
     */
    public static ProgressRequestBody addProgressUp(final RequestBody requestBody, final ProgressPublisher publisher) {
        return new ProgressRequestBody(requestBody, publisher);
    }
}

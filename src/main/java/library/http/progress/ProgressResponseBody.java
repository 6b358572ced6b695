/*
 * Wraps a ResponseBody so bytes pulled through its source are counted and reported to a
 * ProgressPublisher. The total comes from the wrapped body, or from a value given to
 * setContentLength when the wrapped body reports -1.
 */
package library.http.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 响应自定义ResponseBody
 */
public class ProgressResponseBody extends ResponseBody {
    private BufferedSource bufferedSource;
    /**
     * Fallback total, -1 until setContentLength is called.
     */
    private long contentLength = -1;

    //实际的待包装响应体
    private final ResponseBody responseBody;

    //上下进度公布者
    private final ProgressPublisher publisher;

    public ProgressResponseBody(ResponseBody responseBody, ProgressPublisher publisher) {
        this.responseBody = responseBody;
        this.publisher = publisher;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        long contentLength = responseBody.contentLength();
        return contentLength == -1 ? this.contentLength : contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    @Override
    public BufferedSource source() {
        // Wrapped once and cached, so every caller reads through the same counting source and the
        // count is never restarted.
        if (bufferedSource == null) {
            //包装完成的BufferedSource
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long range = 0l;            //当前读取字节数
            long length = -1l;          //总字节长度
            long lastRange = -1l;

            @Override
            public long read(Buffer sink, long bytesRead) throws IOException {
                // range stays 0 until bytes arrive, so flagStart runs on each read until then.
                if (range == 0) {
                    publisher.flagStart();
                }

                long result = 0;
                try {
                    result = super.read(sink, bytesRead);
                }
                catch (IOException e) {
                    if (publisher != null) {
                        publisher.cancel();
                    }
                    throw e;
                }

                // read() returns the number of bytes read, or -1 if this source is exhausted.
                range += (result != -1 ? result : 0l);

                if (length < 0) {
                    length = contentLength();
                }

                // Once range equals length, the update bypasses the throttle. For a 1000-byte body
                // read as 400, 400 and 200, the last publish is always 1000 of 1000. The closing
                // -1 read leaves range unchanged, so nothing repeats.
                if (publisher != null && length >= 0l && lastRange != range) {
                    publisher.publishProgress(lastRange = range, length);
                }
                return result;
            }
        };
    }

}

/*
 * Wraps a RequestBody so that every chunk it writes is counted and reported to a ProgressPublisher
 * as a running total against the wrapped body's contentLength. Type, length and bytes all come
 * from the wrapped body.
 */
package library.http.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 请求带有上传进度的RequestBody实现类
 */
public class ProgressRequestBody extends RequestBody {

    //实际的requestBody对象
    private final RequestBody requestBody;

    //包装后的输出流
    private BufferedSink bufferedSink;

    //上传进度实体
    private final ProgressPublisher publisher;

    public ProgressRequestBody(RequestBody requestBody, ProgressPublisher publisher) {
        this.requestBody = requestBody;
        this.publisher = publisher;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        //包装身体，提供流
        // Wrapped on every write, so a repeated write (a retry) reaches the sink it is given and
        // counts its progress from zero.
        bufferedSink = Okio.buffer(sink(sink));

        requestBody.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    private Sink sink(Sink sink) {
        return new ForwardingSink(sink) {
            // range is the number of bytes written through this sink, length is fetched until it
            // is known, and lastRange keeps one total from being published twice.
            long range = 0L;
            long length = -1l;
            long lastRange = -1l;

            @Override
            public void write(Buffer buffer, long byteCount) throws IOException {
                // range is still zero before any bytes pass, so this starts the publisher's clock.
                if (range == 0l) {
                    publisher.flagStart();
                }

                try {
                    super.write(buffer, byteCount);
                }
                catch (IOException e) {
                    // Queued progress messages are dropped before the error propagates.
                    if (publisher != null) {
                        publisher.cancel();
                    }
                    throw e;
                }

                range += byteCount;
                // An unknown length of -1 is asked for again on each chunk, and it blocks
                // publishing until it is known.
                if (length < 0l) {
                    length = contentLength();
                }

                if (publisher != null && length >= 0l && lastRange != range) {
                    // 更新进度
                    publisher.publishProgress(lastRange = range, length);
                }
            }
        };
    }
}

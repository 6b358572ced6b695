/*
 * Checked exception for the HTTP library, offering the standard Exception constructors.
 */
package library.http;

import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;

@Keep
public class HttpException extends Exception {

    public HttpException() {
    }

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    /**
     * This constructor is marked as requiring API level N, so code that runs on older devices must
     * use one of the other constructors.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public HttpException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}

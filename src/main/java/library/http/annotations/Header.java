package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to create a header
 * 
 * 
 * <p>Usage:</p>
 * <pre><code>
 * {@literal}GET("users/{userId}")
 * void test(@Header("X-Header") String header);
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@Keep
public @interface Header {

    /**
     * String header key
     *
     * @return String key
     */
    String value();
}

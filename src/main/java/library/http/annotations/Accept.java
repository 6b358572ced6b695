package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used on methods to set an acceptable content type
 *
 * <p>Usage:</p>
 * <pre><code>
 * {@literal}Accept("json")
 * {@literal}GET("test")
 * void test();
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Keep
public @interface Accept {
    /**
     * String content type
     */
    String value();
}

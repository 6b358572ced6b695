package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Append or override headers
 *
 *
 * <p>Usage:</p>
 * <pre><code>
 * {@literal}Headers(key = {"X-Header", "header"}, value = {"value1", "value2"})
 * public interface GitHub {
 *
 * }
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Keep
public @interface Headers {
    // Keys pair with value entries by array index, as in the usage example; both arrays are
    // required.
    String[] key();

    String[] value();
}

package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Debuggable {@code true} will print log messages for Request and Response
 *
 * <p>Usage:</p>
 * <pre><code>
 * {@literal}Debuggable(true)
 * {@literal}GET("/rx/test")
 * void test();
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Keep
public @interface Debuggable {
    // Defaults to true, so a bare Debuggable turns logging on and Debuggable(false) is needed to
    // turn it off.
    boolean value() default true;
}

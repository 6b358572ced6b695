/*
 * Method-only annotation, kept at runtime and by @Keep, that carries one content type string, as
 * the usage example shows.
 */
package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Content type header
 * 
 * 
 * <p>Usage:</p>
 * <pre><code>
 * {@literal}ContentType("json")
 * {@literal}POST("test")
 * void test();
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Keep
public @interface ContentType {
    /**
     * Required, with no default; the example gives a short name such as json.
     */
    String value();
}

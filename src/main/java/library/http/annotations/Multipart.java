package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A multipart request
 *
 *
 * <p>Usage:</p>
 * <pre><code>
 * {@literal}Multipart()
 * {@literal}POST("/{type}/upload")
 * void test(@Part("token") String token);
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Keep
public @interface Multipart {
    /**
     * Defaults to multipart/form-data, so the bare Multipart() in the usage example uses form
     * data.
     */
    String type() default "multipart/form-data";
}

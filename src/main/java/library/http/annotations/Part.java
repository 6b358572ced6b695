package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to define the request multipart param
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
@Target({ElementType.PARAMETER, ElementType.METHOD})
@Keep
public @interface Part {

    /**
     * String key of the param
     *
     * @return key String
     */
    String value();

    /**
     * String encode (UTF-8, binary, etc), defaults to "binary"
     *
     * @return encode String
     */
    String encode() default "binary";
}

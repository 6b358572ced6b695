package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to define the request params
 *
 * <p>Usage:</p>
 * <pre><code>
 * {@literal}GET("/rx/test")
 * void test(@Field("name") String name);
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.METHOD})
@Keep
public @interface Field {

    /**
     * String key of the field
     *
     * @return key String
     */
    String value();

    /**
     * true if the key is already encoded
     *
     * @return true|false
     */
    boolean encoded() default false;
}

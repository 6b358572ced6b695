package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to define the request mapping
 * 
 * 
 * <p>Usage:</p>
 * <pre><code>
 * {@literal}GET("test/{id}")
 * void test(@Path("id") long id);
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@Keep
public @interface Path {

    /**
     * String key of path
     *
     * @return key String
     */
    String value() default "";

    /**
     * true if the key is already encoded
     *
     * @return true|false
     */
    boolean encoded() default false;
}

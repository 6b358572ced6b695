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
 * {@literal}GET("users/{userId}")
 * void test(@Param("userId") String userId);
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.METHOD})
@Keep
public @interface Param {

    /**
     * String key of the param
     *
     * @return key String
     */
    String value();
}

package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to define the request query
 * 
 * 
 * <p>Usage:</p>
 * <pre><code>
 * {@literal}GET("/users")
 * void test(@Query("map") LinkedHashMap<String,String> map)
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
@Keep
public @interface Query {

    /**
     * String key of the query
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

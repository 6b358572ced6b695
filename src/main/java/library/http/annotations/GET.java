package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define a endpoint
 * 
 * <p>Usage:</p>
 * <pre><code>
 * {@literal}GET("test")
 * void test1();
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Keep
public @interface GET {

    /**
     * Endpoint path
     *
     * @return String path
     */
    String value() default "";
}

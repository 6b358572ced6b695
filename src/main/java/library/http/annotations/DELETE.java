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
 * 
 *    <p>Usage:</p>
 * <pre><code>
 * 	{@literal}DELETE("test")
 * 	void test();
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Keep
public @interface DELETE {

    /**
     * Endpoint path
     *
     * @return String path
     */
    String value() default "";
}

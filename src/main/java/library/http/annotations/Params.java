package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to define the recurrent request params, will merge with request level
 *
 * <p>Usage:</p>
 * <pre><code>
 * {@literal}Params(key = "param1", value = "value1")
 * {@literal}GET("/rx/test")
 * void test();
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Keep
public @interface Params {

    /**
     * @return key String
     */
    String[] key() default {};

    /**
     * @return value String
     */
    String[] value() default {};

}

package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to define FormUrlEncoded body mode, adds the {@code CONTENT-TYPE: application/x-www-form-urlencoded} header
 *  
 * 
 * <p>Usage:</p>
 * <pre><code>
 *{@literal}FormUrlEncoded
 *{@literal}POST("users/{userId}")
 *void test();
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Keep
public @interface FormUrlEncoded {
}

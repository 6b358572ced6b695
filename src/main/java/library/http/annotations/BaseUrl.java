package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to define the base domain of the request
 * 
 * 
 * <p>Usage:</p>
 * <pre><code>
 * {@literal}BaseUrl("https://api.github.com/")
 * public interface GitHub {
 *
 * }
 * </code></pre>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Keep
public @interface BaseUrl {
    /**
     * String base url
     */
    String value();
}

/*
 * Runtime-retained annotation for interfaces or methods that holds one optional cache string,
 * readable by reflection.
 */
package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Keep
public @interface Cache {

    // Has a default, so the annotation can be written bare.
    String value() default "";
}

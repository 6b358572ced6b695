/*
 * Marks a field with a name string that is kept at runtime for reflection; the name defaults to
 * empty when omitted.
 */
package library.http.serializable;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 记录名字
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Keep
public @interface SerializeName {

    String value() default "";
}

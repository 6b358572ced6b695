/*
 * Runtime-retained field annotation carrying a view id and an optional layout id that defaults to
 * 0; @Keep keeps it through code shrinking.
 */
package common.annotation;

import android.support.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Keep
public @interface ViewInject {
    int value();
    int layout() default 0;
}

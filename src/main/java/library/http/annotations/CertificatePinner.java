/*
 * Runtime annotation for interfaces or methods that pairs a host pattern with an array of
 * certificate pins.
 */
package library.http.annotations;

import android.support.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Certificate pins for the hosts matching a pattern
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Keep
public @interface CertificatePinner {
    // Required, with no default, so every use must name a pattern.
    String pattern();

    // Required array; one pattern can carry several pins.
    String[] pins();
}

/*
 * Pairs a form field's value with a flag that says whether the value is already encoded.
 */
package library.http;

import android.support.annotation.Keep;

@Keep
public class FormField {

    private String value;
    private boolean encoded;

    public FormField(String value, boolean encoded) {
        this.value = value;
        this.encoded = encoded;
    }

    public String getValue() {
        return value;
    }

    public boolean isEncoded() {
        return encoded;
    }

}

package cn.com.braviria.smartcity.sco_citizen_platform.jpush;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * The extra JSON of a JPush broadcast: type 4 carries a Message as JSON text in message, type 5 forces logout.
 * Read through GsonUtils, hence @Expose.
 */
public class JpushExtra implements Serializable {

    @Expose
    private int type;
    @Expose
    private String message;

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}

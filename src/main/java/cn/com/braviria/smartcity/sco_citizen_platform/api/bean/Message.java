package cn.com.braviria.smartcity.sco_citizen_platform.api.bean;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * A pushed message, shown as a notification by PushUtils; read through GsonUtils, hence @Expose.
 */
public class Message implements Serializable {

    @Expose
    private String id;
    @Expose
    private String title;
    @Expose
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

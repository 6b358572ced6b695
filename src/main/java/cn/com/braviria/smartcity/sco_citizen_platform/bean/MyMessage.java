/*
 * A read-only message record: it has getters and no setters, so its fields are filled only by
 * deserialization.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.bean;

import java.io.Serializable;

/**
 * A message of the user's message list; msgStatus 1 unread, 2 read.
 */
public class MyMessage implements Serializable {

    private String senderId;
    /**
     * A missing msgStatus reads as 0, which means neither unread nor read.
     */
    private int msgStatus;
    private String sendTime;
    private String msgContent;

    public String getSenderId() {
        return senderId;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getMsgContent() {
        return msgContent;
    }
}

/*
 * Holds a feedback form whose fields are set before sending; it is not Serializable.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.bean;

/**
 * Feedback sent by the user with the stored photo path.
 */
public class Opinion {

    private String userId;
    private String opinion;
    private String picUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The opinion text has a setter but no getter, and nothing in this class reads it back.
     */
    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}

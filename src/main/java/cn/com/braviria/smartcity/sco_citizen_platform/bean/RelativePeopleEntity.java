/*
 * Holds one relative's record as strings, with getters and setters and no checks. Being
 * Serializable, it can ride in Intent extras.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.bean;

import java.io.Serializable;

/**
 * A relative of the user; sex, relation and certificate type are codes "1", "2", ... as strings.
 */
public class RelativePeopleEntity implements Serializable {

    /**
     * Plain Gson, as GsonUtil uses, binds each field by its exact name, so renaming one changes
     * its JSON key.
     */
    private String id;
    private String userId;
    private String relativeName;
    private String relationDesc;
    /**
     * The codes are strings, so compare them with equals, as in "1".equals(getRelativeSex()); ==
     * compares references, and a missing code is null rather than a number.
     */
    private String relativeSex;
    private String relationType;
    private String certificateType;
    /**
     * Being a String, certificateCode keeps leading zeros and letters exactly as given.
     */
    private String certificateCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRelativeName() {
        return relativeName;
    }

    public void setRelativeName(String relativeName) {
        this.relativeName = relativeName;
    }

    public String getRelationDesc() {
        return relationDesc;
    }

    public void setRelationDesc(String relationDesc) {
        this.relationDesc = relationDesc;
    }

    public String getRelativeSex() {
        return relativeSex;
    }

    public void setRelativeSex(String relativeSex) {
        this.relativeSex = relativeSex;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public String getCertificateCode() {
        return certificateCode;
    }

    public void setCertificateCode(String certificateCode) {
        this.certificateCode = certificateCode;
    }

}

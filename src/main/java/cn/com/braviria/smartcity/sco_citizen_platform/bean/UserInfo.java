/*
 * The same type carries both the stored user and outgoing forms, so some fields go only one way.
 * password, phoneNumber, verifyCode and regTime have setters only, and roleId has a getter only.
 * The int codes fall back to 0 when absent.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.bean;

import java.io.Serializable;

/**
 * The signed-in user as the server sends it, kept in XmlData and sent as the user forms. sex: 1 male, 2 female;
 * auth: 1 verified, 3 submitted for verification.
 */
public class UserInfo implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class shape. Any field change
     * breaks reading UserInfo objects that were serialized before it.
     */
    private String id;
    private String loginName;
    /**
     * Nothing in this class returns password, phoneNumber or verifyCode; they leave the object
     * only through field-level serialization.
     */
    private String password;
    private String phoneNumber;
    private String verifyCode;
    private String name;
    private String nickname;
    /**
     * sex reads 0 when absent, a value outside 1 and 2, so 0 stands for not given.
     */
    private int sex;
    private String birthday;
    private String identitynumber;
    private String headImgUrl;
    private String signature;
    /**
     * auth likewise reads 0 when absent, which is neither verified nor submitted.
     */
    private int auth;
    private String roleId;
    private String regTime;
    /**
     * is_login is a String, not a boolean, so compare its value with equals.
     */
    private String is_login;
    private String token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIdentitynumber() {
        return identitynumber;
    }

    public void setIdentitynumber(String identitynumber) {
        this.identitynumber = identitynumber;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getIs_login() {
        return is_login;
    }

    public void setIs_login(String is_login) {
        this.is_login = is_login;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

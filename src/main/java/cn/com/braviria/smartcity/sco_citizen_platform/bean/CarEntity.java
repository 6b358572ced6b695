/*
 * Carries one car's details as plain strings, with getters and setters and no checks. Being
 * Serializable, it can be passed in Intent extras.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.bean;

import java.io.Serializable;

/**
 * A car of the user; picUrl holds the stored photo paths joined by commas.
 */
public class CarEntity implements Serializable {

    private String id;
    private String userId;
    private String licenseNumber;
    private String carModel;
    private String carColor;
    /**
     * Plain Gson binds fields by their exact names, so renaming buy_time to camel case changes its
     * JSON key.
     */
    private String buy_time;
    private String parkingSpaceNumber;
    /**
     * Several paths share this one string. Split on commas to read them and join with commas to
     * add one; a path that itself contains a comma would split apart.
     */
    private String picUrl;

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

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getBuy_time() {
        return buy_time;
    }

    public void setBuy_time(String buy_time) {
        this.buy_time = buy_time;
    }

    public String getParkingSpaceNumber() {
        return parkingSpaceNumber;
    }

    public void setParkingSpaceNumber(String parkingSpaceNumber) {
        this.parkingSpaceNumber = parkingSpaceNumber;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

}

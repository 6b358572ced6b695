package cn.com.braviria.smartcity.sco_citizen_platform.api.bean;

import java.io.Serializable;

/**
 * The answer of UPDATE_API.uploadAvatar; no screen reads its content.
 */
public class UploadAvatarResult implements Serializable {
}

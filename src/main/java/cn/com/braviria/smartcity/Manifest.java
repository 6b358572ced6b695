/*
 * Holds permission name constants: an app-specific push-message permission and the platform's
 * media-storage write permission.
 */
package cn.com.braviria.smartcity;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "cn.com.braviria.smartcity.sco_citizen_platform.citizen.permission.JPUSH_MESSAGE";
    public static final String WRITE_MEDIA_STORAGE = "android.permission.WRITE_MEDIA_STORAGE";
  }
}

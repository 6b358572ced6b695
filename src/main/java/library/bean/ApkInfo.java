/*
 * Holds an APK file together with details read from it. Only the file is fixed at construction;
 * every other field starts as null or 0 until a setter fills it.
 */
package library.bean;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * An APK archive's package, version, icon, signature and signature SHA1, as ApkUtils.getArchiveInfo
 * fills them.
 */
public class ApkInfo {

    /**
     * Final and given to the constructor, so one ApkInfo always describes the same file.
     */
    private final File file;
    private String packageName;
    private String versionName;
    /**
     * 0 until set, so 0 cannot be told apart from a value that was never read.
     */
    private int versionCode;
    private Drawable icon;
    private String sign;
    /**
     * Held next to sign as a separate value; neither setter derives one from the other.
     */
    private String signSHA1;

    public ApkInfo(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSignSHA1() {
        return signSHA1;
    }

    public void setSignSHA1(String signSHA1) {
        this.signSHA1 = signSHA1;
    }
}

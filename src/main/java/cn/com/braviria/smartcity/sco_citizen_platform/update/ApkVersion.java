/*
 * Reads a version out of an APK file name ending in "-letters-letters-major.minor.fixed-code.apk"
 * and compares versions by major, minor and fixed only. Instances are immutable. If the name does
 * not match, the version is 0.0.0 and the code comes from the caller.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.update;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 版本信息
 */
public class ApkVersion implements Serializable {

    /**
     * 版本名称
     */
    private final String name;

    /**
     * 版本识别码
     */
    private final int versionCode;

    /**
     * 主版本信息
     */
    private final int major;

    /**
     * 子版本信息
     */
    private final int minor;

    /**
     * 修复版本信息
     */
    private final int fixed;

    /**
     * 版本规则
     */
    protected static final Pattern PATTERN = Pattern.compile("-([a-zA-Z]+)-([a-zA-Z]+)-(\\d+)\\.(\\d+)\\.(\\d+)-(\\d+).apk$");

    public ApkVersion(String name) {
        this(name, null);
    }

    /**
     * Example: "app-city-release-1.2.3-45.apk" with vCode 40 gives 1.2.3 and code max(40, 45) =
     * 45. A number too large for int makes parseInt throw NumberFormatException.
     */
    public ApkVersion(String name, Integer vCode) {
        this.name = name;
        int code = vCode != null ? vCode : 0;
        if (!TextUtils.isEmpty(name)) {
            Matcher matcher = PATTERN.matcher(name);
            if (matcher.find()) {
                major = Integer.parseInt(matcher.group(3));
                minor = Integer.parseInt(matcher.group(4));
                fixed = Integer.parseInt(matcher.group(5));
                versionCode = Math.max(code, Integer.parseInt(matcher.group(6)));
                return;
            }
        }
        // Used for a null, empty or non-matching name; the code is vCode, or 0 when vCode is null.
        major = minor = fixed = 0;
        versionCode = code;
    }


    /**
     * Built from the parsed numbers, so "01" in a file name comes back as "1".
     */
    public String getVersionName() {
        return major + "." + minor + "." + fixed;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * 版本比对, 将本版本与入参版本名比较
     *
     * @param name 版本名
     * @return 1 : 大于入参, 0 : 相等, -1 : 小于入参
     */
    public int compare(String name) {
        return compare(new ApkVersion(name));
    }

    /**
     * 版本比对, 将本版本与入参版本比较
     *
     * @param version 版本
     * @return 1 : 大于入参或入参为空, 0 : 相等, -1 : 小于入参
     */
    public int compare(ApkVersion version) {
        // The condition holds exactly when this version is less than or equal to the argument,
        // compared as (major, minor, fixed) in order; version codes play no part. Example: 1.2.3
        // against 1.3.0 gives -1, and 1.3.0 against 1.2.9 fails the minor test and gives 1.
        if (version != null
                && this.major <= version.major
                && (this.major < version.major || this.minor <= version.minor)
                && (this.major < version.major || this.minor < version.minor || this.fixed <= version.fixed)
                ) {
            return this.major == version.major && this.minor == version.minor && this.fixed == version.fixed ? 0 : -1;
        }
        return 1;
    }

}

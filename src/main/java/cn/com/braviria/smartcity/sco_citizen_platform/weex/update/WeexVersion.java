/*
 * Holds a major.minor.fixed version parsed from the end of a string, plus a path and an
 * availability flag. A string that does not parse is stored as -1.-1.-1, so it compares below
 * every parsed version and getVersion returns null for it. max uses compare to pick the greater of
 * two versions.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.weex.update;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WeexVersion {

    /**
     * Matches three dot-separated numbers at the very end of the string: "weex-1.2.3" gives 1, 2,
     * 3, while "app-1.2.3.zip" does not match.
     */
    protected final static Pattern PATTERN = Pattern.compile("[\\s\\S]*?(\\d+)\\.(\\d+)\\.(\\d+)$");
    private int major;
    private int minor;
    private int fixed;
    private boolean available = true;
    private String path;

    public String getPath(){
        return this.path;
    }

    public WeexVersion(String path, String version){
        this.path = path;
        // When version is empty or null, the path itself is parsed instead.
        this.setVersion(!TextUtils.isEmpty(version) ? version : path);
    }

    public WeexVersion(String path){
        this(path,null);
    }

    public int compare(@NonNull WeexVersion version){
        // A null argument counts as lower; for example, 1.2.3 against 1.10.0 yields -1 because
        // minor 2 is below 10.
        return version == null || this.major > version.major || (this.major >= version.major && this.minor > version.minor)
                || (this.major >= version.major && this.minor >= version.minor && this.fixed > version.fixed) ? 1
                : (this.major == version.major && this.minor == version.minor && this.fixed == version.fixed ? 0 : -1);
    }

    public void setVersion(String version){
        try {
            Matcher matcher = PATTERN.matcher(version);
            if (matcher.find()) {
                int major = Integer.parseInt(matcher.group(1));
                int minor = Integer.parseInt(matcher.group(2));
                int fixed = Integer.parseInt(matcher.group(3));
                this.major = major;
                this.minor = minor;
                this.fixed = fixed;
                return;
            }
        }catch (Exception ignored){
        }
        this.major = -1;
        this.minor = -1;
        this.fixed = -1;
    }

    public String getVersion() {
        return this.major >= 0 && this.minor >= 0 && this.fixed >= 0 ?
                String.format("%d.%d.%d",this.major,this.minor,this.fixed) : null;
    }

    public boolean isAvailable() {
        return this.available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public static WeexVersion max(WeexVersion left,WeexVersion right){
        if (left != null) {
            if (right == null) {
                right = left;
            } else {
                int i = left.compare(right);
                if (i > 0) {
                    right = left;
                }
            }
        }
        // Ties and a null left return right, and two nulls return null.
        return right;
    }
}

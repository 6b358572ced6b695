/*
 * Static helpers over the Android PackageManager that query this app or another package (install
 * state, APK path, version, icon, label, launcher status, component meta-data and signatures).
 * They also read the same facts from an APK file that is not installed, and start the system
 * installer for a file or a Uri. Most lookups catch the package manager's exceptions and return
 * null, 0 or false instead. The File overload of installApk gets the provider authority through
 * getMetaDataFromProvider, then hands a content or file Uri to the Uri overload. getArchiveInfo
 * combines getPackageArchiveInfo, getSignatureFromFile and the same colon-separated SHA1
 * formatting used by getKeyStoreSHA1.
 */
package library.utils;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import library.bean.ApkInfo;
import library.provider.FileProvider;

/**
 * ApkUtils.
 */
public class ApkUtils {

    /**
     * 检查应用程序是否已安装
     * 
     * @param context 应用程序上下文
     * @param packageName 应用程序包名
     * @return 应用程序是否已安装
     */
    public static boolean isInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // The returned PackageInfo is discarded; the result depends only on whether the lookup
            // throws NameNotFoundException.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * 获取已经安装的应用程序安装路径(APK文件)
     * 
     * @param context Context
     * @param packageName PackageName
     * @return 安装路径
     */
    public static String getInstalledApkPath(Context context, String packageName) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(packageName, 0);
            // sourceDir is the full path of the base APK the package was installed from; an
            // unknown package is logged and yields null.
            return applicationInfo.sourceDir;
        } catch (NameNotFoundException e) {
            Logger.debug(e);
        }
        return null;
    }
    
    /**
     * 安装Apk
     * 
     * @param context Context
     * @param file 安装包文件
     * @return 安装结果
     */
    public static boolean installApk(Context context, File file) {
        // A missing file or a directory is rejected before any Uri is built, so false here comes
        // from the file check, not from the installer.
        if (file == null || !file.exists() || !file.isFile()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                Bundle metaData = ApkUtils.getMetaDataFromProvider(context, FileProvider.class);
                // The authority is read from the meta-data entry FILE_PROVIDER_AUTHOR on the
                // provider's manifest declaration, and it has to match that provider's authorities
                // for getUriForFile to map the file. If the provider or the entry is absent, the
                // exception raised on the way is caught below and false is returned.
                String authority = metaData.getString("FILE_PROVIDER_AUTHOR");

                Uri contentUri = FileProvider.getUriForFile(context, authority, file);
                return installApk(context, contentUri);
            }
            catch (Exception e) {
                Logger.debug(e);
            }
            return false;
        }
        else {
            return installApk(context, Uri.fromFile(file));
        }
    }
    
    /**
     * 安装Apk
     * 
     * @param context Context
     * @param uri 安装包Uri
     * @return 安装结果
     */
    public static boolean installApk(Context context, Uri uri) {
        try {
            if (context == null || uri == null) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME type is looked up from the extension "apk", so the intent matches
            // activities that accept APK content, normally the package installer.
            intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
            // NEW_TASK lets the activity start from a non-Activity context such as a Service or
            // the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.debug(e);
            return false;
        }
        // True only means startActivity did not throw; whether the user completes the install is
        // not reported.
        return true;
    }

    /**
     * 获得当前应用程序的<code>PackageManager</code>对象
     * 
     * @param context Context
     * @return PackageManager
     */
    private static PackageManager getPackageManager(Context context) {
        return context.getPackageManager();
    }
    
    /**
     * 获得当前应用程序的{@link PackageInfo}信息
     * 
     * @param context Context
     * @return PackageInfo
     * @throws NameNotFoundException 异常
     */
    public static PackageInfo getPackageInfo(Context context) throws NameNotFoundException {
        // Looks up this app's own package. NameNotFoundException reaches the caller, and the
        // getters below catch it.
        return getPackageManager(context).getPackageInfo(context.getPackageName(), 0);
    }
    
    /**
     * 获得当前应用程序的{@link ApplicationInfo}信息
     * 
     * @param context Context
     * @return ApplicationInfo
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = getPackageManager(context).getApplicationInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Logger.debug(e);
        }
        return applicationInfo;
    }
    
    /**
     * 获得包名称
     * 
     * @param context Context
     * @return 包名称
     */
    public static String getPackageName(Context context) {
        String packageName = null;
        try {
            // A null context yields null without any lookup. If the PackageInfo lookup throws, the
            // catch falls back to context.getPackageName().
            packageName = (context == null) ? null : getPackageInfo(context).packageName;
        } catch (Exception e) {
            Logger.debug(e);
            packageName = context.getPackageName();
        }
        return packageName;
    }
    
    /**
     * 获得当前应用程序版本号
     * 
     * @param context Context
     * @return 版本号
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Stays 0 when the PackageInfo lookup fails.
            versionCode = getPackageInfo(context).versionCode;
        } catch (Exception e) {
            Logger.debug(e);
        }
        return versionCode;
    }
    
    /**
     * 获得当前应用程序版本名称
     * 
     * @param context Context
     * @return 版本名称
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            // Stays null when the PackageInfo lookup fails.
            versionName = getPackageInfo(context).versionName;
        } catch (Exception e) {
            Logger.debug(e);
        }
        return versionName;
    }
    
    /**
     * 获得当前应用程序图标
     * 
     * @param context Context
     * @return 应用程序图标
     */
    public static Drawable getIcon(Context context) {
        Drawable drawable = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            // loadIcon returns the application's icon, or the system default icon when the app
            // declares none.
            drawable = info.loadIcon(pm);
        } catch (Exception e) {
            Logger.debug(e);
        }
        return drawable;
    }
    
    /**
     * 获得当前手机桌面程序包名 
     * 
     * @param context Context
     * @return 手机桌面程序包名
     */
    public static String getLauncherPackageName(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);  
        intent.addCategory(Intent.CATEGORY_HOME); 
        PackageManager pm = context.getPackageManager();
        // resolveActivity returns the one activity that would handle a HOME intent right now, that
        // is, the default launcher.
        ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
        // When several launchers exist and none is the default, the resolution is the system
        // chooser, whose package is "android". That case and a missing activityInfo both yield
        // null.
        if (resolveInfo.activityInfo == null || resolveInfo.activityInfo.packageName.equals("android")) {  
            return null;
        }
        return resolveInfo.activityInfo.packageName;
    }
    
    /**
     * 检测当前程序是否为手机系统桌面程序
     * 
     * @param context Context
     * @return 是否为桌面程序
     */
    public static boolean isLauncher(Context context) {
        String launcherPackageName = getLauncherPackageName(context);
        String packageName = getPackageName(context);
        // Either name can be null, because no default launcher is set or a lookup failed; both
        // cases give false.
        if (launcherPackageName == null || packageName == null) {
            return false;
        }
        else {
            return launcherPackageName.equals(packageName);
        }
    }
    
    /**
     * 获得meta-data值
     * 
     * @param context Context
     * @return meta-data
     */
    public static Bundle getMetaDataFromApplication(Context context) {
        Bundle bundle = null;
        try {
            // GET_META_DATA is required for metaData to be filled in. A package that cannot be
            // found and a manifest without meta-data entries both give null.
            bundle = context.getPackageManager().getApplicationInfo(getPackageName(context), 
                    PackageManager.GET_META_DATA).metaData;
        } catch (NameNotFoundException e) {
        }
        return bundle;
    }
    
    /**
     * 获得meta-data值
     * 
     * @param cls 服务类
     * @param context Context
     * @return meta-data
     */
    public static Bundle getMetaDataFromService(Context context, Class<? extends Service> cls) {
        Bundle bundle = null;
        try {
            // The ComponentName pairs this app's package with the class, so cls must be declared
            // as a service in this app's manifest. Otherwise the swallowed NameNotFoundException
            // leaves the result null.
            ComponentName cn = new ComponentName(context, cls);
            bundle = context.getPackageManager().getServiceInfo(cn, 
                    PackageManager.GET_META_DATA).metaData;
        } catch (NameNotFoundException e) {
        }
        return bundle;
    }
    
    /**
     * 获得meta-data值
     * 
     * @param cls Activity类
     * @param context Context
     * @return meta-data
     */
    public static Bundle getMetaDataFromActivity(Context context, Class<? extends Activity> cls) {
        Bundle bundle = null;
        try {
            // Same lookup as for services, against the manifest's activity declarations.
            ComponentName cn = new ComponentName(context, cls);
            bundle = context.getPackageManager().getActivityInfo(cn, 
                    PackageManager.GET_META_DATA).metaData;
        } catch (NameNotFoundException e) {
        }
        return bundle;
    }
    
    /**
     * 获得meta-data资源文件
     * 
     * @param receiver receiver类
     * @param context Context
     * @return meta-data
     */
    public static Bundle getMetaDataFromReceiver(Context context, Class<? extends BroadcastReceiver> receiver) {
        Bundle bundle = null;
        try {
            // Same lookup as for services, against the manifest's receiver declarations.
            ComponentName cn = new ComponentName(context, receiver);
            bundle = context.getPackageManager().getReceiverInfo(cn, 
                    PackageManager.GET_META_DATA).metaData;
        } catch (NameNotFoundException e) {
        }
        return bundle;
    }
    
    /**
     * 获得meta-data资源文件
     * 
     * @param provider provider类
     * @param context Context
     * @return meta-data
     */
    public static Bundle getMetaDataFromProvider(Context context,
            Class<? extends android.support.v4.content.FileProvider> provider) {
        Bundle bundle = null;
        try {
            // installApk reads FILE_PROVIDER_AUTHOR from this bundle, so the provider class must
            // be declared as a provider in this app's manifest.
            ComponentName cn = new ComponentName(context, provider);
            bundle = context.getPackageManager().getProviderInfo(cn, 
                    PackageManager.GET_META_DATA).metaData;
        } catch (NameNotFoundException e) {
        }
        return bundle;
    }
    
    /**
     * 获得KeyStore SHA1(数据签名)
     * 
     * @param context Context
     * @return KeyStore SHA1
     */
    public static String getKeyStoreSHA1(Context context) {
        try {
            Signature[] sigs = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first signing certificate is hashed.
            byte[] certBytes = sigs[0].toByteArray();
            byte[] sha1Digest = MessageDigest.getInstance("SHA1").digest(certBytes);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < sha1Digest.length; i++) {
                // Masking with 0xFF maps a signed byte to 0..255. For example, byte -6 becomes
                // 250, which is "FA", and byte 10 becomes "a", which is upper-cased to "A" and
                // padded below to "0A".
                String appendString = Integer.toHexString(0xFF & sha1Digest[i]).toUpperCase(Locale.US);
                if (appendString.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(appendString);
                // Every byte is followed by ":" to give groups such as "0A:FA:".
                hexString.append(":");
            }
            String result = hexString.toString();
            // Dropping the last character removes the trailing colon, so the 20 SHA1 bytes become
            // 20 two-digit groups joined by 19 colons.
            return result.substring(0, result.length() - 1);
        } catch (NameNotFoundException e) {
            Logger.debug(e);
        } catch (NoSuchAlgorithmException e) {
            Logger.debug(e);
        }
        return null;
    }
    
    /**
     * 获得签名信息
     * 
     * @param context Context
     * @return 签名信息
     */
    public static String getSignature(Context context) {
        return getSignatureFromInstalledPackage(context, context.getPackageName());
    }
    
    /**
     * 获得指定应用程序签名信息
     * 
     * @param context Context
     * @param packageName 应用程序包名称
     * @return 签名信息
     */
    public static String getSignatureFromInstalledPackage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // Fetches every installed package with its signatures and scans for an exact name match,
        // so the cost grows with the number of installed packages.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(
                PackageManager.GET_SIGNATURES);
        for (PackageInfo info : pinfo) {
            if (info.packageName.equals(packageName)) {
                // toCharsString gives the hex text of the first signature. A package that is not
                // found yields null.
                return info.signatures[0].toCharsString();
            }
        }
        return null;
    }
    
    /**
     * 获得文件签名信息
     * 
     * @param context Context
     * @param filePath 文件路径
     * @return 签名信息
     */
    public static String getSignatureFromFile(Context context, String filePath) {
        PackageManager pm = ApkUtils.getPackageManager(context);
        // Parses the archive at filePath without installing it; packageInfo is null when the file
        // is not a parseable APK.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath,
                PackageManager.GET_SIGNATURES | PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            // An unsigned archive has no signatures, so null is returned.
            if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                return packageInfo.signatures[0].toCharsString();
            }
        }
        return null;
    }

    /**
     * 获得Apk信息
     * 
     * @param context Context
     * @param file Apk文件路径
     * @return Apk信息
     */
    public static ApkInfo getArchiveInfo(Context context, File file) {
        if (context == null) {
            return null;
        }
        if (file == null || !file.exists() || !file.isFile()) {
            Logger.debug(new Exception("File not found : " + file));
            return null;
        }
        ApkInfo apkInfo = null;
        try {
            // ApkInfo is created first. Any exception below, including the one thrown for an
            // unparseable archive, resets it to null, so a partly filled object is never returned.
            apkInfo = new ApkInfo(file);
            PackageManager pm = ApkUtils.getPackageManager(context);
            PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                throw new Exception("The archive is invalid.");
            }
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            apkInfo.setPackageName(applicationInfo.packageName);
            apkInfo.setVersionName(packageInfo.versionName);
            apkInfo.setVersionCode(packageInfo.versionCode);
            apkInfo.setIcon(pm.getApplicationIcon(applicationInfo));
            // getSignatureFromFile parses the archive a second time to supply the first
            // signature's hex text.
            apkInfo.setSign(ApkUtils.getSignatureFromFile(context, file.getAbsolutePath()));
            // A further parse with GET_SIGNATURES supplies the certificate for the SHA1
            // fingerprint, which is formatted the same way as in getKeyStoreSHA1.
            packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES | PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                Signature[] sigs = packageInfo.signatures;
                byte[] certBytes = sigs[0].toByteArray();
                byte[] sha1Digest = MessageDigest.getInstance("SHA1").digest(certBytes);
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < sha1Digest.length; i++) {
                    String appendString = Integer.toHexString(0xFF & sha1Digest[i]).toUpperCase(Locale.US);
                    if (appendString.length() == 1) {
                        hexString.append("0");
                    }
                    hexString.append(appendString);
                    hexString.append(":");
                }
                String result = hexString.toString();
                // The trailing colon is cut before the fingerprint is stored.
                apkInfo.setSignSHA1(result.substring(0, result.length() - 1));
            }
        } catch (Exception e) {
            Logger.debug(e);
            apkInfo = null;
        }
        return apkInfo;
    }
    
    /**
     * getAppName.
     * @param context Context
     * @return Object
     */
    public static Object getAppName(Context context) {
        PackageManager pm = ApkUtils.getPackageManager(context);
        try {
            // The label is read from the installed copy of this app and returned as a String; a
            // failed lookup gives null.
            PackageInfo packageInfo = pm.getPackageInfo(ApkUtils.getPackageName(context), 0);
            CharSequence sequence = packageInfo.applicationInfo.loadLabel(pm);
            return sequence.toString();
        } catch (NameNotFoundException e) {
        }
        
        return null;
    }
    
}

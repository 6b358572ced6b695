/*
 * Creates and applies binary patches between APK files through native methods, and checks that a
 * patched APK is signed like the installed one. diff and patch only check that the input files
 * exist before calling native code. apply finds the installed APK, patches it and then compares
 * signatures. JNI loads the native library when that nested class is first used.
 */
package library.jni;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

import library.utils.ApkUtils;
import library.utils.Logger;

public class Patcher {
    private Patcher() {
    }

    /**
     * Returns false without calling native code unless both the old and the new APK exist. The
     * patch path itself is not checked.
     */
    public static boolean diff(String old_apk_path, String new_apk_path, String patch_apk_path) {
        File old_apk_file = new File(old_apk_path);
        File new_apk_file = new File(new_apk_path);
        return (old_apk_file.exists() && new_apk_file.exists()) && JNI.native_diff(old_apk_path, new_apk_path, patch_apk_path);
    }

    /**
     * The argument order here is old, patch, new, which differs from diff's old, new, patch.
     */
    public static boolean patch(String old_apk_path, String patch_apk_path, String new_apk_path) {
        File old_apk_file = new File(old_apk_path);
        File patch_apk_file = new File(patch_apk_path);
        return old_apk_file.exists() && patch_apk_file.exists() && JNI.native_patch(old_apk_path, patch_apk_path, new_apk_path);
    }

    /**
     * Returns true only if patching succeeds and the output's signature equals the installed
     * package's signature. Each failure is logged rather than thrown, so callers see only false.
     */
    public static boolean apply(Context context, String patch_apk_path, String new_apk_path) {
        boolean result = false;
        String package_name = ApkUtils.getPackageName(context);
        String old_apk_path = ApkUtils.getInstalledApkPath(context, package_name);
        try {
            // An empty installed path would make patch check a file with an empty name, so it
            // stops here first.
            if (TextUtils.isEmpty(old_apk_path))
                throw new Exception("get installed apk patch failed");
            File patch_file = new File(patch_apk_path);

            if (!patch_file.exists())
                throw new FileNotFoundException(patch_apk_path);
            // With no output path given, the result goes next to the patch file, for example
            // /data/x/update.patch becomes /data/x/latest_app_update.apk.
            if (TextUtils.isEmpty(new_apk_path))
                new_apk_path = patch_file.getAbsoluteFile().getParent().concat(File.separator).concat("latest_app_update.apk");
            // The installed signature is read before patching, so the comparison below uses the
            // package as it was.
            String old_apk_signature = ApkUtils.getSignatureFromInstalledPackage(context, package_name);
            if (patch(old_apk_path, patch_apk_path, new_apk_path)) {
                String new_apk_signature = ApkUtils.getSignatureFromFile(context, new_apk_path);
                // If either signature is empty or they differ, this is treated as a failure. The
                // patched file stays on disk.
                if (!TextUtils.isEmpty(new_apk_signature)
                        && !TextUtils.isEmpty(old_apk_signature)
                        && new_apk_signature.equals(old_apk_signature))
                    result = true;
                else
                    throw new Exception("signature missmatch");
            } else
                throw new Exception("apply patch failed");
        } catch (Exception e) {
            Logger.debug(e);
        }
        return result;
    }

    /**
     * Native entry points for diffing and patching, bound to the Patcher library when this class
     * is first initialised.
     */
    public static class JNI {
        static {
            try {
                // If this fails, the catch block builds a full file path and loads the library
                // from there.
                System.loadLibrary("Patcher");
            } catch (Throwable loadException) {
                try {
                    String lib_path = "";
                    // When this directory does not exist, the system property java.library.path is
                    // used as the base.
                    File libs_dir = new File("");
                    if (libs_dir.exists() && libs_dir.isDirectory()) {
                        lib_path = libs_dir.getAbsolutePath();
                    } else {
                        lib_path = System.getProperty("java.library.path");
                    }
                    // The architecture name becomes a subdirectory, for example
                    // base/amd64/libPatcher.dll.
                    String arch = System.getProperty("os.arch");
                    if (arch != null && lib_path != null) {
                        lib_path += File.separator + arch + File.separator;
                        if (arch.equals("x86") || arch.equals("amd64"))
                            lib_path += "libPatcher.dll";
                        else if (arch.equals("i386") || arch.equals("x86_64"))
                            lib_path += "libPatcher.so";
                        else
                            throw new Exception("Unsupportted Arch:" + arch);
                        System.load(lib_path);
                    } else {
                        throw new Exception("System.getProperty failed");
                    }
                } catch (Exception e) {
                    Logger.debug(e);
                }
            }
        }

        private static native boolean native_diff(String oldPath, String newPath, String patchPath);

        private static native boolean native_patch(String oldPath, String patchPath, String newPath);
    }
}

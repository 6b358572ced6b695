/*
 * Resolves where a Weex bundle is loaded from: a downloaded cache directory, the packaged assets,
 * or a network URL built from baseUrl and path. The asset and cache versions live in static fields
 * shared by every instance. They are read when a loader is built while both are still null; if the
 * cached version is older than the assets the cache is cleared, otherwise it is marked available.
 * Callers obtain a loader and set baseUrl and path, whose setters strip the base prefix from an
 * absolute path. They then call getLocalAvailableFileUri, which prefers a readable cached file
 * over an asset, or getBundleUrl for the remote address. setWeexFileVersion writes a new version
 * into the cache journal and re-reads both versions.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.weex;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.com.braviria.smartcity.sco_citizen_platform.weex.update.WeexVersion;

import common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Properties;

import library.utils.Logger;

import okhttp3.HttpUrl;

public class WeexLoader {

    public interface OnWeexLoadListener {
        void onStart();

        void onFinish(String path);

        void onError();
    }

    private boolean debuggable;

    private String baseUrl;
    private String path;

    /**
     * The newest weex* entry in the asset root, and the cache directory's version as read from its
     * .journal file.
     */
    private static WeexVersion assetWeexVersion;
    private static WeexVersion fileWeexVersion;

    private final WeakReference<Context> contextReference;

    /**
     * Loads the shared versions only while both are still null; the class lock stops concurrent
     * first constructions from loading them at the same moment.
     */
    private WeexLoader(Context context) {
        contextReference = new WeakReference<>(context);
        if (!debuggable) {
            if (assetWeexVersion == null && fileWeexVersion == null) {
                synchronized (WeexLoader.class) {
                    if (assetWeexVersion == null || fileWeexVersion == null) {
                        syncStaticVersion();
                    }
                }
            }
        }
    }

    /**
     * A negative compare means the cached bundle is older than the packaged one, so the cache is
     * dropped; an equal or newer one is marked available. If either version is missing,
     * availability is left as it was. Exceptions are swallowed, keeping whatever fields were
     * assigned before the failure.
     */
    private void syncStaticVersion() {
        try {
            assetWeexVersion = getBaseAssetVersion();
            fileWeexVersion = getWeexFileVersion();
            if (assetWeexVersion != null && fileWeexVersion != null) {
                int result = fileWeexVersion.compare(assetWeexVersion);
                if (result < 0) {
                    clearWeexCache();
                } else {
                    fileWeexVersion.setAvailable(true);
                }
            }
            Logger.debug("sync static weex version \nasset file [%s]\t: %s \ncache file [%s]\t: %s",
                    assetWeexVersion == null ? null : assetWeexVersion.getVersion(),
                    assetWeexVersion == null ? null : assetWeexVersion.getPath(),
                    fileWeexVersion == null ? null : fileWeexVersion.getVersion(),
                    fileWeexVersion == null ? null : fileWeexVersion.getPath());
        } catch (Exception e) {
        }
    }

    protected Context getContext() {
        return contextReference != null ? contextReference.get() : null;
    }

    public static WeexLoader obtain(@NonNull Context context) {
        return new WeexLoader(context);
    }

    /**
     * Turns an absolute path under baseUrl into a relative one: spaces are removed, the path is
     * normalised by HttpUrl, and baseUrl's length is cut off the front. HttpUrl.parse returns null
     * on input it cannot parse, and the resulting exception drops to the Uri fallback. Both
     * setters call this, so baseUrl and path can be set in either order. For example, a
     * 20-character base followed by "dist/index.js" leaves "dist/index.js".
     */
    public void checkUrlAndPath() {
        if (URLUtil.isNetworkUrl(baseUrl) && !TextUtils.isEmpty(path) && path.startsWith(baseUrl)) {
            path = path.replaceAll(" ", "");
            try {
                path = HttpUrl.parse(path).toString().substring(baseUrl.length());
            } catch (Exception e) {
                try {
                    path = Uri.parse(path).toString().substring(baseUrl.length());
                } catch (Exception e1) {
                    path = path.substring(baseUrl.length());
                }
            }
        }
    }

    public WeexLoader baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        checkUrlAndPath();
        return this;
    }

    public WeexLoader path(String path) {
        this.path = path;
        checkUrlAndPath();

        return this;
    }

    public WeexLoader debuggable(boolean debuggable) {
        this.debuggable = debuggable;
        return this;
    }

    private OnWeexLoadListener onWeexLoadListener;

    public void listener(OnWeexLoadListener listener) {
        this.onWeexLoadListener = listener;
    }

    /**
     * When the cache is available and assets exist, the cache wins only if strictly newer, so a
     * tie picks the asset version; otherwise it returns whichever one is usable, or null if
     * neither is.
     */
    public WeexVersion getWeexVersion() {
        WeexVersion mWeexVersion = null;
        if (fileWeexVersion != null && fileWeexVersion.isAvailable() && assetWeexVersion != null) {
            int comparison = fileWeexVersion.compare(assetWeexVersion);
            mWeexVersion = comparison > 0 ? fileWeexVersion : assetWeexVersion;
        } else if (fileWeexVersion != null && fileWeexVersion.isAvailable()) {
            mWeexVersion = fileWeexVersion;
        } else if (assetWeexVersion != null) {
            mWeexVersion = assetWeexVersion;
        }
        return mWeexVersion;
    }

    /**
     * Falls back to 0.0.0 when no version is known or the chosen one has no name.
     */
    public String getWeexVersionName() {
        WeexVersion weexVersion = getWeexVersion();
        String vWeex = weexVersion != null ? weexVersion.getVersion() : null;
        if (vWeex == null) {
            vWeex = "0.0.0";
        }
        return vWeex;
    }

    /**
     * Deletes on a new thread so the caller is not blocked; completion is not reported, so the
     * directory may still exist for a while after return.
     */
    private static void rmFileAsync(final File file) {
        if (file != null && file.exists()) {
            new Thread() {
                @Override
                public void run() {
                    FileUtils.deleteFile(file);
                }
            }.start();
        }
    }

    /**
     * Marks the cache unusable in memory first, so getLocalAvailableFileUri stops using it before
     * deletion finishes. The path is kept, so setWeexFileVersion can later recreate the directory
     * and its journal.
     */
    public void clearWeexCache() {
        if (fileWeexVersion != null) {
            fileWeexVersion.setAvailable(false);
            fileWeexVersion.setVersion(null);
            if (!TextUtils.isEmpty(fileWeexVersion.getPath())) {
                Logger.simple("Weex clear file cache @ :" + fileWeexVersion.getPath());
                rmFileAsync(new File(fileWeexVersion.getPath()));
            }
        }
    }

    /**
     * Uses the cached file only if the cache is available and the file exists, is a regular file
     * and is readable. Otherwise it opens the asset just to prove it exists before returning an
     * android_asset URI. Returns null for a null or network path, a collected context, or a bundle
     * found in neither place.
     */
    public Uri getLocalAvailableFileUri() {
        Uri uri = null;
        String asset = getAsset();
        File file = getFile();

        if (file != null && isFileCacheAvailable() && file.exists() && file.isFile() && file.canRead()) {
            uri = Uri.fromFile(file);
        } else if (asset != null) {
            Context context = getContext();
            if (context != null) {
                AssetManager assetManager = context.getAssets();
                try {
                    assetManager.open(asset);
                    uri = Uri.parse("file:///android_asset/" + asset);
                } catch (IOException e) {
                }
            }
        }

        return uri;
    }

    /**
     * Keeps the highest entry starting with weex by WeexVersion.compare; names whose construction
     * throws are skipped, and on a tie the first one seen stays.
     */
    private static WeexVersion checkLocalVersion(String[] list) {
        WeexVersion weexVersion = null;

        if (list != null && list.length >= 1) {
            try {
                for (String path : list) {
                    if (path == null) continue;
                    if (path.startsWith("weex")) {
                        try {
                            WeexVersion version = new WeexVersion(path);
                            if (weexVersion == null) {
                                weexVersion = version;
                            } else {
                                int comparison = version.compare(weexVersion);
                                if (comparison > 0) {
                                    weexVersion = version;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        return weexVersion;
    }

    /**
     * Lists only the asset root, so versioned bundle entries have to sit at the top level of
     * assets to be found.
     */
    private WeexVersion getBaseAssetVersion() {
        try {
            Context context = getContext();
            String[] list = context.getAssets().list("");
            WeexVersion weexVersion = checkLocalVersion(list);
            if (weexVersion != null) {
                return weexVersion;
            }
        } catch (IOException e) {
            Logger.debug(e);
        }
        return null;
    }

    /**
     * Creates the directory if needed so that the journal can be created inside it; the journal
     * file itself is not created here.
     */
    protected File getJournal(File directory) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new File(directory, ".journal");
    }

    /**
     * Merges VERSION_NAME into the existing journal properties, keeping other keys; if loading
     * fails, a fresh property set is written. It then re-syncs, so the new version is compared
     * with the assets and availability is recomputed. Does nothing until the static file version
     * has been loaded.
     */
    public void setWeexFileVersion(String versionName) {
        if (fileWeexVersion != null) {
            try {
                File directory = new File(fileWeexVersion.getPath());
                File journal = getJournal(directory);
                if (!journal.exists()) {
                    journal.createNewFile();
                }
                Properties properties = new Properties();
                try {
                    properties.load(new FileInputStream(journal));
                } catch (Exception e) {
                }
                properties.setProperty("VERSION_NAME", versionName);
                properties.store(new FileOutputStream(journal), null);
                syncStaticVersion();
            } catch (Exception e) {
                Logger.debug(e);
            }
        }
    }

    /**
     * Returns a version for <cache>/weex even when reading fails; its name stays null when the
     * journal is new or has no VERSION_NAME, and read errors are only logged.
     */
    private WeexVersion getWeexFileVersion() {
        File cacheDir = getCacheDir(getContext());
        File directory = new File(cacheDir, "weex");
        File journal = getJournal(directory);
        WeexVersion version = new WeexVersion(directory.getAbsolutePath());
        try {
            if (!journal.exists()) {
                journal.createNewFile();
            }
            Properties properties = new Properties();
            properties.load(new FileInputStream(journal));
            String versionName = properties.getProperty("VERSION_NAME");
            version.setVersion(versionName);
        } catch (Exception e) {
            Logger.debug(e);
        }
        return version;
    }

    /**
     * Uses a "file" folder beside the external cache dir only when emulated external storage is
     * mounted, the path contains this package name, and the folder is readable and writable or can
     * be created so. Otherwise it falls back to getFilesDir. For example, an external cache at
     * .../<pkg>/cache yields .../<pkg>/file.
     */
    private static File getCacheDir(Context context) {
        File cache = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageEmulated()) {
            File externalCache = context.getExternalCacheDir();
            if (externalCache != null && externalCache.getAbsolutePath().contains(context.getPackageName())) {
                File wxFile = new File(externalCache.getParent(), "file");
                if (wxFile.exists() && wxFile.isDirectory() && wxFile.canRead() && wxFile.canWrite()) {
                    cache = wxFile;
                } else if (!wxFile.exists()) {
                    if (wxFile.mkdirs()) {
                        if (wxFile.canRead() && wxFile.canWrite()) {
                            cache = wxFile;
                        }
                    }
                }
            }
        }

        if (cache == null) {
            cache = context.getFilesDir();
        }

        if (!cache.exists()) {
            cache.mkdirs();
        }

        return cache;
    }

    public String getWeexCacheFile() {
        return fileWeexVersion.getPath();
    }

    /**
     * Joins a string root and path with exactly one slash: "a/" with "/b" gives "a/b", and "a"
     * with "b" gives "a/b". A File root uses File resolution, and an empty path yields the root
     * alone. A network-URL path or a null root returns the path unchanged.
     */
    protected String getFullPath(Object root, String path) {
        String full = path;
        if (!URLUtil.isNetworkUrl(path)) {
            if (root instanceof File) {
                full = path != null ? new File((File) root, path).getAbsolutePath() : ((File) root).getAbsolutePath();
            } else if (root != null) {
                String str = String.valueOf(root);
                if (TextUtils.isEmpty(path)) {
                    full = str;
                } else if (str.endsWith("/") && path.startsWith("/")) {
                    full = str + path.substring(1);
                } else if (!str.endsWith("/") && !path.startsWith("/")) {
                    full = str + "/" + path;
                } else {
                    full = str + path;
                }
            }
        }

        return full;
    }

    protected String getBaseUrl() {
        return baseUrl;
    }

    protected String getPath() {
        return path;
    }

    protected String getUrl() {
        return getFullPath(baseUrl, path);
    }

    /**
     * Resolves path inside the cache directory without checking availability or existence;
     * getLocalAvailableFileUri does those checks.
     */
    protected File getFile() {
        return fileWeexVersion != null && path != null && !URLUtil.isNetworkUrl(path) ? new File(getFullPath(fileWeexVersion.getPath(), path)) : null;
    }

    public boolean isFileCacheAvailable() {
        return fileWeexVersion != null ? fileWeexVersion.isAvailable() : false;
    }

    /**
     * Like getFile but under the asset version's path; null for a missing or network path.
     */
    protected String getAsset() {
        return assetWeexVersion != null && path != null && !URLUtil.isNetworkUrl(path) ? getFullPath(assetWeexVersion.getPath(), path) : null;
    }

    protected boolean isDebuggable() {
        return debuggable;
    }

    public String getBundleUrl() {
        return getUrl();
    }
}

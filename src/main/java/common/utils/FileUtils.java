package common.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import library.utils.Logger;
import library.utils.Utils;

/**
 * 文件管理工具类
 */
public class FileUtils {
	public static final String CONTENT_BASE = "content:"; // "content://contacts/people/"
	public static final String FILE_BASE = "file://";
	public static final String PROXY_BASE = "file:///cookieless_proxy/"; // 代理
	public static final String ASSET_BASE = "file:///android_asset/";
	public static final String RESOURCE_BASE = "file:///android_res/";
	private static final String Encoding_UTF8 = "UTF-8";

	/**
	 * Set by init; every method that reads this context throws NullPointerException until init has
	 * run.
	 */
	private static Context context;

	/**
	 * 初始化
	 *
	 * @param appContext
	 */
	public static void init(Context appContext) {
		// Keeps the application context so this static field does not hold on to an activity.
		FileUtils.context = appContext.getApplicationContext();
	}

	/**
	 * 获取应用的Cache文件夹
	 * // file/data/data/ApplicationName/cache
	 *
	 * @return
	 */
	public static File getCacheDir() {
		return context.getCacheDir();
	}

	/**
	 * OBB扩展包文件夹 {@link Context#getObbDir()}
	 *
	 * @param fileName
	 * @return
	 */
	public static File getObbFile(String fileName) {
		return new File(context.getObbDir(), fileName);
	}

	/**
	 * 获取应用的Cache文件
	 * // /data/data/ApplicationName/cache/***
	 *
	 * @return
	 */
	public static File getCacheFile(String name) {
		return new File(getCacheDir().getAbsolutePath() + File.separator + name);
	}

	/**
	 * 获取应用的temp文件夹
	 * // /data/data/ApplicationName/app_temp
	 *
	 * @return
	 */
	public static File getTempDir() {
		// getDir prefixes "app_" and creates the folder if it is missing.
		return context.getDir("temp", Context.MODE_PRIVATE);
	}

	/**
	 * 获取应用的temp文件
	 * // /data/data/ApplicationName/app_temp/***
	 *
	 * @return
	 */
	public static File getTempFile(String name) {
		return new File(getTempDir().getAbsolutePath() + File.separator
				+ name);
	}

	/**
	 * 获取应用的files文件夹
	 * // file/data/data/ApplicationName/files
	 *
	 * @return
	 */
	public static File getFilesDir() {
		return context.getFilesDir();
	}

	/**
	 * 获取应用的files文件
	 * // file/data/data/ApplicationName/files/***
	 *
	 * @return
	 */
	public static File getFilesFile(String name) {
		return new File(getFilesDir().getAbsolutePath() + File.separator
				+ name);
	}

	/**
	 * 获取应用的外部Cache文件夹
	 * // Android/data/ApplicationName/cache
	 *
	 * @return
	 */
	public static File getExternalCacheDir() {
		// Null when shared storage is unavailable, and getExternalCacheFile then throws
		// NullPointerException.
		return context.getExternalCacheDir();
	}

	/**
	 * 获取应用的外部Cache文件
	 * // Android/data/ApplicationName/cache/***
	 *
	 * @return
	 */
	public static File getExternalCacheFile(String name) {
		return new File(getExternalCacheDir().getAbsolutePath()
				+ File.separator + name);
	}

	/**
	 * 获取公共下载文件夹
	 *
	 * @return
	 */
	public static File getExternalDownloadDir() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	/**
	 * 获取公共下载文件夹中的文件
	 *
	 * @return
	 */
	public static File getExternalDownloadFile(String name) {
		return new File(getExternalDownloadDir().getAbsolutePath()
				+ File.separator + name);
	}

	/**
	 * 删除指定的文件或者目录
	 *
	 * @param file
	 * @return
	 */
	public static boolean deleteFile(File file) {
		// Returns true whenever the file existed, even if one of the delete calls failed; false
		// for null or a missing file.
		boolean deleted = false;
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				// Directories are emptied depth first because File.delete does not remove a
				// non-empty directory. listFiles gives null on an I/O or permission error, and
				// then only the directory itself is tried.
				File files[] = file.listFiles();
				if (files != null) {
					for (File temp : files) {
						if (temp.isDirectory()) {
							deleteFile(temp);
						} else {
							temp.delete();
						}
					}
				}
			}
			file.delete();
			deleted = true;
		}
		return deleted;
	}

	/**
	 * 计算文件的MD5
	 *
	 * @param path
	 * @return
	 */
	public static String getFileMD5(String path) {
		return getFileChecksum(new File(path), "MD5");
	}

	/**
	 * 计算文件的SHA
	 *
	 * @param path
	 * @return
	 */
	public static String getFileSHA(String path) {
		// "SHA" is the standard JCA alias for SHA-1.
		return getFileChecksum(new File(path), "SHA");
	}

	/**
	 * 获取文件的校验值
	 *
	 * @param file
	 * @param alg
	 * @return
	 */
	public static String getFileChecksum(File file, String alg) {
		String result = null;
		// A null file, a missing path or a directory gives null.
		if (file == null || !file.isFile()) {
			return result;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance(alg);
			in = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int count = -1;
			while ((count = in.read(bytes, 0, 1024)) != -1) {
				digest.update(bytes, 0, count);
			}
			// Signum 1 keeps the digest positive. Zero-padded to two hex digits per digest byte, so
			// an MD5 is always 32 characters and a SHA-1 40.
			BigInteger bigInt = new BigInteger(1, digest.digest());
			result = String.format("%0" + digest.getDigestLength() * 2 + "X", bigInt);
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * 获取内置SDCARD的路径
	 *
	 * @return
	 */
	public static String getInnerSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 获取内置和附加SDCARD的路径
	 *
	 * @param includeInner 是否扫描内置SDCARD
	 * @return
	 */
	public static List<String> getVolumePaths(boolean includeInner) {
		List<String> mounts = new ArrayList<String>();
		String innerSDPath = getInnerSDCardPath();
		StorageManager storage = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			// getVolumePaths and getVolumeState are hidden StorageManager methods reached by
			// reflection. If either call fails, the error is logged and the paths gathered so far
			// are returned.
			Method method = storage.getClass().getMethod("getVolumePaths");
			String[] paths = (String[]) method.invoke(storage);
			for (int i = 0; i < paths.length; i++) {
				String path = paths[i];
				method = storage.getClass().getMethod("getVolumeState", String.class);
				String state = (String) method.invoke(storage, path);
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					File directory = new File(path);
					if (directory.exists()) { // 存在该目录
						//加载内置的
						if (includeInner
								|| !directory.getAbsolutePath().equals(innerSDPath)
								|| !(directory.canRead() && directory.canWrite())) {
							mounts.add(path);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.debug(e);
		}
		return mounts;
	}

    /**
     * 获取所有的公共目录
     */
    public static List<String> getExternalStoragePublicDirectorys() {
        List<String> list = new ArrayList<String>();
        // Resolves every String field of Environment whose name starts with "DIRECTORY_", e.g.
        // DIRECTORY_DOWNLOADS, to its public folder path.
        Map<String, Object> fieldsValueMap = Utils.getFieldsValueMap(Environment.class, String.class);
        for (Map.Entry<String, Object> entry : fieldsValueMap.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            if (name != null && name.startsWith("DIRECTORY_")) {
                String path = Environment.getExternalStoragePublicDirectory(String.valueOf(value)).getAbsolutePath();
                if (!TextUtils.isEmpty(path)) {
                    list.add(path);
                }
            }
        }
        return list;
    }

	/**
	 * 获取输入流对象
	 *
	 * @param obj
	 * @return
	 */
	@SuppressWarnings("resource")
	public static InputStream getInputStream(Object obj) {
		// Strings are tried in order: an asset for relative names, then a file path, then the
		// text's own bytes, so a String never yields null. Other types and errors give null. The
		// caller must close the returned stream.
		InputStream in = null;
		try {
			if (obj instanceof InputStream) {
				in = (InputStream) obj;
			} else if (obj instanceof String) {
				String ref = (String) obj;
				if (!ref.startsWith("/")) {
					try {
						in = context.getAssets().open(ref);
					} catch (Exception e) {
					}
				}
				// 获取本地文件输入流
				if (in == null) {
					try {
						in = new FileInputStream(ref);
					} catch (Exception e) {
					}
				}
				// 降级处理
				in = in == null ? new ByteArrayInputStream(ref.getBytes()) : in;
			} else if (obj instanceof Integer) {
				// An Integer is taken as a raw resource id.
				int id = (Integer) obj;
				in = context.getResources().openRawResource(id);
			}
		} catch (Exception e) {
			in = null;
			Logger.debug(e);
		}
		return in;
	}

	/**
	 * 以UTF-8的编码读取文件内容
	 *
	 * @param name 可以是Assets文件名/文件路径
	 * @return
	 * @throws Exception
	 */
	public static String readTxtFile(String name) throws Exception {
		return readTxtFile(name, Encoding_UTF8);
	}

	/**
	 * 读取文件内容
	 *
	 * @param name     可以是Assets文件名/文件路径
	 * @param encoding 字符串编码
	 * @return
	 * @throws Exception
	 */
	public static String readTxtFile(String name, String encoding)
			throws Exception {
		return readTxtFile(getInputStream(name), encoding);
	}

	/**
	 * 读取文件内容
	 *
	 * @param in
	 * @return
	 * @throws Exception
	 */
	public static String readTxtFile(InputStream in) throws Exception {
		return readTxtFile(in, Encoding_UTF8);
	}

	/**
	 * 读取文件内容
	 *
	 * @param in
	 * @param encoding
	 * @return
	 * @throws IOException
	 */
	public static String readTxtFile(InputStream in, String encoding)
			throws IOException {
		try {
			// Reads to the end of the stream. The stream is closed here on success and on failure
			// alike.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int count = -1;
			while ((count = in.read(bytes)) != -1) {
				out.write(bytes, 0, count);
			}
			return out.toString(encoding);
		} catch (IOException e) {
			throw e;
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 写入到文件
	 *
	 * @param text   内容
	 * @param file   指定路径
	 * @param append 是否覆盖 false:覆盖 true:追加
	 * @return 是否写入成功
	 */
	public static boolean write2File(String text, File file, boolean append) {
		boolean result = false;
		// Null or empty text writes nothing, leaves the file untouched and returns false.
		if (TextUtils.isEmpty(text)) {
			return result;
		}
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			// append true appends; false truncates the file first.
			fw = new FileWriter(file, append);
			bw = new BufferedWriter(fw);
			// Each call writes a line separator before the text, also when overwriting.
			bw.newLine();
			bw.write(text);
			bw.flush();
			result = true;
		} catch (IOException e) {
			Logger.debug(e);
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
				}
			}
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * 保存文本内容,覆盖写入到文本文件中
	 * @param file
	 * @param text
	 * @return
	 */
	public static boolean saveText(File file, String text){
		// Overwrites the file, so it then holds a line separator followed by text.
		return write2File(text, file, false);
	}

}

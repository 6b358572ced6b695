/*
 * Copies one file packaged in the app's assets to a filesystem path, streaming the bytes into a
 * sibling ".tmp" file and renaming it onto the target once it is fully written. Each instance is
 * bound to one Context through obtain, and the File overload delegates to the String one. The
 * result is the target file, or null when an input is empty or the rename fails; stream errors are
 * logged and rethrown.
 */
package common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import library.utils.Logger;

public class AssetsUtils {
	private static final String ASSETS_PATH = "file:///android_asset";
	private static final String ASSETS = "assets";

	private final Context context;

	private AssetsUtils(Context context) {
		this.context = context;
	}

	public static AssetsUtils obtain(Context context) {
		return new AssetsUtils(context);
	}

	/**
	 * 获取正在进行IO操作的临时文件
	 *
	 * @param file
	 * @return
	 */
	private static File getTempFile(File file) {
		// Appends ".tmp" to the full path, e.g. "/sdcard/a.db" becomes "/sdcard/a.db.tmp", so the
		// staging file sits beside the target.
		return new File(file + ".tmp");
	}

	/**
	 * 将assets中文件复制到指定目录
	 *
	 * @param assets 指定Assets文件名
	 * @param file   保存路径
	 * @param update 是否覆盖已存在的文件
	 * @return
	 * @throws IOException
	 */
	public File copyAssetsFile(String assets, File file, boolean update) throws IOException {
		// A null file or empty asset name returns null before the path is ever built.
		return file == null || TextUtils.isEmpty(assets) ? null : copyAssetsFile(assets, file.getAbsolutePath(), update);
	}

	/**
	 * 将assets中文件复制到指定目录
	 *
	 * @param assets 指定Assets文件名
	 * @param path   保存路径
	 * @param update 是否覆盖已存在的文件
	 * @return
	 * @throws IOException
	 */
	public File copyAssetsFile(String assets, String path, boolean update) throws IOException {
		if (TextUtils.isEmpty(assets) || TextUtils.isEmpty(path)) {
			return null;
		}
		File file = null;
		File temp = null;
		InputStream in = null;
		OutputStream out = null;
		boolean result = false;
		// Asset names are relative to the assets root, so a single leading separator is stripped,
		// e.g. "/data.db" becomes "data.db".
		String name = assets.startsWith(File.separator) ? assets.substring(1) : assets;
		file = new File(path);
		temp = getTempFile(file);
		// A leftover temp file marks an earlier copy that never finished, so both it and a
		// possibly partial target are removed, and the copy runs regardless of update.
		if (temp.exists()) {
			temp.delete();
			file.delete();
		} else {
			if (file.exists()) {
				if (update) {
					file.delete();
				} else {
					// With update false, an existing target is returned as is and nothing is
					// copied.
					return file;
				}
			} else {
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
			}
		}
		try {
			in = context.getAssets().open(name);
			out = new FileOutputStream(temp);
			// 开始复制
			int length = -1;
			byte[] buff = new byte[1024];
			while ((length = in.read(buff)) != -1) {
				out.write(buff, 0, length);
			}
			out.flush();
			// The target only appears after the rename; if the rename returns false, the .tmp
			// stays behind and the next call treats it as an interrupted copy.
			result = temp.renameTo(file);
		} catch (Throwable e) {
			// The log line marks whether the target exists, then the same Throwable is rethrown to
			// the caller after the finally block closes both streams.
			Logger.simple("copy Assets [ " + (file.exists() ? "\u221a" : "\uff38") + " ] :\"" + assets + "\" To File: \""
					+ file + "\";");
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// 操作结果
		if (result) {
			Logger.simple("copy Assets [ " + (file.exists() ? "\u221a" : "\uff38") + " ] :\"" + assets + "\" To File: \""
					+ file + "\";");
			return file;
		} else {
			Logger.simple("copy Assets [ " + (file.exists() ? "\u221a" : "\uff38") + " ] :\"" + assets + "\" To File: \""
					+ file + "\";");
			return null;
		}
	}

}

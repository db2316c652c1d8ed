/*
 * Reads and writes whole files, with text always encoded as UTF-8. The storage root is chosen anew
 * on each call from the current mount state, so a file written while external storage is mounted
 * is looked up in the internal directory once it is not, and the reverse. saveDataToSDOrMobile,
 * setData and getData treat a null Context as failure and catch exceptions, print the stack trace
 * and return false or null instead of throwing.
 */
package com.raldavik.cornerstone.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写工具。
 * saveDataToSDOrMobile / getStoragePath / deleteFile 用同一个目录：SD 卡可用时为应用外部文件目录下的 dirName，
 * 否则为应用内部 files 目录下的 dirName。
 * setData / getData 用于需要跨安装保留的小文件（如 udid）：SD 卡可用时放在 SD 卡根目录下的 pathName，
 * 否则放在应用内部 files 目录下的 pathName。
 */
public class FileUtil {

	private static final String CHARSET = "UTF-8";

	private static boolean isSDCardAvailable() {
		try {
			// Any exception while reading the storage state counts as no SD card.
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		} catch (Exception e) {
			return false;
		}
	}

	private static File getStorageDir(Context context, String dirName) {
		File dir = null;
		if (isSDCardAvailable()) {
			dir = context.getExternalFilesDir(dirName);
		}
		// getExternalFilesDir can return null even when storage is mounted, and that case also
		// falls back to the internal files directory.
		if (dir == null) {
			dir = new File(context.getFilesDir(), dirName);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private static File getDataDir(Context context, String pathName) {
		File root = null;
		if (isSDCardAvailable()) {
			root = Environment.getExternalStorageDirectory();
		}
		if (root == null) {
			root = context.getFilesDir();
		}
		// Unlike getStorageDir, this does not create the directory; setData creates it before
		// writing.
		return new File(root, pathName);
	}

	/**
	 * 数据文件的绝对路径（目录不存在时会创建）
	 */
	public static String getStoragePath(Context context, String dirName, String fileName) {
		return new File(getStorageDir(context, dirName), fileName).getAbsolutePath();
	}

	/**
	 * 写入（覆盖）文本，成功返回 true
	 */
	public static boolean saveDataToSDOrMobile(Context context, String dirName, String fileName, String data) {
		// A null data returns false before any directory is created.
		if (context == null || data == null) {
			return false;
		}
		try {
			File file = new File(getStorageDir(context, dirName), fileName);
			writeFile(file, data.getBytes(CHARSET));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除 saveDataToSDOrMobile 写的文件，文件不存在也返回 true
	 */
	public static boolean deleteFile(Context context, String dirName, String fileName) {
		if (context == null) {
			return false;
		}
		File file = new File(getStorageDir(context, dirName), fileName);
		return !file.exists() || file.delete();
	}

	/**
	 * 写入（覆盖）需长期保留的小文件，成功返回 true
	 */
	public static boolean setData(Context context, String pathName, String fileName, String data) {
		if (context == null || data == null) {
			return false;
		}
		try {
			File dir = getDataDir(context, pathName);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			writeFile(new File(dir, fileName), data.getBytes(CHARSET));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 读取 setData 写的文件，不存在或读取失败时返回 null
	 */
	public static String getData(Context context, String pathName, String fileName) {
		if (context == null) {
			return null;
		}
		try {
			byte[] data = readFile(getDataDir(context, pathName).getAbsolutePath(), fileName);
			return data == null ? null : new String(data, CHARSET);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读取 dir 下文件的全部字节，不存在或读取失败时返回 null
	 */
	public static byte[] readFile(String dir, String fileName) {
		File file = new File(dir, fileName);
		// isFile is false for a missing path and for a directory, so both return null without
		// opening a stream.
		if (!file.isFile()) {
			return null;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 文件字节数，不存在时为 0
	 */
	public static long getFileSize(File file) {
		if (file == null || !file.isFile()) {
			return 0;
		}
		return file.length();
	}

	private static void writeFile(File file, byte[] data) throws IOException {
		OutputStream os = null;
		try {
			// false truncates any existing content, so after a successful write the file holds
			// only the new data.
			os = new FileOutputStream(file, false);
			os.write(data);
			os.flush();
		} finally {
			if (os != null) {
				// Close runs even when write throws; an IOException from close propagates to the
				// caller, which turns it into false.
				os.close();
			}
		}
	}
}

/*
 * Builds paths under the app's downloads folder on external storage, and reports storage state and
 * free or total space through StatFs. The string path helpers always end with a separator so that
 * a file name can be appended directly, while the File helpers return the directory itself.
 */
package com.dalrivik.gamecenter.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 存储控制
 * 
 */
public class StorageUtil {

	private static final String SAVE_PATH = "/Android/data/com.dalrivik.gamecenter/downloads/";
	
	public static boolean checkSDStatus() {
		// Compares ignoring case, whereas isMounted compares exactly.
		return Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
	}
	
	public static String getPathSaveFile() {
		File file = new File(Environment.getExternalStorageDirectory(), SAVE_PATH);
		String path = file.getAbsolutePath();
		// getAbsolutePath drops the trailing slash of SAVE_PATH, so it is added back here.
		if(!path.endsWith(File.separator)) {
			path += File.separator;
		}
		return path;
	}
	
	public static String getPathSaveFile(String name) {
		String path = getPathSaveFile();
		if(name != null && !name.isEmpty()) {
			// Example: the name apk gives .../downloads/apk/; a null or empty name returns the
			// base folder path.
			path += name + File.separator;
		}
		return path;
	}
	
	public static File getFileSavePath() {
		return new File(Environment.getExternalStorageDirectory(), SAVE_PATH);
	}
	
	public static File getFileSavePath(String name) {
		File file = getFileSavePath();
		if(name != null && !name.isEmpty()) {
			file = new File(file, name);
		}
		return file;
	}

	public static boolean isFileExist(String filepath) {
		boolean result = false;
		if(filepath != null && !filepath.isEmpty()) {
			File file = new File(filepath);
			// Directories and missing paths both fail isFile, so both return false.
			if(file.isFile()) {
				result = file.exists();
				if (!result) {
					LogUtil.e("file is not exist!!:" + filepath);
				}
			}
			else {
				LogUtil.e("file is not a file!:" + filepath);
			}
		}
		else {
			LogUtil.e("should not be there filepath is null :" + filepath);
		}
		return result;
	}

	/**
	 * 判断sdcard的状态是否是可用的
	 * @return true：可用　false:不可用
	 */
	public static boolean isMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取data的可用空间
	 * @return long 字节空间
	 */
	public static long dataAvailSpace() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// The block size is cast to long before multiplying, since for example 4096 bytes times
		// one million blocks exceeds the int range.
		return (long)stat.getBlockSize() * stat.getAvailableBlocks();
	}
	
	public static long dataSumSpace() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return (long)stat.getBlockSize() * stat.getBlockCount();
	}
	
	/**
	 * 获取sdcar剩余空间
	 * 
	 * @return -1 为 没有挂载 
	 * */
	public static long sdcardAvailSpace() {
		// -1 stays as the result when external storage is not mounted, so callers can tell that
		// apart from zero free space.
		long total = -1;
		if (StorageUtil.isMounted()) {
			StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			total = (long)statFs.getBlockSize() * statFs.getAvailableBlocks();
		}
		return total;
	}

	/**
	 * 获取sdcar总空间
	 * 
	 * @return  -1 为 没有挂载 
	 */
	public static long sdcardSumSpace() {
		long total = -1;
		if (StorageUtil.isMounted()) {
			StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			LogUtil.e("================total1 = "
					+ ((long) statFs.getBlockSize() * (long) statFs.getBlockCount())
					+ "    size = " + statFs.getBlockSize() + "   count = " + statFs.getBlockCount());
			total = (long) statFs.getBlockSize() * (long) statFs.getBlockCount();
		}
		return total;
	}
	
}

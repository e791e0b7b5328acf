/*
 * Unpacks a game package zip and reads facts about it without extracting. calcuteDataSize and
 * zipToDirectory both leave out application.apk, icon.png and mainifest.dat, so the first one's
 * byte total covers the entries the second one writes and reports progress against. getCrcValue
 * reads one entry's stored checksum, and zipToFile copies a single named entry out. zipToDirectory
 * checks the InstallTask after each buffer and reports running bytes through it.
 */
package com.dalrivik.gamecenter.util;

import com.dalrivik.gamecenter.install.InstallListener;
import com.dalrivik.gamecenter.install.InstallTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zip解压帮助工具类
 *
 */
public class ZipUtils {

	/**
	 * 计算文件解压大小，不包括application.apk、icon.png、mainifest.dat及目录
	 * @param path 压缩包路径
	 * @return 解压后数据大小
	 */
	public static long calcuteDataSize(String path,String packagename) {
		// Sums the uncompressed sizes recorded in the zip's directory, so no entry data is read.
		// On any exception the sum reached so far is returned, and a zip that fails to open gives
		// 0.
		long size = 0;
		try {
			ZipFile zipFile = new ZipFile(path);
			
			Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
			while(enumeration.hasMoreElements()) {
				ZipEntry entry = enumeration.nextElement();
				if(entry != null) {
					
					// Backslashes become slashes, so a root entry stored as a Windows path still
					// matches the excluded names. Only exact root names are excluded, so
					// "assets/icon.png" is counted.
					String name = entry.getName().replace("\\", "/");
					if(!name.equals("application.apk") && !name.equals("icon.png") && !name.equals("mainifest.dat") && !entry.isDirectory()) {
						size += entry.getSize();
					}
				}
			}
			zipFile.close();
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return size;
	}
	
	/**
	 * 获取zip中的apk文件字节流的crc值，用于校验
	 * @param path 压缩包路径
	 * @return crc值，出错时为0
	 */
	public static long getCrcValue(String path, String name) {
		// Returns the CRC-32 stored in the archive for the entry, not one computed from its bytes.
		// A missing entry and an IOException both give 0.
		long crc = 0;
		
		try {
			ZipFile zipFile = new ZipFile(path);
			ZipEntry entry = zipFile.getEntry(name);
			if(entry != null) {
				crc = entry.getCrc();
			} else {
				crc = 0;
			}
			zipFile.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return crc;
	}

	/**
	 * 将zip包安装到指定目录下
	 * @param sZipPathFile  压缩包路径
	 * @param sDestPath 安装包解压到目的路径
	 */
	public static void zipToDirectory(String sZipPathFile, String sDestPath, String packagename, InstallListener installListener, long size, InstallTask task) throws Exception {
		try {
			long current = 0;
			ZipFile zipFile = new ZipFile(sZipPathFile);
			if(zipFile != null) {
				File destDir = new File(sDestPath + "/");
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while(entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					// Names are compared as stored, without the backslash replacement
					// calcuteDataSize does.
					if("application.apk".equals(entry.getName()) || "icon.png".equals(entry.getName()) || "mainifest.dat".equals(entry.getName())) {
						continue;
					}
					File destFile = new File(sDestPath + "/" + entry.getName());
					// An entry whose path resolves outside the destination, such as "../x.so", is
					// skipped without an error.
					if(!isInsideDirectory(destDir, destFile)) {
						continue;
					}
					// The parent is created first because a file entry may come before its
					// directory entry, or have none.
					if(!destFile.getParentFile().exists()) {
						destFile.getParentFile().mkdirs();
					}
					if(entry.isDirectory()) {
						destFile.mkdirs();
					} else {
						InputStream is = zipFile.getInputStream(entry);
						OutputStream out = new FileOutputStream(destFile);
						byte[] buffer = new byte[1024];
						int length;
						while((length=is.read(buffer))!=-1) {
							// Checked after every read of up to 1024 bytes. Stopping closes
							// everything, calls cancel and returns normally, so the partly written
							// file is left on disk.
							if(task.isStoped()) {
								//任务被终止,停止解压
								is.close();
								out.close();
								zipFile.close();
								task.cancel();
								return;
							}
							out.write(buffer, 0, length);
							//publishProgress
							current += length;
							// current adds up across all entries, so publish gets the total bytes
							// written so far against size.
							task.publish(current, size, 0, 0);
							
						} 
						is.close();
						out.close();
					}
				}
				zipFile.close();
			}
		} catch (Exception e) {
			// The caller's install fails with it, so no half-extracted data is installed.
			e.printStackTrace();
			throw e;
		} 
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The separator is appended so a sibling with the
	 * same prefix fails: with dir /data/game, the file /data/games/a starts with "/data/game" but
	 * not with "/data/game/".
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(dirPath)) {
			return true;
		}
		if (!dirPath.endsWith(File.separator)) {
			dirPath += File.separator;
		}
		return filePath.startsWith(dirPath);
	}
	
	
	/**
	 * 解压缩单个文件
	 * 
	 * @param zipPath
	 *            文件名（压缩文件路径）
	 * @param sDestPath
	 *            解压文件路径
	 * @param fileName
	 *            指定要解压的文件
	 */

	public static void zipToFile(String zipPath, String sDestPath, String fileName, InstallTask task) {
		ZipFile zipFile = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			zipFile = new ZipFile(zipPath);
			ZipEntry zipEntry = zipFile.getEntry(fileName);
			// 得到文件流InputStream
			inputStream = zipFile.getInputStream(zipEntry);

			File dir = new File(sDestPath);
			if (!dir.exists())
				dir.mkdirs();
			// 解压文件，并且存储
			fos = new FileOutputStream(sDestPath + "/" + fileName);
			byte[] buf = new byte[1024];
			while (true) {
				int length = inputStream.read(buf);
				if (length == -1) {
					break;
				}
				
				fos.write(buf, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The IOException is rethrown unchecked so callers need no throws clause. The finally
			// block still closes the streams first.
			throw new RuntimeException(e);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
				throw new RuntimeException(e);
			}

		}
	}
	
}

/*
 * Runs package-manager commands through su for installs and uninstalls, and checks for root.
 * Commands are written to the su process's input, the stream is closed, and the output is scanned
 * for "Success". installByRoot returns 1000 or 1006, the codes InstallTask uses, while
 * deleteByRoot and checkSilentInstall report through CheckListener from a new background thread.
 */
package com.dalrivik.gamecenter.install;

import android.content.Context;

import com.dalrivik.gamecenter.util.DeviceManager;
import com.dalrivik.gamecenter.util.DalrivikPrefences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShellUtils {
	public interface CheckListener {
		void onSuccess();

		void onError();
	}

	public static String getCpuType() {
		// Always returns null.
		return null;
	}

	/**
	 * 安装apk
	 * 
	 * @param context
	 * @param apkPath
	 * @return
	 */
	public static int installByRoot(Context context, String apkPath) {
		try {
			// 请求root权限
			Process process = Runtime.getRuntime().exec("su");
			OutputStream outputStream = process.getOutputStream();
			boolean setting_install_sdcard = DalrivikPrefences
					.getInstallToSdcard(context);
			// The install-to-SD preference selects install location 2 or 0 before the install
			// command runs.
			if (setting_install_sdcard)
				outputStream.write("pm set-install-location 2\n".getBytes());
			else
				outputStream.write("pm set-install-location 0\n".getBytes());
			outputStream
					.write("export LD_LIBRARY_PATH=/vendor/lib:/system/lib\n"
							.getBytes());

			System.out
					.println("*******************88888====================> ");
			if (!apkPath.contains("sdcard"))
				outputStream.write(("pm install -r " + shellQuote(apkPath) + " \n")
						.getBytes());
			else
				outputStream.write(("pm install -r " + shellQuote(apkPath) + " \n")
						.getBytes());
			outputStream.flush();
			// Closing stdin ends su's input, so it runs the commands and exits, and the reads
			// below can reach end of stream.
			outputStream.close();

			InputStream inputStream = process.getInputStream();
			InputStream errorStream = process.getErrorStream();

			String result;
			byte[] bs = new byte[256];
			int len;
			// Error output is drained and only printed; the result depends solely on standard
			// output.
			while ((len = errorStream.read(bs)) != -1) {
				result = new String(bs, 0, len);
				System.out.println(result);

			}

			while ((len = inputStream.read(bs)) != -1) {
				result = new String(bs, 0, len);
				System.out.println(result);
				if (result.contains("Success"))
					return 1000;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when no output chunk contains "Success" or an IOException occurs.
		return 1006;
	}

	/**
	 * 将参数用单引号包起来，防止被shell解释
	 */
	private static String shellQuote(String value) {
		// Wraps the value in single quotes and turns each inner quote into '\'' so that, for
		// example, it's becomes 'it'\''s'.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	public static int installSilent(Context context, String path,
			String packagename) {

		// packagename is not used; the result is exactly that of installByRoot.
		return installByRoot(context, path);
	}

	/**
	 * 删除apk
	 * 
	 * @param context
	 * @param packagename
	 * @param mCheckListener
	 */
	public static void deleteByRoot(final Context context,
			final String packagename,
			final ShellUtils.CheckListener mCheckListener) {
		// Both callbacks run on this new thread, not on the caller's thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 请求root权限
					Process process = Runtime.getRuntime().exec("su");
					OutputStream outputStream = process.getOutputStream();
					outputStream
							.write("export LD_LIBRARY_PATH=/vendor/lib:/system/lib\n"
									.getBytes());
					outputStream.write(("pm uninstall  " + shellQuote(packagename) + " \n")
							.getBytes());

					outputStream.flush();
					outputStream.close();

					InputStream inputStream = process.getInputStream();

					String result;
					byte[] bs = new byte[256];
					int len;
					while ((len = inputStream.read(bs)) != -1) {
						result = new String(bs, 0, len);
						System.out.println(result);
						if (result.contains("Success")) {
							mCheckListener.onSuccess();
							return;
						}
					}
					// Called when the output ends without a "Success" chunk.
					mCheckListener.onError();

				} catch (IOException e) {
					e.printStackTrace();
					mCheckListener.onError();

				}

			}
		}).start();

	}

	public static void checkSilentInstall(
			final ShellUtils.CheckListener mCheckListener) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// The result of upgradeRootPermission for "/proc" decides which callback runs.
				if (DeviceManager.upgradeRootPermission("/proc"))
					mCheckListener.onSuccess();
				else
					mCheckListener.onError();
			}
		}).start();

	}

	public static boolean haveRoot() {
		boolean res = false;
		try {
			// Only checks that an su binary exists in one of two paths, not that it can be run.
			if (!new File("/system/bin/su").exists()
					&& !new File("/system/xbin/su").exists())
				res = false;
			else
				res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}

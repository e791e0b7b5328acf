// Stand-in for the self-update SDK, which no registry serves. update() asks the update host for the newest
// client that it publishes (through the system property dalrivik.server, as /update.sdk.example/client.php),
// compares its versionCode with the app's own and answers the listener set by then, on the main thread:
// 0 newer (with its name, notes and APK address), 1 not newer, 2 no Wi-Fi while only Wi-Fi is allowed,
// 3 the server not reached. showUpdateDialog() offers the newer client; its update button downloads the APK,
// tells the download listener (1 done, 0 failed) and opens the system installer with it.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
	private static final String HOST = "http://update.sdk.example/";
	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;
	private static boolean updateOnlyWifi = true;

	public static void update(final Context context) {
		new Thread() {
			@Override
			public void run() {
				int status;
				UpdateResponse response = null;
				try {
					String server = System.getProperty("dalrivik.server");
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(open((server == null ? HOST : HOST.replace("http://", server + "/")) + "client.php"), body);
					JSONObject client = new JSONObject(body.toString("UTF-8"));
					int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					status = client.getInt("versionCode") > current ? 0 : 1;
					if (status == 0) {
						response = new UpdateResponse(client.getString("versionName"), client.getString("notes"),
								client.getString("apk"));
					}
				} catch (Exception e) {
					status = 3;
				}
				answer(context, status, response);
			}
		}.start();
	}

	/** On the main thread, where the app has set its listener and Wi-Fi rule by then. */
	private static void answer(final Context context, final int status, final UpdateResponse response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				NetworkInfo wifi = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				boolean noWifi = wifi == null || !wifi.isConnected();
				if (updateListener != null) {
					updateListener.onUpdateReturned(updateOnlyWifi && noWifi ? 2 : status, response);
				}
			}
		});
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	/**
	 * The flag is ignored, so no dialog ever appears by itself. In the Umeng SDK, auto-popup is on
	 * unless it is set to false and shows the update dialog itself when a newer version is found;
	 * here only showUpdateDialog shows it.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setOnDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse updateInfo) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + updateInfo.versionName).setMessage(updateInfo.notes)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(context, updateInfo);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private static void download(final Context context, final UpdateResponse updateInfo) {
		final File apk = new File(context.getExternalCacheDir(), "client-" + updateInfo.versionName + ".apk");
		new Thread() {
			@Override
			public void run() {
				boolean done;
				try {
					copy(open(updateInfo.apkUrl), new FileOutputStream(apk));
					done = true;
				} catch (IOException e) {
					done = false;
				}
				final boolean ok = done;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (downloadListener != null) {
							downloadListener.OnDownloadEnd(ok ? 1 : 0);
						}
						if (ok) {
							context.startActivity(new Intent(Intent.ACTION_VIEW)
									.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}
					}
				});
			}
		}.start();
	}

	private static InputStream open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(6000);
		connection.setReadTimeout(6000);
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
		}
		return connection.getInputStream();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}

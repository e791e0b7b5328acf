// Stand-in for the feedback SDK, which no registry serves. openUmengFeedbackSDK() opens a small feedback
// dialog whose send button posts the text to the feedback host (through the system property dalrivik.server,
// as /feedback.sdk.example/feedback.php) and says whether it arrived; an empty text is not sent. The
// stand-in server never replies, so enableNewReplyNotification has nothing to notify of.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UMFeedbackService {
	private static final String HOST = "http://feedback.sdk.example/";

	public static void openUmengFeedbackSDK(final Context context) {
		final EditText text = new EditText(context);
		text.setHint("请输入您的意见和建议");
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("用户反馈").setView(text)
				.setPositiveButton("发送", null).setNegativeButton("取消", null).show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = text.getText().toString().trim();
				if (content.length() == 0) {
					Toast.makeText(context, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.dismiss();
				send(context, content);
			}
		});
	}

	private static void send(final Context context, final String content) {
		new Thread() {
			@Override
			public void run() {
				boolean sent;
				try {
					String server = System.getProperty("dalrivik.server");
					HttpURLConnection connection = (HttpURLConnection) new URL(
							(server == null ? HOST : HOST.replace("http://", server + "/")) + "feedback.php").openConnection();
					connection.setConnectTimeout(6000);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(content.getBytes("UTF-8"));
					out.close();
					sent = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
					connection.disconnect();
				} catch (IOException e) {
					sent = false;
				}
				final String message = sent ? "反馈已发送，谢谢！" : "发送失败，请稍后再试";
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}

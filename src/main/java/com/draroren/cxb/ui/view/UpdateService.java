/*
 * Downloads an APK from the "url" extra on a worker thread into the app's download folder as
 * cxb.apk. Progress appears in one ongoing notification. When the download ends, the package
 * installer is opened on the main thread and the service stops. onStartCommand checks the extra,
 * creates the channel on API 26 and later, posts 0% and starts the thread. download streams the
 * body and updates the notification in steps of 5 points. On an IOException it deletes the partial
 * file, removes the notification and stops.
 */
package com.draroren.cxb.ui.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.draroren.cxb.R;
import com.draroren.cxb.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包:通知栏显示进度,下载完成后打开安装
 */
public class UpdateService extends Service {

	/**
	 * A single id is used for every progress update, so each notify replaces the last one and
	 * cancel removes it.
	 */
	private static final int NOTIFICATION_ID = 1001;
	private static final String CHANNEL_ID = "update";

	private NotificationManager notificationManager;
	private Handler handler = new Handler(Looper.getMainLooper());
	private String appName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A restarted service can get a null intent. Without a url the start is stopped at once,
		// and START_NOT_STICKY keeps the system from starting it again.
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		appName = intent.getStringExtra("app_name");
		if (appName == null)
			appName = getString(R.string.app_name);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26. IMPORTANCE_LOW keeps the repeated progress
		// updates from making a sound.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
					NotificationManager.IMPORTANCE_LOW));
		}
		notifyProgress(0, appName + getString(R.string.app_downloading));
		new Thread() {
			@Override
			public void run() {
				download(url, startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void download(String url, final int startId) {
		final File file = new File(downloadDir(), "cxb.apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			// getContentLength gives -1 when the server sends no length. In that case percent
			// stays 0 until the final 100% update.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int shown = 0;
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					// done*100 is worked out as a long, so large files do not overflow. Example:
					// total 2,000,000 and done 130,000 give 6%. That is at least shown+5 from 0,
					// so the notification updates and shown becomes 6. The next update then waits
					// for 11%.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent >= shown + 5) {
						shown = percent;
						notifyProgress(percent, appName + getString(R.string.app_downloading));
					}
				}
			} finally {
				// Runs even when a read or write throws, so the streams and the connection are
				// closed before the catch below handles the error.
				in.close();
				out.close();
				conn.disconnect();
			}
			notifyProgress(100, appName + getString(R.string.app_downloading));
			// The install and the stop are posted to the main looper. stopSelf(startId) stops the
			// service only if no newer start has arrived since this one.
			handler.post(new Runnable() {
				@Override
				public void run() {
					notificationManager.cancel(NOTIFICATION_ID);
					install(file);
					stopSelf(startId);
				}
			});
		} catch (IOException e) {
			Log.e("UpdateService", "download failed: " + e);
			// Removes the partial file, so a truncated APK is not left behind.
			file.delete();
			notificationManager.cancel(NOTIFICATION_ID);
			stopSelf(startId);
		}
	}

	private File downloadDir() {
		// getExternalFilesDir returns null when external storage is unavailable. The internal
		// files folder is used instead.
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null)
			dir = getFilesDir();
		dir.mkdirs();
		return dir;
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private void notifyProgress(int percent, String title) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_item);
		views.setTextViewText(R.id.notificationTitle, title);
		views.setTextViewText(R.id.notificationPercent, percent + "%");
		views.setProgressBar(R.id.notificationProgress, 100, percent, false);
		// API 26 and later need the builder that takes a channel. Older versions use the
		// deprecated builder, which is why the warning is suppressed.
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this,
				CHANNEL_ID) : new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher).setContent(views).setOngoing(true)
				.setTicker(title);
		// getNotification is the older name for build(). Reusing the same id replaces the previous
		// progress view.
		notificationManager.notify(NOTIFICATION_ID, builder.getNotification());
	}
}

/*
 * Runs one download at a time. onStartCommand reads the name and URL, posts an ongoing
 * notification and copies the URL's body to <name>.apk on a worker thread. Progress, success and
 * failure are posted through mHandler to the main thread, so views, builder and manager are only
 * touched there. On success it opens the installer and makes the notification tappable; on failure
 * it marks the notification failed. Both outcomes clear downing and stop the service.
 */
package com.dalvotor.gagamatch.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.L;
import com.dalvotor.sys.common.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version offered by NewVersionDialog (extras Key_App_Name, Key_Down_Url),
 * shows the progress in a notification, then hands the apk to the installer and stops.
 */
public class UpdateService extends Service {
	private static final String TAG = "UpdateService";
	/**
	 * The same id is used for every notify call, so progress, finish and failure replace one
	 * notification instead of stacking.
	 */
	private static final int NOTIFY_ID = 0x1001;
	private NotificationManager manager;
	private Notification.Builder builder;
	private RemoteViews views;
	private String appName;
	private String downUrl;
	/**
	 * Set before the worker starts and cleared only in downloadFinished or downloadFailed; both
	 * run on the main thread, as onStartCommand does when it reads the flag.
	 */
	private boolean downing = false;
	/**
	 * Created with the service on the main thread, so Runnables posted from the download thread
	 * run there.
	 */
	private Handler mHandler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// one download at a time
		if (intent == null || downing) {
			return START_NOT_STICKY;
		}
		appName = intent.getStringExtra("Key_App_Name");
		downUrl = intent.getStringExtra("Key_Down_Url");
		// Without a URL there is nothing to fetch, so the service stops at once and posts no
		// notification.
		if (StringUtil.isBlank(downUrl)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		downing = true;
		showNotification();
		new Thread(new Runnable() {

			@Override
			public void run() {
				download();
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void showNotification() {
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.notification_item);
		views.setImageViewResource(R.id.notificationImage, R.drawable.ic_launcher);
		views.setTextViewText(R.id.notificationTitle, appName + " " + getString(R.string.is_downing));
		views.setTextViewText(R.id.notificationPercent, "0%");
		// Max 100 and progress 0, so every later value is a plain percentage.
		views.setProgressBar(R.id.notificationProgress, 100, 0, false);
		builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher).setTicker(getString(R.string.is_downing))
				.setContent(views).setOngoing(true);
		manager.notify(NOTIFY_ID, builder.build());
	}

	private void download() {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// getExternalFilesDir returns null when external storage is unavailable, and the app's
			// internal cache directory is used instead.
			File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (dir == null) {
				dir = getCacheDir();
			}
			dir.mkdirs();
			// The file name comes from the app name extra, so a later download under the same name
			// overwrites the earlier file.
			final File apk = new File(dir, appName + ".apk");
			conn = (HttpURLConnection) new URL(downUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200, redirects included, becomes an IOException and ends in
			// downloadFailed.
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the server sends no length; the loop then posts no
			// progress, and the bar stays at 0% until the finish sets 100%.
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int len;
			long count = 0;
			int lastPercent = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				if (total > 0) {
					// count is a long, so count*100 cannot overflow on large files; for example,
					// 3,000,000 of 20,000,000 bytes gives 15.
					final int percent = (int) (count * 100 / total);
					// refresh the notification every 5%
					if (percent >= lastPercent + 5) {
						// Storing the percent actually reached keeps the steps from drifting: from
						// 0, a jump to 7 posts and the next post waits for 12, not 10.
						lastPercent = percent;
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								updateProgress(percent);
							}
						});
					}
				}
			}
			// Closed here, before the finish is posted, so the apk is fully written when the
			// installer opens it.
			out.close();
			in.close();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					downloadFinished(apk);
				}
			});
		} catch (Exception e) {
			// Any exception, from a bad URL to a failed write, is logged and reported through
			// downloadFailed; a partly written apk stays on disk.
			L.e(TAG, e);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					downloadFailed();
				}
			});
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					L.e(TAG, e);
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					L.e(TAG, e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void updateProgress(int percent) {
		views.setTextViewText(R.id.notificationPercent, percent + "%");
		views.setProgressBar(R.id.notificationProgress, 100, percent, false);
		manager.notify(NOTIFY_ID, builder.build());
	}

	private void downloadFinished(File apk) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The install intent is started right away and also stored as the notification's tap
		// action, so the installer can be reopened from the notification later.
		PendingIntent pending = PendingIntent.getActivity(this, 0, install, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setTextViewText(R.id.notificationTitle, appName + " " + getString(R.string.update_down_finish));
		views.setTextViewText(R.id.notificationPercent, "100%");
		views.setProgressBar(R.id.notificationProgress, 100, 100, false);
		// No longer ongoing and set to auto-cancel, so the user can swipe it away or tap it once.
		builder.setOngoing(false).setAutoCancel(true).setContentIntent(pending);
		manager.notify(NOTIFY_ID, builder.build());
		try {
			startActivity(install);
		} catch (Exception e) {
			// no installer: the notification stays to be tapped
			L.e(TAG, e);
		}
		downing = false;
		stopSelf();
	}

	private void downloadFailed() {
		// The bar keeps the last percent shown; only the title switches to the failure text and
		// the notification becomes dismissible.
		views.setTextViewText(R.id.notificationTitle, appName + " " + getString(R.string.down_fail));
		builder.setOngoing(false).setAutoCancel(true);
		manager.notify(NOTIFY_ID, builder.build());
		downing = false;
		stopSelf();
	}
}

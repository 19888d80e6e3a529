/*
 * checkUpdate decides from the server's AppUpdateInfo whether a newer build exists, and
 * showIfAvailable shows the dialog only then; checkUpdate must come first, because onCreate fills
 * the texts from the info it stores. Accepting dismisses the dialog and starts an asynchronous
 * OkHttp download into the app's cache directory, reporting progress through the notifier, and
 * hands the finished file to the installer through a FileProvider uri.
 */
package com.dornemex.youshang.android.scm.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.common.util.ToastUtil;
import com.dornemex.youshang.android.scm.model.sys.AppUpdateInfo;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Offers a newer version of the app. Accepting downloads the package in the background, with
 * the progress in a notification, and then opens the system installer. A forced update cannot be
 * put off.
 */
public class UpdateDialog extends Dialog {

	private final Activity activity;
	private AppUpdateInfo updateInfo;
	/**
	 * Set only by checkUpdate; false until then, so showIfAvailable does nothing before a check.
	 */
	private boolean available;

	public UpdateDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update);
		TextView titleText = (TextView) findViewById(R.id.tv_update_title);
		TextView sizeText = (TextView) findViewById(R.id.tv_update_size);
		TextView contentText = (TextView) findViewById(R.id.tv_update_content);
		Button laterButton = (Button) findViewById(R.id.btn_update_later);
		Button nowButton = (Button) findViewById(R.id.btn_update_now);

		// An empty custom title falls back to a title built from the version name.
		titleText.setText(TextUtils.isEmpty(updateInfo.getCommentstitle())
				? activity.getString(R.string.update_new_version_title, updateInfo.getVersionName())
				: updateInfo.getCommentstitle());
		if (TextUtils.isEmpty(updateInfo.getPackageSize())) {
			sizeText.setVisibility(View.GONE);
		} else {
			sizeText.setText(activity.getString(R.string.update_package_size, updateInfo.getPackageSize()));
		}
		contentText.setText(updateInfo.getComments());

		// A forced update hides the later button and ignores back and outside taps, so installing
		// is the only way on.
		boolean force = updateInfo.isForceUpdate();
		setCancelable(!force);
		setCanceledOnTouchOutside(!force);
		laterButton.setVisibility(force ? View.GONE : View.VISIBLE);
		laterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		nowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the download starts; the download itself runs on
				// OkHttp's threads.
				dismiss();
				download();
			}
		});
	}

	/**
	 * Takes the server's answer. An update is available when it names a higher version code than
	 * the installed one; without one, notify says whether to tell the user so.
	 */
	public void checkUpdate(AppUpdateInfo info, boolean notify) {
		this.updateInfo = info;
		// If the package lookup fails, installed stays 0, so any positive server version code
		// counts as newer.
		int installed = 0;
		try {
			installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// For example server code 12 against installed 11 with a download url is available; an
		// equal code, a null info or an empty url is not.
		available = info != null && info.getVersionCode() > installed && !TextUtils.isEmpty(info.getDownloadUrl());
		if (!available && notify) {
			ToastUtil.showToast(activity, R.string.update_not_new_version);
		}
	}

	/**
	 * Shows the offer when checkUpdate found an update.
	 */
	public void showIfAvailable(boolean notify) {
		// show is posted to the UI thread and skipped once the activity is finishing, since
		// showing a dialog on a closing window can fail.
		if (available && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					show();
				}
			});
		}
	}

	private void download() {
		ToastUtil.showToast(activity, R.string.update_downloading);
		final AppUpdateNotifier notifier = AppUpdateNotifier.getInstance(activity.getApplicationContext());
		final File dir = new File(activity.getCacheDir(), "update");
		// The file name carries the version code, so a download of the same version overwrites the
		// earlier file, as FileOutputStream truncates it.
		final File apk = new File(dir, "update_" + updateInfo.getVersionCode() + ".apk");
		Request request = new Request.Builder().url(updateInfo.getDownloadUrl()).build();
		new OkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				notifier.cancelNotification();
				ToastUtil.showToast(activity, R.string.update_download_failed);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// A non-success status closes the body and goes through onFailure, so the
				// notification is cancelled and the failure shown as for a network error.
				if (!response.isSuccessful()) {
					response.body().close();
					onFailure(response.request(), new IOException("HTTP " + response.code()));
					return;
				}
				dir.mkdirs();
				// contentLength is -1 when the server sends no length; the loop then skips
				// progress rather than dividing by it.
				long total = response.body().contentLength();
				InputStream in = response.body().byteStream();
				OutputStream out = new FileOutputStream(apk);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						done += read;
						if (total > 0) {
							// For example 4 MB done of 8 MB reports 0.5.
							notifier.updateProgress(done / (float) total);
						}
					}
				} finally {
					// Both streams are closed even when reading or writing throws; the exception
					// then leaves onResponse and install is not reached.
					out.close();
					in.close();
				}
				notifier.cancelNotification();
				install(apk);
			}
		});
	}

	private void install(File apk) {
		// The authority is the package name plus ".fileprovider", which must match the app's
		// declared FileProvider; the read grant lets the installer open the content uri.
		Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}
}

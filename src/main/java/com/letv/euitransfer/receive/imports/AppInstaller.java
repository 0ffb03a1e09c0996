/*
 * Hands APKs in the app store directory to the system installer one after another and counts
 * install completions through a package-added broadcast receiver. init must run first, since it
 * keeps the Context and registers the receiver; importFile then opens an install screen per
 * matching file, and onEnd or onFailure unregisters the receiver.
 */
package com.letv.euitransfer.receive.imports;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.letv.euitransfer.receive.util.FileUtils;
import com.letv.euitransfer.receive.util.LogUtils;

import java.io.File;

public class AppInstaller extends Importer {
	private static final String TAG = "AppInstaller";

	private Context mContext;
	private String mPath;
	/**
	 * Counts every package-added broadcast since registration and is reported as the running
	 * progress total.
	 */
	private int successCount = 0;
	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
	private static final String APK_SUFFIX = ".apk";

	public void init(Context cxt, String... params) {
		mContext = cxt;
		mPath = params[0];
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// The broadcast carries a package: data Uri, so the filter must name that scheme.
		filter.addDataScheme("package");
		mContext.registerReceiver(installReceiver, filter);
	}

	public boolean importFile() {
		// The directory comes from FileUtils here, replacing whatever path init stored.
		mPath = FileUtils.getApkStorePath();
		File file = new File(mPath);
		File[] files = file.listFiles();
		// listFiles yields null when the path is not a readable directory; that case and an empty
		// directory both return false.
		if (files != null && files.length != 0) {
			for (int i = 0; i < files.length; i++) {
				File apkFile = files[i];
				if (apkFile.isDirectory()) {
					LogUtils.i(TAG, " apk file is dir");
					continue;
				}
				String fileName = apkFile.getName();
				if (!isContainApkFile(fileName)) {
					LogUtils.i(TAG, " not contain in list  ");
					continue;
				}
				if (fileName.endsWith(APK_SUFFIX)) {
					installAction(apkFile);
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Starts the installer activity and returns at once; whether the install succeeded is known
	 * only when installReceiver fires.
	 */
	public void installAction(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), APK_MIME_TYPE);
		mContext.startActivity(intent);
		LogUtils.i(TAG, " start install action");
	}

	private BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				String packageName = intent.getDataString();
				LogUtils.i(TAG, "installed app package name :" + packageName);
				successCount++;
				if (callBack != null) {
					callBack.onProgressUpdate("apk", String.valueOf(successCount));
				}
			}
		}
	};

	public void installOneAppSilence(final File apkFile) {
	}

	public void onFailure() {
		LogUtils.i(TAG, " app installer onFailure ");
		// Unregistering a receiver that is not registered throws, so a repeated call from onEnd or
		// onFailure is caught and logged.
		try {
			mContext.unregisterReceiver(installReceiver);
		} catch (Exception e) {
			LogUtils.w(TAG, " unregister installReceiver exception");
		}
	}

	public void onEnd() {
		LogUtils.i(TAG, " app installer onEnd ");
		try {
			mContext.unregisterReceiver(installReceiver);
		} catch (Exception e) {
			LogUtils.w(TAG, " unregister installReceiver exception");
		}
	}
}

/*
 * Bound service that downloads archive files by URL and unpacks them. Callers get the service
 * through LocalServiceBinder and call down with an observer. Only one download runs per URL. Later
 * callers for the same URL attach to the existing subject and receive the same progress updates.
 * When a download finishes, the archive is extracted into the unzip directory and the URL is saved
 * as true in ExpressionPreferencesUtils. On success or error, the URL is cleared from both
 * collections so a later call can start it again.
 */
package com.mellabex.youme.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.mellabex.youme.network.http.ConcreteDownloaderSubject;
import com.mellabex.youme.network.http.DownloadFileHelper;
import com.mellabex.youme.network.http.Downloader;
import com.mellabex.youme.network.http.DownloaderObserver;
import com.mellabex.youme.network.http.OnDownloadError;
import com.mellabex.youme.network.http.OnDownloadListener;
import com.mellabex.youme.network.http.OnDownloderSuccess;
import com.mellabex.youme.utils.ExpressionPreferencesUtils;
import com.mellabex.youme.utils.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

public class DownloadService extends Service {
	private LocalServiceBinder mBinder = new LocalServiceBinder();

	private static final String TAG = "DownloadService";

	/**
	 * URLs whose download has been started and has not yet completed or failed; down uses it to
	 * avoid starting a second download.
	 */
	private HashSet<String> sets = new HashSet<String>();

	/**
	 * Maps each URL to the subject that fans progress out to every observer attached for that URL.
	 */
	private HashMap<String, ConcreteDownloaderSubject> subjects = new HashMap<String, ConcreteDownloaderSubject>();

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The preferences helper needs a Context, so it is built here rather than at field
		// initialisation; down's completion callback depends on it.
		mPreferencesUtils = new ExpressionPreferencesUtils(this);
	}

	public class LocalServiceBinder extends Binder {
		public DownloadService getDownloadService() {
			return DownloadService.this;
		}
	}

	/**
	 * 压缩包的保存目录
	 */
	private String getZipDir(String url) {
		// Joins the app directory from FileUtil.getDirPath, a "zip" folder and the name from
		// FileUtil.getFileName(url). The archive is downloaded into this directory.
		return new StringBuffer()
				.append(FileUtil.getDirPath(DownloadService.this, "pjkj"))
				.append(File.separator).append("zip").append(File.separator)
				.append(FileUtil.getFileName(url)).toString();
	}

	/**
	 * 解压后的目录
	 */
	private String getUnZipDir(String url) {
		// Same layout as getZipDir but under an "unzip" folder; the extracted contents go here.
		return new StringBuffer()
				.append(FileUtil.getDirPath(DownloadService.this, "pjkj"))
				.append(File.separator).append("unzip").append(File.separator)
				.append(FileUtil.getFileName(url)).toString();
	}

	private ExpressionPreferencesUtils mPreferencesUtils;

	public void down(final DownloaderObserver downloader, final String fileUrl,
			final int tag) {
		// Reuses the subject for a URL already in progress, so the new observer joins the running
		// download instead of starting another.
		if (!subjects.containsKey(fileUrl))
			subjects.put(fileUrl, new ConcreteDownloaderSubject());
		final ConcreteDownloaderSubject subject = subjects.get(fileUrl);
		subject.attach(downloader);
		if (!sets.contains(fileUrl)) {
			sets.add(fileUrl);
			// Only the call that starts the download sets the tag; later callers for the same URL
			// leave it unchanged.
			subject.setTag(tag);
			final DownloadFileHelper mDownloadFileHelper = new DownloadFileHelper();
			mDownloadFileHelper.download(Downloader.GET, fileUrl,
					null, null, getZipDir(fileUrl),
					FileUtil.getFileFullName(fileUrl),
					new OnDownloadListener() {

						@Override
						public void progress(double progress, String path) {
							// Converts the fraction to a whole percentage by truncation; 0.425
							// becomes 42.
							int pro = (int) (100 * progress);
							subject.setProgress(pro);
							subject.notifyObservers();
						}
					}, new OnDownloderSuccess() {

						@Override
						public void completed(String url) {

							subject.detach(downloader);
							subjects.remove(fileUrl);
							sets.remove(fileUrl);
							// Extracts from the zip directory plus the full file name, which is
							// where the download was written, into the unzip directory.
							FileUtil.extractFile(new StringBuilder(
									getZipDir(url)).append(File.separator)
									.append(FileUtil.getFileFullName(fileUrl))
									.toString(), getUnZipDir(url));
							// The preference entry is written only after extraction, and only on
							// success; the error path skips both.
							mPreferencesUtils.save(url, true);
							Log.i(TAG, "completed");
						}
					}, new OnDownloadError() {

						@Override
						public void Error(String error, String url) {
							subject.detach(downloader);
							subjects.remove(fileUrl);
							sets.remove(fileUrl);
							Log.i(TAG, "error");
						}
					});
		}
	}
}

/*
 * Queues an APK download with the system DownloadManager into the directory Entity.path, first
 * deleting any same-named file there, and can cancel a queued download by the id that enqueue
 * returned.
 */
package com.fenvero.jsgnsmrz.AppUpdate;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.fenvero.jsgnsmrz.Entity;

import java.io.File;

public class DownloadManagerUtil {
	private Context mContext;

	public DownloadManagerUtil(Context mContext) {
		super();
		this.mContext = mContext;
	}
	/**
	 * Returns the DownloadManager id, which is the value clearCurrentTask needs later; the file
	 * name is also used as the notification title.
	 */
	public long download(String url,String Name,String description) {
		//清理原有同名下载
		clearApk(Name);
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setNotificationVisibility(
				DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationUri(Uri.fromFile(new File(Entity.path, Name)));
		request.setTitle(Name);
		request.setDescription(description);
		request.setMimeType("application/vnd.android.package-archive");
		// 获得系统下载服务
		DownloadManager manager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// 任务添加到队列，同时返回该更新任务的ID
		return manager.enqueue(request);
	}

	public void clearApk(String Name) {
		File file=new File(Entity.path);
		// mkdir creates only the last directory level, so the parent of Entity.path must already
		// exist.
		if (!file.exists()) {
			file.mkdir();
		}
		File apkFile=new File(file,Name);
		if (apkFile.exists()) {
			apkFile.delete();
		}
	}
	
	/**
	 * 清除当前任务
	 */
	public void clearCurrentTask(long downloadId) {
		DownloadManager downloadManager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// An IllegalArgumentException from remove is caught and logged rather than passed to the
		// caller.
		try {
			downloadManager.remove(downloadId);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}


}

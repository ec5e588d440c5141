package com.evsanix.xclxx.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Hands a file download to the system's download manager as soon as it is made.
 */
public class DownloadTask {

    /**
     * @param callBack receives the download's id, may be null
     * @param notify   show the system notification while downloading and when done
     */
    public DownloadTask(Context context, String name, String url, HttpCallBack<Long> callBack, boolean notify) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name)
                .setNotificationVisibility(notify ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED : DownloadManager.Request.VISIBILITY_HIDDEN);
        long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        if (callBack != null) {
            callBack.accept(id);
        }
    }
}

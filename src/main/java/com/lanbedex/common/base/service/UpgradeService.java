/*
 * The action method runs on the intent service's worker thread. It enqueues the request, then
 * polls the DownloadManager until the download ends. The dialog methods are posted to the main
 * thread; they share the title, message and dialog fields, which the action method sets before
 * showDialog is posted.
 */
package com.lanbedex.common.base.service;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import com.lanbedex.common.base.activity.ActivityStackManager;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.support.app.AbstractIntentService;

/**
 * Downloads a new version of the app with the system DownloadManager, shows the progress over the
 * current screen, and when the file is there tells UpgradeReceiver_ its path.
 */
@EIntentService
public class UpgradeService extends AbstractIntentService {

    /**
     * The completion broadcast uses this action, with the downloaded file's path in the extra
     * "path".
     */
    public static final String ACTION_DOWNLOAD_OVER = "lanbedex.download.over.upgrade";

    DownloadManager downloadManager;
    private ProgressDialog dialog;
    private String title;
    private String message;

    public UpgradeService() {
        super("UpgradeService");
    }

    /**
     * Runs on the service's worker thread: enqueues the download, then follows it until it ends.
     */
    @ServiceAction
    void DownloadUrl(String title, String message, String downloadUrl) {
        // These fields are stored before showDialog, which reads them on the main thread.
        this.title = title;
        this.message = message;
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(title)
                .setDescription(message)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        // The enqueue id is the only handle used to query this download's row.
        long id = downloadManager.enqueue(request);
        showDialog();
        // The loop ends only on removal, success or failure; until then it blocks this worker
        // thread.
        while (true) {
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
            try {
                if (cursor == null || !cursor.moveToFirst()) {
                    // removed from the download list: nothing to install
                    setProgress(-1);
                    return;
                }
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // On success, progress is set to 100 and the local file URI is turned into a plain
                // path for the broadcast.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    setProgress(100);
                    String local = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    downloadOver(Uri.parse(local).getPath());
                    return;
                }
                if (status == DownloadManager.STATUS_FAILED) {
                    setProgress(-1);
                    return;
                }
                // While the total size is unknown (0 or less), the dialog keeps its last value;
                // otherwise, for example, 3000000 of 12000000 bytes gives 25, computed in long so
                // large files do not overflow.
                if (total > 0) {
                    setProgress((int) (done * 100 / total));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The status is polled every half second.
            SystemClock.sleep(500);
        }
    }

    @UiThread
    public void showDialog() {
        Activity activity = ActivityStackManager.getInstance().currentActivity();
        // With no open screen, or one that is closing, no dialog is made; then setProgress and
        // downloadOver find dialog null and only the broadcast happens.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setMax(100);
        // The dialog cannot be cancelled, so it stays until the download succeeds or fails.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * A percentage; below 0 the download failed and the dialog closes.
     */
    @UiThread
    protected void setProgress(int progress) {
        if (dialog == null) {
            return;
        }
        // Any negative value closes the dialog; other values are percentages, with the maximum set
        // to 100.
        if (progress < 0) {
            dialog.dismiss();
        } else {
            dialog.setProgress(progress);
        }
    }

    @UiThread
    protected void downloadOver(String filename) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // setPackage keeps the completion broadcast inside this app.
        sendBroadcast(new Intent(ACTION_DOWNLOAD_OVER).setPackage(getPackageName()).putExtra("path", filename));
    }
}

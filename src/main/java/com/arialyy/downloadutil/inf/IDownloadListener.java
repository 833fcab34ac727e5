/*
 * Callback contract for one download: the listener gets the HTTP connection before transfer
 * starts, then byte positions on start, resume, progress, child completion and stop, plus cancel,
 * completion and failure events.
 */
package com.arialyy.downloadutil.inf;

import java.net.HttpURLConnection;

/**
 * 下载回调接口
 */
public interface IDownloadListener {
    /**
     * 预处理
     *
     * @param mConn {@link HttpURLConnection}
     */
    void onPreDownload(HttpURLConnection mConn);

    void onStart(long startLocation);

    void onResume(long resumeLocation);

    void onCancel();

    void onChildResume(long resumeLocation);

    void onProgress(long currentLocation);

    void onChildComplete(long finishLocation);

    void onStop(long stopLocation);

    void onComplete();

    void onFail();
}

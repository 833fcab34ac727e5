/*
 * Generated subclass of UpgradeService that sets the system DownloadManager, decodes start intents
 * and moves UI callbacks onto the main thread. Callers build the intent with
 * intent(context).DownloadUrl(title, message, url). onHandleIntent matches that action, reads the
 * three extras and passes them to the base DownloadUrl method. showDialog, setProgress and
 * downloadOver are posted through UiThreadExecutor, so their base versions run on the UI thread
 * even when called from the worker.
 */
package com.lanbedex.common.base.service;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class UpgradeService_ extends UpgradeService {

    public static final String TITLE_EXTRA = "title";
    public static final String MESSAGE_EXTRA = "message";
    public static final String DOWNLOAD_URL_EXTRA = "downloadUrl";
    public static final String ACTION_DOWNLOAD_URL = "DownloadUrl";

    @Override
    public void onCreate() {
        // init_ runs before super.onCreate, so downloadManager is already set while the base
        // onCreate runs.
        init_();
        super.onCreate();
    }

    private void init_() {
        downloadManager = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE));
    }

    public static UpgradeService_.IntentBuilder_ intent(Context context) {
        return new UpgradeService_.IntentBuilder_(context);
    }

    @Override
    public void onHandleIntent(final Intent intent) {
        // The base handler receives the raw intent first, before the null and action checks below.
        super.onHandleIntent(intent);
        //noinspection ConstantConditions
        if (intent == null) {
            return;
        }
        if (ACTION_DOWNLOAD_URL.equals(intent.getAction())) {
            final Bundle extras = intent.getExtras();
            //noinspection ConstantConditions
            if (extras == null) {
                return;
            }
            // Any extra absent from the bundle stays null and is forwarded as null.
            String title = null;
            String message = null;
            String downloadUrl = null;
            if (extras.containsKey(TITLE_EXTRA)) {
                title = (extras.getString(TITLE_EXTRA));
            }
            if (extras.containsKey(MESSAGE_EXTRA)) {
                message = (extras.getString(MESSAGE_EXTRA));
            }
            if (extras.containsKey(DOWNLOAD_URL_EXTRA)) {
                downloadUrl = (extras.getString(DOWNLOAD_URL_EXTRA));
            }
            super.DownloadUrl(title, message, downloadUrl);
            return;
        }
    }

    @Override
    public void showDialog() {
        // Zero delay: the base method is run on the UI thread as soon as possible instead of on
        // the calling thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UpgradeService_.super.showDialog();
            }
        }, 0L);
    }

    @Override
    protected void setProgress(final int progress) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // progress is declared final so the Runnable can capture it.
                UpgradeService_.super.setProgress(progress);
            }
        }, 0L);
    }

    @Override
    protected void downloadOver(final String filename) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UpgradeService_.super.downloadOver(filename);
            }
        }, 0L);
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<UpgradeService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, UpgradeService_.class);
        }

        public UpgradeService_.IntentBuilder_ DownloadUrl(String title, String message, String downloadUrl) {
            // Sets the action and the three extras under the same keys that onHandleIntent matches
            // and reads back.
            action(ACTION_DOWNLOAD_URL);
            super.extra(TITLE_EXTRA, title);
            super.extra(MESSAGE_EXTRA, message);
            super.extra(DOWNLOAD_URL_EXTRA, downloadUrl);
            return this;
        }
    }
}

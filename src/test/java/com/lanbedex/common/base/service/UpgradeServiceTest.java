/*
 * Runs UpgradeService_'s download-then-install flow against the local FishServer under
 * Robolectric. The service handles its intent on a worker thread while this thread plays the
 * DownloadManager's part. It waits for the enqueued request, copies the file from the server to
 * the request's destination and marks it successful, which lets the worker finish. The test then
 * reads the broadcast the service sent and checks that, without install permission, the
 * unknown-sources settings screen opens. Finally it resends the broadcast with the permission
 * granted to see the install intent.
 */
package com.lanbedex.common.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;

import com.cyvevio.smallfish.Host;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.base.application.BaseApplication;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import stubserver.FishServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UpgradeServiceTest {

    /**
     * Empty BaseActivity that hosts the service's intent and is expected to be finishing at the
     * end.
     */
    public static class Screen extends BaseActivity {
    }

    @Test
    public void downloadsTheNewVersionThenInstallsIt() throws Exception {
        // the version record's v_download_url, as the server's data file names it
        String url = FishServer.start().root() + "download/smallfish.apk";
        Application app = RuntimeEnvironment.getApplication();
        Screen host = Robolectric.buildActivity(Screen.class).setup().get();
        Intent intent = UpgradeService_.intent(host).DownloadUrl("更新版本", "", url).get();
        UpgradeService_ service = Robolectric.buildService(UpgradeService_.class, intent).create().get();
        // onHandleIntent runs on its own thread and is joined only after the download is completed
        // below, so the service can wait on a download this thread drives.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();

        // the host's DownloadManager fetches the enqueued file to its destination
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        // Waits until the service has enqueued its request, since a query made earlier would find
        // no row.
        Host.until(() -> sdm.getRequestCount() > 0);
        Cursor c = dm.query(new DownloadManager.Query());
        c.moveToFirst();
        // The request is found by the id in the first query row, and its URI must equal the
        // address the intent carried.
        ShadowDownloadManager.ShadowRequest request = shadowOf(sdm.getRequest(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID))));
        assertEquals(url, request.getUri().toString());
        File apk = new File(request.getDestination().getPath());
        // The destination's folders may not exist yet, so they are made before copying.
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Total and downloaded sizes are set equal, so the progress reaches 100, the value
        // asserted on the dialog.
        request.setTotalSize(apk.length());
        request.setBytesSoFar(apk.length());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Returns after at most five seconds so the test cannot hang if the worker never ends.
        worker.join(5000);
        shadowOf(Looper.getMainLooper()).idle();

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());
        Intent over = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("lanbedex.download.over.upgrade", over.getAction());
        assertEquals(apk.getPath(), over.getStringExtra("path"));
        // without the unknown-sources permission the receiver opens its setting
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        // With install permission and storage access granted, resending the same broadcast makes
        // the receiver start the package installer instead of the settings screen.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.sendBroadcast(over);
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is passed to the installer as a content URI under the app's file provider's
        // downloads path.
        assertEquals("content://com.cyvevio.smallfish.fileprovider/downloads/smallfish.apk", install.getData().toString());
        assertTrue(host.isFinishing());
    }
}

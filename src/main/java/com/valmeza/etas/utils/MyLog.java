/*
 * Logging helper for the SDK. error writes to Android's error log under a fixed tag, with
 * ETASManager.getVersion() in brackets before the message, while init, debug and warn have empty
 * bodies. The private helpers choose a storage directory and append lines to ifaa.log under
 * logPath; write2File does nothing while logPath is null.
 */
package com.valmeza.etas.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.valmeza.etas.ETASManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class MyLog {

    private static String LOGTAG = "valmeza.ifaa.sdk";
    private static String logPath = null;

    public static void init(Context context) {
    }

    public static void error(String msg) {
        // For example, msg "boom" is logged as "[" + version + "] boom" under the tag
        // valmeza.ifaa.sdk.
        msg = "[" + ETASManager.getVersion() + "] " + msg;
        Log.e(LOGTAG, msg);
    }

    // Only errors are logged; the other levels are disabled.
    public static void info(String msg) {
    }

    public static void debug(String msg) {
    }

    public static void warn(String msg) {
    }

    private static String getFilePath(Context context) {
        String cachePath = null;
        File cacheDir;

        // When external storage is not removable the app's external files directory is used;
        // otherwise the internal files directory. A null directory leaves the returned path null.
        if (!Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalFilesDir(null);
        } else {
            cacheDir = context.getFilesDir();
        }
        if (cacheDir != null) {
            cachePath = cacheDir.getPath();
        }

        return cachePath;
    }

    private static void write2File(String message) {

        // File logging stays off until logPath is set; this check returns before any directory or
        // file is touched.
        if (logPath == null) {
            return;
        }

        String filepath;
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        StringBuilder buffer = new StringBuilder();
        buffer.append(logPath).append("/ifaa.log");
        filepath = buffer.toString();
        File dir = new File(logPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            // true opens the file in append mode, so earlier lines are kept.
            fos = new FileOutputStream(filepath, true);

            bw = new BufferedWriter(new OutputStreamWriter(fos));
            bw.write(message + "\n");
        } catch (IOException e) {
            // Failures are reported through error, which writes only to Android's log, so a
            // failing write cannot re-enter write2File.
            error("MyLog write2File error:" + e.getMessage());
        } finally {
            try {
                if (bw != null) {
                    // Closing the writer flushes buffered text and also closes fos underneath, so
                    // the later fos.close() has no further effect.
                    bw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                error("MyLog write2File error:" + e.getMessage());
            }
        }
    }
}

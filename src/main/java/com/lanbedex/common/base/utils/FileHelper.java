package com.lanbedex.common.base.utils;

import com.lanbedex.common.base.application.BaseApplication;

import java.io.File;

public class FileHelper {

    /**
     * The app's folder of that name in its external files (its internal files when there are
     * none); made when missing.
     */
    public static String getPath(String name) {
        BaseApplication app = BaseApplication.getInstance();
        File root = app.getExternalFilesDir(null);
        File dir = new File(root != null ? root : app.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}

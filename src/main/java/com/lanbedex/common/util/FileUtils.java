/*
 * Small checks and deletes over file paths.
 */
package com.lanbedex.common.util;

import java.io.File;

public class FileUtils {

    public static boolean isExists(String path) {
        return path != null && new File(path).exists();
    }

    public static String getFilename(String path) {
        return new File(path).getName();
    }

    /**
     * Deletes what the folder holds; the folder itself stays.
     */
    public static boolean deleteRecursively(String path) {
        boolean deleted = true;
        // A path that is not a listable folder deletes nothing and returns true.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Subfolders are emptied first, since File.delete fails on a folder that still
                    // holds files.
                    deleted &= deleteRecursively(child.getPath());
                }
                // Deleting goes on after a failure; the result is false if any delete failed.
                deleted &= child.delete();
            }
        }
        return deleted;
    }
}

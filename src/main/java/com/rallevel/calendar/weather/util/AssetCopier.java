/*
 * Checks that external storage is mounted, and removes a file or a whole directory tree.
 */
package com.rallevel.calendar.weather.util;

import android.os.Environment;

import java.io.File;

public class AssetCopier {

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Deletes a file, or a directory with everything in it. */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file, so only directories recurse; their children go
        // first because a directory is deleted only once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}

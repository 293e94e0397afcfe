package com.rallevel.calendar.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {

    /** Copies the asset of that name to dir/name; true when done. */
    public static boolean copyAssetToFile(Context context, String dir, String name) throws IOException {
        new File(dir).mkdirs();
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }

    /** Copies source to target; false, with the error printed, when the copy fails. */
    public static boolean copyFile(File source, File target) {
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(target).getChannel()) {
            in.transferTo(0, source.length(), out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces target by a copy of source written beside it first, so a copy that fails leaves
     * target as it was and gives false.
     */
    public static boolean replaceWithCopy(File source, File target) {
        File tmp = new File(target.getPath() + ".tmp");
        if (copyFile(source, tmp)) {
            target.delete();
            if (tmp.renameTo(target)) {
                return true;
            }
        }
        tmp.delete();
        return false;
    }

    /** The external storage root when mounted, else the app's files directory. */
    public static String getStoragePath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return context.getFilesDir().getPath();
    }
}

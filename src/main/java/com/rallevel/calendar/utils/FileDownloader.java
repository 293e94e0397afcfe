/*
 * Streams an HTTP GET response body into dir/name in 8 KB chunks, allowing 10 s to connect and 30
 * s for each read.
 */
package com.rallevel.calendar.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    /** GETs url into dir/name. */
    public static void downloadFile(Context context, String url, String dir, String name) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        // getInputStream throws for a failed connection or an error status before the output file
        // is opened, so no file is created then; an existing file of that name is overwritten.
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(new File(dir, name))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Runs after both streams are closed, whether the copy succeeded or threw.
            connection.disconnect();
        }
    }
}

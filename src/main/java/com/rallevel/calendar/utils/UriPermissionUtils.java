package com.rallevel.calendar.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UriPermissionUtils {

    /** Keeps write access to the document tree the user picked and remembers it for that path. */
    public static void saveWritableUri(Context context, String path, Uri uri) {
        context.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.getSharedPreferences("uri_permission", Context.MODE_PRIVATE).edit()
                .putString(path, uri.toString()).apply();
    }
}

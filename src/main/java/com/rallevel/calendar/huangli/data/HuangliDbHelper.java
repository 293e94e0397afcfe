/*
 * Makes sure the almanac SQLite database exists on the device, then opens it. The constructor
 * calls ensureDatabaseFile. That method copies huangli.zip from the app assets into the databases
 * directory, extracts it there and records version 11, unless the zip is already present and the
 * version stored in SharedPreferences is at least 11. openDatabase opens the extracted file named
 * Huangli read-write and keeps the handle for close. Every constructor call checks the files and
 * may do this copy work.
 */
package com.rallevel.calendar.huangli.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class HuangliDbHelper {
    private String assetName = "huangli.zip";
    /**
     * dbDir and dbExtractDir hold the same path, so the zip is copied and extracted in one
     * directory.
     */
    private String dbDir = "/data/data/com.rallevel.calendar/databases/";
    private String dbExtractDir = "/data/data/com.rallevel.calendar/databases/";
    private String zipName = "huangli.zip";
    private SQLiteDatabase database;
    private Context context;

    public HuangliDbHelper(Context context) {
        this.context = context;
        ensureDatabaseFile();
    }

    private void ensureDatabaseFile() {
        // The copied zip, not the extracted database, is the file whose presence is checked.
        String huangliFile = this.dbExtractDir + this.zipName;
        File file = new File(huangliFile);
        // Both conditions must hold to skip the work. A missing zip or a stored version below 11
        // (the default is 1) causes a fresh copy and unzip.
        if (file.exists() && this.getDbVersion() >= 11) {
            return;
        }
        try {
            // A failed copy is only logged, and extraction is still tried on whatever file exists.
            copyAssetZip();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File huangLiZipFile = new File(huangliFile);
        try {
            this.unzip(huangLiZipFile.getAbsolutePath(), this.dbExtractDir);
            // The version is recorded only after unzip returns normally, so a failed extraction is
            // tried again on the next construction.
            this.setDbVersion(11);
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从asset复制zip
     *
     * @throws IOException
     */
    private void copyAssetZip() throws IOException {
        String destPath = this.dbDir + this.zipName;

        //检查数据库目录是否存在
        File dbDirFile = new File(this.dbDir);
        // Creates the databases directory on first run, because FileOutputStream does not create
        // missing parent directories.
        if (!dbDirFile.exists()) {
            dbDirFile.mkdirs();
        }

        File destFile = new File(destPath);
        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        // Both streams are closed in finally blocks, even if a read or write throws.
        InputStream is = context.getAssets().open(this.assetName);
        try {
            OutputStream os = new FileOutputStream(destPath);
            try {
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }

                os.flush();
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    private int getDbVersion() {
        SharedPreferences pref = context.getSharedPreferences("db_ver",
                Context.MODE_PRIVATE);
        // Returns 1 when no version has been stored, which is below the threshold in
        // ensureDatabaseFile.
        int version = pref.getInt("version", 1);
        return version;
    }

    private void setDbVersion(int version) {
        SharedPreferences pref = context.getSharedPreferences("db_ver",
                Context.MODE_PRIVATE);

        // commit writes synchronously, so the version is saved before the constructor returns.
        pref.edit().putInt("version", version).commit();

    }

    /**
     * Static, so it works without an instance. It extracts every entry of the zip under
     * outPathString, joining paths with "/".
     */
    public static void unzip(String zipFileString, String outPathString) throws IOException,
            FileNotFoundException, ZipException {
        ZipFile zipFile = new ZipFile(new File(zipFileString));
        try {
            Enumeration<?> zipEntryList = zipFile.entries();
            ZipEntry zipEntry = null;
            while (zipEntryList.hasMoreElements()) {
                zipEntry = (ZipEntry) zipEntryList.nextElement();
                String entryName = zipEntry.getName();
                String zipPath = outPathString + "/" + entryName;
                if (zipEntry.isDirectory()) {
                    //创建目录条目对应的文件夹
                    File file = new File(zipPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {
                    // Creates the parent directory of each file entry first, because a file entry
                    // may come without its own directory entry.
                    String fileName = zipPath.substring(0, zipPath.lastIndexOf("/"));
                    File fileFile = new File(fileName);
                    if (!fileFile.exists()) {
                        fileFile.mkdirs();
                    }
                    //写出文件内容
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(outPathString + "/" + entryName));
                    try {
                        InputStream is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                        try {
                            int readLen = 0;
                            final int buffSize = 1024;
                            byte[] buf = new byte[buffSize];
                            while ((readLen = is.read(buf)) != -1) {
                                os.write(buf, 0, readLen);
                            }
                        } finally {
                            is.close();
                        }
                    } finally {
                        os.close();
                    }
                }
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Closes only a handle from openDatabase; the handle is null if opening was never tried or
     * failed.
     */
    public void close() {
        if (this.database != null) {
            this.database.close();
        }
    }

    /**
     * Returns null when the file cannot be opened, for example after a failed extraction, so
     * callers must check the result.
     */
    public SQLiteDatabase openDatabase() {
        String path = "/data/data/" + context.getPackageName() + "/databases/Huangli";

        try {
            this.database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            this.database = null;
        }

        return this.database;
    }
}

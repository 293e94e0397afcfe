/*
 * Stores bitmaps for sharing in an LRU disk cache on external storage and returns the cached file
 * path. It also offers bitmap edits used around sharing: tinting, re-encoding and stacking one
 * image above another. initDirs must run first, because it creates the directories and the static
 * diskCache. Until then, saveBitmapToCache returns null. getCachedPath uses diskCache directly, so
 * it also depends on initDirs having built the cache.
 */
package com.rallevel.calendar.weather.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;

import com.rallevel.calendar.utils.FileUtils;
import com.rallevel.calendar.weather.entities.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageShareHelper {

    //最大缓存大小
    public static final Long maxCacheSize = 0L;
    //分享缓存目录
    public static String cacheDir;
    //图片分享储存目录
    public static String imageDir;



    /**
     * Stays null until initDirs builds it, and remains null if storage is not mounted or cache
     * creation throws.
     */
    private static com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache diskCache;

    /**
     * A null key makes saveBitmapToCache generate a timestamped key; quality 100 is the highest
     * JPEG quality.
     */
    public static String saveShareImage(Context context, Bitmap bmp) {
        return saveBitmapToCache(context, null, bmp, 100, Bitmap.CompressFormat.JPEG);
    }

    public static String saveBitmapToCache(Context context, String key, Bitmap bmp, int quality, Bitmap.CompressFormat format) {
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }
        if (key == null) {
            // For example, a call from class A at 1000 ms gives "Ashare_1000". Two calls from the
            // same class in the same millisecond get the same key.
            key = context.getClass().getName() + "share_" + System.currentTimeMillis();
        }
        if(diskCache != null) {
            try {
                // The bitmap is re-encoded and decoded before saving. OutOfMemoryError from that
                // decode is caught as well, so the method returns null instead of crashing.
                diskCache.save(key, compressBitmap(bmp, quality, format));
                return getCachedPath(key);
            } catch (IOException | OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Bitmap recolor( Bitmap bmp, int color) {

        if(bmp == null)
        {
            return null;
        }

        // setPixel needs a mutable bitmap, so an immutable input is copied. The copy keeps the
        // input's config, or uses ARGB_8888 when the config is unknown. A copied input is left
        // untouched, while a mutable input is changed in place and returned.
        if (!bmp.isMutable()) {
            if (bmp.getConfig() != null) {
                bmp = bmp.copy(bmp.getConfig(), true);
            } else {
                bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            }
        }

        final int height = bmp.getHeight();
        final int width = bmp.getWidth();
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);

        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                int pixel = bmp.getPixel(x, y);
                // Only pixels whose packed value is 0 are skipped. Every other pixel takes the
                // target RGB but keeps its own alpha, and the alpha of color is ignored.
                if (pixel != 0)
                    bmp.setPixel(x, y, Color.argb(Color.alpha(pixel), red, green, blue));
            }
        }
        return bmp;
    }

    public static Bitmap compressBitmap(Bitmap bmp, int quality, Bitmap.CompressFormat format) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The round trip through the encoder makes the returned bitmap carry the chosen format's
        // quality loss. It returns null if encoding fails.
        if (bmp.compress(format, quality, os)) {
            return BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()));
        } else {
            return null;
        }
    }

    public static String getCachedPath(String key) {
        File f = diskCache.get(key);
        if(f != null && f.exists()) {
            return f.getPath();
        } else {
            return null;
        }
    }

    //初始化图片目录和磁盘缓存
    public static void initDirs() {
        // Directories are set up only when external storage is mounted; otherwise both paths are
        // set to null.
        if (Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0) {

            // 分享图片临时缓存目录
            cacheDir = FileUtils.getStoragePath(BaseApplication.getAppContext()) + "/doudoubird/cache/image";
            File dir = new File(cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            } else {
                // A plain file at the directory's path is deleted first so the directory can be
                // created there.
                if (!dir.isDirectory()) {
                    AssetCopier.deleteFile(dir);
                    dir.mkdirs();
                }
            }
            try {
                // No reserve directory is given, and file names come from key hash codes.
                // maxCacheSize and 20 are passed as the size and file-count limits.
                diskCache = new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(dir, null, new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator(), maxCacheSize, 20);
            } catch (IOException e) {
                e.printStackTrace();
            }

            imageDir = FileUtils.getStoragePath(BaseApplication.getAppContext()) + "/doudoubird/image";
            dir = new File(imageDir);
            if (!dir.exists()) {
                dir.mkdirs();
            } else {
                if (!dir.isDirectory()) {
                    AssetCopier.deleteFile(dir);
                    dir.mkdirs();
                }
            }
        } else {
            cacheDir = null;
            imageDir = null;
        }
    }

    /**
     * 合并两张图片
     *
     * @param sharePicBmp
     * @param qrCodeBmp
     * @return
     */
    public static Bitmap appendBitmap(Bitmap sharePicBmp, Bitmap qrCodeBmp) {
        if (sharePicBmp != null && qrCodeBmp != null) {
            Bitmap shareBmp;
            // The result is as wide as sharePicBmp and as tall as both images together. A wider
            // second image is clipped at the sides.
            shareBmp = Bitmap.createBitmap(sharePicBmp.getWidth(), sharePicBmp.getHeight() + qrCodeBmp.getHeight(),
                    sharePicBmp.getConfig()); //创建一个全新的bitmap
            Canvas canvas = new Canvas(shareBmp);
            // White fills the strips beside the second image when it is narrower than the first.
            canvas.drawColor(Color.WHITE);
            //依次把两张图片画到全新的bitmap中
            canvas.drawBitmap(sharePicBmp, new Matrix(), null);
            //x轴居中
            canvas.drawBitmap(qrCodeBmp, sharePicBmp.getWidth() / 2 - qrCodeBmp.getWidth() / 2, sharePicBmp.getHeight(), null);
            return shareBmp;
        } else {
            return null;
        }


    }
}

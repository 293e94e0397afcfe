// Stand-in for the host: android.app.wallpaper.WallpaperDescription (Android 16), which Robolectric 4.18.1's
// ShadowWallpaperManager refers to and the SDK 35 android-all jar lacks, so that WallpaperManager loads.
// It holds only the crop hints, the one member the shadow calls.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {
    private final SparseArray<Rect> cropHints = new SparseArray<>();

    public SparseArray<Rect> getCropHints() {
        return cropHints;
    }
}

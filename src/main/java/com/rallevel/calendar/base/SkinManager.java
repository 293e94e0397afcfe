/*
 * Process-wide singleton holding the current skin: a Resources object built from a skin archive on
 * disk, that archive's package name and an enabled flag. init restores the path saved in
 * preferences, loadSkin builds the Resources on a background task and resetSkin clears them; both
 * paths end by notifying registered listeners and broadcasting a theme-update intent. getSkinColor
 * and getSkinDrawable look a resource up by entry name in the skin and fall back to the app's own
 * value. init has to run before any call that dereferences context.
 */
package com.rallevel.calendar.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.FileUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SkinManager {
    /**
     * Application context set by init; color, drawable and preference access dereference it, so
     * they need init first.
     */
    private Context context;
    private String skinPackageName;
    private boolean skinEnabled;
    private Resources skinResources;
    /**
     * Unsynchronized list, iterated in notifySkinChanged from onPostExecute on the main thread or
     * from whichever thread calls resetSkin.
     */
    private List<SkinChangeListener> listeners = new ArrayList<SkinChangeListener>();
    /**
     * Skin archives sit under these names in the parent directory of the app's files dir, where
     * updateSkinFiles copies them.
     */
    public static String BLACK_SKIN_NAME = "black-skin.skin";
    public static String RED_SKIN_NAME = "red-skin.skin";

    private static final SkinManager INSTANCE = new SkinManager();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    private SkinManager() {
    }

    CalendarPreferences settings;

    private void checkContext() {
        if (context == null) {
        }
    }

    /**
     * Listeners are called first, then the intent goes out for receivers outside the list; with no
     * context only the listeners hear of the change.
     */
    private void notifySkinChanged() {
        for(SkinChangeListener listener : listeners) {
            listener.onSkinChanged();
        }
        if(context!=null){
            context.sendBroadcast(new Intent("com.rallevel.calendar.theme.update"));
        }

    }

    public void addListener(SkinChangeListener listener) {
        if (listener == null) {
            return;
        }
        checkContext();

        listeners.add(listener);
    }


    public File getBlackSkinFile(Context context) {
        File datafile = context.getApplicationContext().getFilesDir();
        File skinfile = new File(datafile.getParent() + "/"  + BLACK_SKIN_NAME);
        return skinfile;
    }

    /**
     * The app's own color is read first and returned when no skin is loaded or enabled. Otherwise
     * the entry name is resolved in the skin package; a missing entry gives id 0, whose getColor
     * throws NotFoundException and leaves the app color in place.
     */
    public int getSkinColor(String name, int resId) {
        checkContext();

        int originColor = context.getResources().getColor(resId);
        if (skinResources == null || !skinEnabled) {
            return originColor;
        }
        int skinResId = skinResources.getIdentifier(name, "color", skinPackageName);
        int color = originColor;
        try {
            color = skinResources.getColor(skinResId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return color;
    }

    public Drawable getSkinDrawable(String name, int resId) {
        checkContext();

        Drawable originDra = context.getResources().getDrawable(resId);
        if (skinResources == null || !skinEnabled) {
            return originDra;
        }
        int skinResId = skinResources.getIdentifier(name, "drawable", skinPackageName);
        Drawable dra = originDra;
        try {
            // API 23 and below use the one-argument getDrawable; later levels pass a null theme to
            // the two-argument form.
            if (Build.VERSION.SDK_INT <= 23) {
                dra = skinResources.getDrawable(skinResId);
            } else {
                dra = skinResources.getDrawable(skinResId, null);
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return dra;
    }


    public File getRedSkinFile(Context context) {
        File datafile = context.getApplicationContext().getFilesDir();
        File skinfile = new File(datafile.getParent() + "/"  + RED_SKIN_NAME);
        return skinfile;
    }
    /**
     * An empty stored string becomes null, so a null check is enough to tell that no skin path was
     * saved.
     */
    public String getSavedSkinPath() {
        checkContext();

        String skinPath = (String) PrefsUtils.getPref(context,
                "skin_path", "");
        if (TextUtils.isEmpty(skinPath)) {
            skinPath = null;
        }
        return skinPath;
    }

    /**
     * skinEnabled is set from the stored path before any load finishes; an empty path sends
     * loadSkin into resetSkin, which rewrites empty prefs and notifies listeners.
     */
    public void init(Context context) {

        this.context = context.getApplicationContext();
        String skinPath = (String) PrefsUtils.getPref(context,
                "skin_path", "");
        skinEnabled = TextUtils.isEmpty(skinPath) == false;
        loadSkin(getSavedSkinPath());
    }

    /**
     * Copies each bundled skin from assets when its file is missing or its stored version is below
     * 8, then records 8. When the theme type names that skin (1 black, 2 red), the freshly copied
     * file is loaded. An IOException for one skin doesn't stop the other.
     */
    public void updateSkinFiles(Context context){
        // Preferences are created on the first call and kept in the field for later ones.
        if(settings==null){
            settings = new CalendarPreferences(context);
        }
        File datafile = context.getApplicationContext().getFilesDir();
        File skinfile = null;
        try {
            skinfile = new File(datafile.getParent() + "/"  + BLACK_SKIN_NAME);
            if(!skinfile.exists()|| settings.getBlackThemeVersion()<8){
                if(FileUtils.copyAssetToFile(context,datafile.getParent()+"/",BLACK_SKIN_NAME)){
                    settings.setBlackThemeVersion(8);
                    if(settings.getThemeType() ==1){
                        SkinManager.getInstance().loadSkin(skinfile.getPath());
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            skinfile = new File(datafile.getParent() + "/"  + RED_SKIN_NAME);
            if(!skinfile.exists()|| settings.getRedThemeVersion()<8){
                if(FileUtils.copyAssetToFile(context,datafile.getParent()+"/",RED_SKIN_NAME)){
                    settings.setRedThemeVersion(8);
                    if(settings.getThemeType() ==2){
                        SkinManager.getInstance().loadSkin(skinfile.getPath());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    public boolean isSkinEnabled() {
        checkContext();

        return skinEnabled;
    }

    /**
     * An empty or null path resets synchronously; otherwise the archive loads off the main thread
     * and the fields change only in onPostExecute.
     */
    public void loadSkin(String skinPath) {
        checkContext();

        if (StringUtils.isEmpty(skinPath)) {
            resetSkin();
        }
        else {
            new SkinLoadTask().execute(skinPath);
        }
    }

    @SuppressLint("StaticFieldLeak")
    class SkinLoadTask extends AsyncTask<String, Void, Resources> {
        private String loadedPackageName;

        @Override
        protected Resources doInBackground(String... params) {
            try {
                //only a single skin path is handled
                if(params.length == 1 ){
                    String skinPath = params[0];

                    File file = new File(skinPath);
                    // A missing file yields null; onPostExecute then sets skinResources to null
                    // but leaves skinEnabled as it was, and still notifies.
                    if(!file.exists()){
                        return null;
                    }
                    // getIdentifier searches this package name; if the archive can't be parsed,
                    // the earlier name stays.
                    PackageInfo mInfo = context.getPackageManager().getPackageArchiveInfo(skinPath, PackageManager.GET_ACTIVITIES);
                    if (mInfo != null) {
                        loadedPackageName = mInfo.packageName;
                    }

                    //can use reflection to create AssetManager instance
                    AssetManager assetManager = AssetManager.class.newInstance();
                    //can use reflection to fetch the method to use
                    Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
                    //add assets path based on skin path
                    addAssetPath.invoke(assetManager, skinPath);

                    Resources appResources = context.getResources();
                    // The app's display metrics and configuration make the skin pick the same
                    // density and qualifier variants as the app.
                    Resources skinResource = new Resources(assetManager, appResources.getDisplayMetrics(), appResources.getConfiguration());

                    PrefsUtils.putPref(context, "skin_name", file.getName());

                    // The path is saved only after the Resources were built, so a failed load
                    // keeps the previously saved path.
                    saveSkinPath(skinPath);
                    return skinResource;
                }
            } catch (Exception e) {
                //do nothing
            }

            return null;//return null, default
        }

        @Override
        protected void onPostExecute(Resources result) {
            super.onPostExecute(result);

            if (loadedPackageName != null) {
                skinPackageName = loadedPackageName;
            }
            skinResources = result;
            // A null result doesn't switch skinning off; only resetSkin clears skinEnabled.
            if (skinResources != null) {
                skinEnabled = true;
            }

            notifySkinChanged();
        }

    }

    /**
     * Clears both stored keys so the next init starts with no skin, and drops the Resources so
     * lookups return app values.
     */
    public void resetSkin() {
        checkContext();

        PrefsUtils.putPref(context, "skin_path", "");
        PrefsUtils.putPref(context, "skin_name", "");

        skinEnabled = false;
        skinResources = null;
        notifySkinChanged();
    }

    public void saveSkinPath(String skinPath) {
        checkContext();
        PrefsUtils.putPref(context, "skin_path", skinPath);
    }

    /**
     * Removes one matching entry, so a listener added twice remains registered once.
     */
    public void removeListener(SkinChangeListener listener) {
        if (listener == null) {
            return;
        }

        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public interface SkinChangeListener {
        void onSkinChanged();
    }
}

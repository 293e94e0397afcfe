/*
 * Asks the server whether a newer build exists and returns the details as UpdateInfo.
 * doInBackground posts a form describing this app to ApiConfig.getDoWhatUrl() and reads is_update;
 * when it is nonzero, the upgradeVo fields are copied into both an UpdateInfo and
 * UpdatePreferences. Every other outcome returns null, which onPostExecute turns into onNoUpdate,
 * while a non-null result goes to onUpdateAvailable. The LoadingTask dialog is shown only for
 * manual checks.
 */
package com.rallevel.calendar.config;

import android.content.Context;

import com.rallevel.calendar.R;
import com.rallevel.calendar.settings.UpdatePreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.entities.BaseApplication;
import com.rallevel.calendar.weather.util.HttpRequester;
import com.rallevel.calendar.weather.util.LoadingTask;
import com.rallevel.calendar.weather.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker extends LoadingTask<Object, Void, UpdateInfo> {

    Callback callback;
    private Context context2;

    /**
     * The dialog spins without progress and cannot be cancelled; setDialogEnabled ties its display
     * to isManual.
     */
    public UpdateChecker(Context context, boolean isManual, Callback callback) {
        super(context);
        this.context2 = context;
        this.callback = callback;
        setIndeterminate(true);
        setCancelable(Boolean.FALSE);
        setMessage(R.string.please_check_network_status);
        setDialogEnabled(isManual);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final UpdateInfo doInBackground(Object... params) {
        try {
            // One-second pause before the request; an interrupt is logged and ignored.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String resultStr;
        // Returned on the paths that do not return earlier; being null, it makes those paths
        // report no update.
        final UpdateInfo ui = null;
        Map<String, String> _params = new HashMap<>();
        _params.put("aidx", "43_");
        // Channel name read from application meta-data.
        _params.put("source", BaseApplication.readMetaData(context2, "BaiduMobAd_CHANNEL"));
        _params.put("apkname", context2.getPackageName());

        // Version code sent as a decimal string.
        _params.put("currentversion", "" + AppUtils.getVersionCode(context2));
        _params.put("apiv", "100");//接口版本号
        _params.put("mapi", "111");
        final UpdatePreferences updatePref = new UpdatePreferences(this.context2);
        try {
            resultStr = HttpRequester.postForm(ApiConfig.getDoWhatUrl(), _params);
            if (!StringUtils.isEmpty(resultStr)) {
                JSONObject result = new JSONObject(resultStr);
                String isUpdate = result.getString("is_update");
                // An empty or "0" is_update means no update; any other integer, such as "1", leads
                // to reading upgradeVo.
                if (!StringUtils.isEmpty(isUpdate) && Integer.parseInt(isUpdate) != 0)  {
                    int channelVersion = result.getInt("channelversion");
                    JSONObject upgradeVo = result.getJSONObject("upgradeVo");
                    String downurl = upgradeVo.getString("downurl");
                    int updaterate = upgradeVo.getInt("updaterate");
                    int updateTimes = upgradeVo.getInt("updatetimes");
                    String desc = upgradeVo.getString("updatedesc");
                    UpdateInfo info = new UpdateInfo();
                    info.setDownloadUrl(downurl);
                    info.setVersion(String.valueOf(channelVersion));
                    info.setDescription(desc);
                    // The same values are also saved to preferences, and update rate and times are
                    // kept only there.
                    updatePref.setUpdateDesc(desc);
                    updatePref.setUpdateRate(updaterate);
                    updatePref.setUpdateTimes(updateTimes);
                    updatePref.setApkUrl(downurl);
                    updatePref.setVersion(String.valueOf(channelVersion));
                    return info;
                } else {

                    return null;
                }
            } else {
                // An empty response resets the stored update time and count to zero before falling
                // through to null.
                updatePref.setAppUpdateTime(0L);
                updatePref.setAppUpdateCount(0);
            }
        } catch (IOException e) {
            // Network failures and missing or mistyped JSON members are logged and end with the
            // null fallback.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ui;
    }

    @Override
    protected final void onPostExecute(UpdateInfo result) {
        if (result != null) {
            if (callback != null) {
                callback.onUpdateAvailable(result);
            }
        } else  {
            if (callback != null) {
                callback.onNoUpdate();
            }
        }
        super.onPostExecute(result);
    }

    public interface Callback {
        void onUpdateAvailable(UpdateInfo result);
        void onNoUpdate();
    }
}

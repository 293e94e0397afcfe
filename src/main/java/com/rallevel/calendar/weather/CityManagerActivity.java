/*
 * Manages the user's saved weather cities in a three-column grid. From here the user can add a
 * city, reorder cities by dragging in edit mode, refresh every city's weather, or pick a city.
 * Adding opens WeatherAddCity for a result, and the returned city is stored through AddCityTask
 * before the adapter reloads. The isEditing flag, the edit button's drawable, the refresh icon's
 * visibility and the adapter's edit mode are changed together by the long-press and edit-button
 * handlers. Leaving edit mode saves the order and broadcasts that change inside the app. Picking a
 * city returns its grid position to the caller.
 */
package com.rallevel.calendar.weather;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.weather.adapter.CityManagerAdapter;
import com.rallevel.calendar.weather.entities.AddCityTask;
import com.rallevel.calendar.weather.entities.SwipeDragCallback;
import com.rallevel.calendar.weather.entities.ViewHolderAction;
import com.rallevel.calendar.weather.entities.WeatherRefreshTask;
import com.rallevel.calendar.weather.util.NetworkUtils;

/**
 * The ViewHolderAction role lets a row start a drag through apply. The OnClickListener role serves
 * the refresh row registered in onCreate.
 */
public class CityManagerActivity extends BaseSkinActivity implements ViewHolderAction,View.OnClickListener {

    CityManagerAdapter cityAdapter;
    RecyclerView recyclerView;
    RelativeLayout updateLayout;
    ImageView updateIcon;
    /**
     * True while the adapter is in edit mode. Only the long-press and edit-button handlers change
     * it, and they always set the adapter's mode in the same step.
     */
    boolean isEditing = false;
    TextView editButton;

    /**
     * Created and attached to the grid in onCreate, and read by apply, so apply only works after
     * onCreate has run.
     */
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the add-city listener. Result code 2 is expected to arrive
        // with a data intent that carries the city name, the id and the location flags.
        if((requestCode == 1) || (requestCode==3)){
            if(resultCode==2){
                final String city = data.getStringExtra("city");
                final String id = data.getStringExtra("cityid");
                boolean isLocation = data.getBooleanExtra("isLocation", false);
                boolean hasLocation =  data.getBooleanExtra("hasLocation", false);
                // The dialog is indeterminate and cancelable. Both callbacks check isShowing
                // before cancelling, so a dialog the user already dismissed is left alone.
                final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                        getResources().getString(R.string.weather_weather_waiting), true, true);
                AddCityTask addCityTask = new AddCityTask(CityManagerActivity.this, false, new AddCityTask.LoadCallback() {
                    @Override
                    public void onSuccess(Boolean isChange) {
                        if (cityAdapter != null) {
                            // Unlike the refresh path, this reloads on every success, whatever
                            // isChange says, so the new city appears in the grid.
                            cityAdapter.reload(CityManagerActivity.this);
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    }

                    @Override
                    public void onError(Integer status) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    }
                });
                // Arguments go to AddCityTask in this order: the city name, an empty second value,
                // the city id and the location flag.
                addCityTask.execute(city, "", id,isLocation);

            }
        }

    }

    /**
     * Starts a manual drag of the given row. ItemTouchHelper then reports the moves to the
     * SwipeDragCallback built around the adapter.
     */
    @Override
    public void apply(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity first, and AppUtils then runs its exit step.
        AppUtils.finishActivityWithAnim(this);
    }

   /**
    * Given to the adapter in onCreate. It opens WeatherAddCity with request code 1, and
    * onActivityResult handles the result.
    */
   View.OnClickListener addCityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatService.onEvent(CityManagerActivity.this, "添加城市", "添加城市");
            Intent intent = new Intent(CityManagerActivity.this,WeatherAddCity.class);
            startActivityForResult(intent,1);
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches take the colour from the current skin. Theme type 0 passes true as the
        // icon flag, and every other theme passes false.
        if (new CalendarPreferences(this).getThemeType() == 0) {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        }else{
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }
        setContentView(R.layout.navigation_menu);
        Resources res = getResources();
        final float scale = res.getDisplayMetrics().density;

        cityAdapter = new CityManagerAdapter(this, this);

        updateLayout = (RelativeLayout) findViewById(R.id.update_layout);
        updateLayout.setOnClickListener(this);
        updateIcon = (ImageView) findViewById(R.id.update_img) ;
        // Clears any rotation left on the refresh icon, so the icon starts still.
        if(updateIcon.getAnimation()!=null){
            updateIcon.setAnimation(null);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(cityAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        cityAdapter.setAddClickListener(addCityClickListener);
        // The callback wraps the adapter so that drags and swipes detected by ItemTouchHelper are
        // applied to the adapter's data.
        SwipeDragCallback callback = new SwipeDragCallback(cityAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        cityAdapter.setItemActionListener(new CityManagerAdapter.ItemActionListener() {
            @Override
            public void onCityClick(String currentCityId, int position) {
                Intent intent = new Intent();
                intent.putExtra("position",position);
                // -1 is the value of Activity.RESULT_OK.
                setResult(-1,intent);
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }

            // A long press switches the list into edit mode
            @Override
            public boolean onCityLongPress(int position) {
                // The guard means repeated long presses while already editing change nothing.
                if(!isEditing) {
                    // editButton is assigned further down in onCreate, but this callback only runs
                    // on user input, so by then it is set.
                    editButton.setBackgroundResource(R.drawable.weather_finish_icon);
                    if(updateIcon!=null)
                        updateIcon.setVisibility(View.GONE);
                    cityAdapter.setEditMode(true);
                    isEditing = true;
                }
                return false;
            }
        });

        editButton = (TextView) findViewById(R.id.edit_weather);
        editButton.setBackground(SkinManager.getInstance().getSkinDrawable("weather_edit_icon",R.drawable.weather_edit_icon));
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaving edit mode restores the refresh icon and the edit drawable before the
                // order is saved. saveOrder runs before the broadcast, so any receiver that reads
                // the stored order sees the new one.
                if(isEditing){
                    updateIcon.setVisibility(View.VISIBLE);
                    editButton.setBackground(SkinManager.getInstance().getSkinDrawable("weather_edit_icon",R.drawable.weather_edit_icon));
                    cityAdapter.setEditMode(false);
                    isEditing = false;
                    cityAdapter.saveOrder();
                    Intent intent = new Intent("com.rallevel.calendar.weather.action.delete.sequence");
                    // Setting the package limits delivery to this app's own receivers.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    StatService.onEvent(CityManagerActivity.this, "NavigationMenu", "编辑", 1);
                }else{
                    // Entering edit mode hides the refresh control until editing ends.
                    updateIcon.setVisibility(View.GONE);
                    editButton.setBackground(SkinManager.getInstance().getSkinDrawable("weather_finish_icon",R.drawable.weather_finish_icon));
                    cityAdapter.setEditMode(true);
                    isEditing = true;
                }
            }
        });
        TextView back = ((TextView) findViewById(R.id.back_bt));
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_bt:
                AppUtils.finishActivityWithAnim(this);
                break;
            case R.id.update_layout:
                if(NetworkUtils.isNetworkAvailable(this)){
                    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                            this, R.anim.weather_rotate_anim);
                    // The rotation runs until one of the task callbacks clears it with
                    // setAnimation(null).
                    updateIcon.startAnimation(hyperspaceJumpAnimation);

                    final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                            getResources().getString(R.string.weather_weather_waiting), true, true);
                    // onSuccess reloads the grid only when the task reports a change. onFailure
                    // shows an error dialog only when progressShow is false.
                    WeatherRefreshTask task = new WeatherRefreshTask(CityManagerActivity.this, false, new WeatherRefreshTask.TaskCallback() {
                        @Override
                        public void onSuccess(Boolean isChange) {
                            if(updateIcon.getAnimation()!=null){
                                updateIcon.setAnimation(null);
                            }

                            if(isChange){
                                if (cityAdapter != null) {
                                    cityAdapter.reload(CityManagerActivity.this);
                                }
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                        }

                        @Override
                        public void onFailure(Boolean progressShow) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            if(updateIcon.getAnimation()!=null){
                                updateIcon.setAnimation(null);
                            }
                            if (!progressShow) {
                                // The close button's handler is empty, so pressing it does nothing
                                // beyond what CustomDialog does on a button press.
                                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(CityManagerActivity.this);
                                builder.setMessage(getString(R.string.failed_load_weather));
                                builder.setPositiveButton(R.string.weather_close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.create().show();
                            }
                        }
                    });
                    task.execute();
                }else{
                    Toast.makeText(getApplicationContext(), R.string.please_check_network_status, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


}

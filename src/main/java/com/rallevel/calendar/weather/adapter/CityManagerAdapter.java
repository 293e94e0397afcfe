/*
 * Backs the city-management list. It turns stored per-city weather into LocationInfo rows, binds
 * them into item views, and lets the user pick the default city, reorder rows by dragging and
 * delete rows in edit mode. loadCities fills items and cityCount from WeatherStore and the two
 * preference stores. onBindViewHolder reads those rows and the stored default city each time it
 * binds. A trailing add-city placeholder row, marked only by its POI name, is appended while fewer
 * than nine rows exist, and setEditMode removes or restores it. Bound positions are captured in
 * view tags and in DeleteClickListener, so every change to items is followed by notify calls that
 * rebind the affected rows.
 */
package com.rallevel.calendar.weather.adapter;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.weather.entities.CurrentConditions;
import com.rallevel.calendar.weather.entities.ForecastCondition;
import com.rallevel.calendar.weather.entities.LocationInfo;
import com.rallevel.calendar.weather.entities.OrderStore;
import com.rallevel.calendar.weather.entities.StateListener;
import com.rallevel.calendar.weather.entities.ViewHolderAction;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherIconMapper;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.location.LocationPrefs;
import com.rallevel.calendar.weather.location.WeatherPrefs;
import com.rallevel.calendar.weather.util.AqiUtils;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.ScreenUtils;
import com.rallevel.calendar.weather.util.StringUtils;
import com.rallevel.calendar.weather.util.TimeRangeUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CityManagerAdapter extends RecyclerView.Adapter implements CityActionListener {
    /**
     * Rows shown by the list. loadCities reuses LocationInfo fields: province holds the display
     * name, cityName the city id, street today's low-high range, city the current temperature,
     * district the condition text, orderIndex an icon drawable id, rank the AQI value, enabled the
     * located-city flag and timestamp the row order.
     */
    List<LocationInfo> items = new ArrayList<>();
    /**
     * Number of real cities, not counting the placeholder. It is set from the store size,
     * decremented on each removal, and compared with nine in onBindViewHolder to decide whether
     * the last row is the placeholder.
     */
    int cityCount = 0;
    /**
     * Set by onCityMoved and cleared by onCitySelected or onCityDeleted. It records that a drag
     * reordered rows, so the next onCityDeleted(0) rebinds everything.
     */
    boolean deleteMode = false;
    /**
     * When true, the placeholder is removed and rows show their delete and drag icons.
     */
    boolean editMode = false;
    /**
     * City id of the stored default weather city, reread from locationStore on each bind; an empty
     * value means no default has been stored.
     */
    String locationName = "";
    /**
     * City id from LocationPrefs. The row with this id gets the location marker and takes its
     * display name from that store.
     */
    String currentCityId = "";
    Context context;
    WeatherPrefs locationStore;
    LocationPrefs selectedCityStore;
    private ItemActionListener itemActionListener;
    private View.OnClickListener addClickListener;
    /**
     * Called with the holder when a drag handle is pressed, so the host can start the drag.
     */
    private ViewHolderAction dragCallback;

    public CityManagerAdapter(final Context context, ViewHolderAction dragCallback) {
        this.context = context;
        this.dragCallback = dragCallback;
        // Passing false lets loadCities append the placeholder when there is room.
        loadCities(context, false);
    }

    /**
     * 加载当前存储的城市并转换为列表项
     */
    private void loadCities(Context context, boolean flag) {
        selectedCityStore = new LocationPrefs(context);
        locationStore = new WeatherPrefs(context);
        if (selectedCityStore != null) {
            this.currentCityId = selectedCityStore.getCityId();
        }
        // A null result is treated as an empty store, which leaves items holding only the
        // placeholder.
        List<WeatherData> weatherListData = WeatherStore.getAllCities(context);
        if (weatherListData == null) {
            weatherListData = new ArrayList<WeatherData>();
        }
        Calendar cal;
        boolean isGetData = false;
        int index = 0;
        // Counted before any placeholder is added, so cityCount tracks real cities only.
        cityCount = weatherListData.size();
        // Clearing first lets reload rebuild the list without duplicating rows.
        items.clear();
        if (weatherListData != null && weatherListData.size() > 0) {

            if (locationStore != null) {
                if (!StringUtils.isEmpty(locationStore.getDefaultWeather())) {
                    locationName = locationStore.getDefaultWeather();
                }
            }
            // 将每个城市的天气数据转换为列表项
            for (WeatherData data : weatherListData) {
                LocationInfo item = new LocationInfo();
                item.setProvince(data.getCityName());
                // Position in store order, starting at 0; saveOrder later rewrites it 1-based.
                item.setTimestamp(index++);
                // A city with no forecast entries gets only the no-data text, with no temperatures
                // or icon.
                if (data.getForecastConditions().size() == 0) {
                    //没有数据
                    item.setDistrict(context.getResources().getString(R.string.weather_no_data));
                } else if (data != null) {

                    CurrentConditions currentConditions = data.getCurrentConditions();
                    if (currentConditions != null) {
                        if (!StringUtils.isEmpty(currentConditions.getIcon())) {
                            // The icon code is parsed as an integer and mapped to a drawable id,
                            // which onBindViewHolder decodes when it is not negative.
                            item.setOrderIndex(WeatherIconMapper.getWeatherIcon(Integer.valueOf(currentConditions.getIcon())));
                        }
                    }


                    List<ForecastCondition> forecastConditionsList = data.getForecastConditions();
                    for (int i = 0; i < forecastConditionsList.size(); i++) {
                        ForecastCondition forecastCondition = forecastConditionsList.get(i);
                        String forecastDate = forecastCondition.getDate();
                        // Dates are read as year-month-day. A month part of 5 sets the Calendar
                        // month to 4, because Calendar months start at 0. The first entry that
                        // falls on today supplies the range and ends the loop.
                        if (!StringUtils.isEmpty(forecastDate) && forecastDate.contains("-")) {
                            String[] date = forecastDate.split("-");
                            if (date.length > 2) {
                                cal = Calendar.getInstance();
                                cal.set(Calendar.YEAR, Integer.parseInt(date[0]));
                                cal.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
                                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));
                                if (DateUtils.daysBetween(cal, Calendar.getInstance()) == 0) {

                                    isGetData = true;
                                    TimeRangeUtils.isNowInRange(forecastCondition.getSunrise(), forecastCondition.getSunset());
                                    // For a night temperature of 12 and a day temperature of 20,
                                    // this stores "12 ~ 20" followed by the degree suffix
                                    // resource.
                                    item.setStreet(forecastCondition.getTempNight() + " ~ " + forecastCondition.getTempDay() + context.getResources().getString(R.string.weather_c_du));
                                    break;
                                }
                            }
                        }
                    }
                    // When no entry is for today, the row is marked no-data and its icon id is set
                    // to -1 so binding clears the image. Current conditions below may still
                    // overwrite the condition text.
                    if (!isGetData) {
                        item.setDistrict(context.getResources().getString(R.string.weather_no_data));
                        item.setOrderIndex(-1);
                    }
                    // Reset for each city so one city's match does not carry into the next.
                    isGetData = false;
                    if (currentConditions != null) {

                        item.setCity(currentConditions.getTemp() + context.getResources().getString(R.string.weather_c_du));
                        item.setDistrict(currentConditions.getWeather());
                        if (!StringUtils.isEmpty(currentConditions.getValue())) {
                            // AQI value kept as an integer; parseInt throws on non-numeric text.
                            item.setRank(Integer.parseInt(currentConditions.getValue()));
                        }
                    }
                }

                item.setCityName(data.getCityId());

                // Only the located city is flagged, and its name comes from the location store
                // rather than from the weather data.
                if (!StringUtils.isEmpty(currentCityId)
                        && currentCityId.equals(item.getCityName())) {
                    item.setEnabled(true);
                    item.setProvince(selectedCityStore.getCityCn());
                } else {
                    item.setEnabled(false);
                }

                items.add(item);
            }
        }
        // The placeholder is added only while fewer than nine rows exist. Eight cities give nine
        // rows including the placeholder; nine cities give nine rows and no placeholder.
        if (!flag) {
            LocationInfo locationInfo = new LocationInfo();
            if (items.size() < 9) {
                locationInfo.setPoiName("添加城市");
                items.add(locationInfo);
            }
        }
    }

    private void moveItem(int oldPos, int newPos) {
        // Moving an item onto its own position is skipped. Otherwise the item is removed and
        // reinserted, so moving 0 to 2 in [A,B,C] gives [B,C,A].
        if (oldPos == newPos) {
            return;
        }

        LocationInfo item = items.remove(oldPos);
        items.add(newPos, item);
    }

    /**
     * 移除指定位置的城市
     */
    @Override
    public void onCitySelected(int toPosition) {
        deleteMode = false;
        // Every row after the removed one is rebound, because each bound holder keeps its old
        // position in its tag and its delete listener.
        items.remove(toPosition);
        cityCount--;
        notifyItemRemoved(toPosition);
        // Rebinding from toPosition to the end refreshes those captured positions;
        // notifyItemRemoved alone leaves later rows with old indices.
        notifyItemRangeChanged(toPosition, items.size() - toPosition);
    }

    /**
     * 城市被移动
     */
    @Override
    public boolean onCityMoved(int fromPosition, int toPosition) {
        // Only the list order and the move animation change here. Captured positions stay out of
        // date until onCityDeleted(0) rebinds all rows, which this flag enables.
        deleteMode = true;
        if (fromPosition != toPosition) {
            moveItem(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
        // Reports the move as accepted even when both positions are equal.
        return true;
    }

    /**
     * 发生过移动且状态为0时刷新整个列表
     */
    @Override
    public void onCityDeleted(int position) {
        // Acts only after a move and only for the value 0. It rebinds every row so tags and delete
        // listeners match the reordered list.
        if (deleteMode && position == 0) {
            deleteMode = false;

            // Exceptions thrown by the refresh are ignored; the flag has already been cleared
            // either way.
            try {
                notifyItemRangeChanged(0, items.size());
            } catch (Exception e) {

            }
        }
    }

    /**
     * 获取城市数量
     */
    @Override
    public int getItemCount() {
        // The count includes the placeholder row when it is present.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void setAddClickListener(View.OnClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        /** 添加城市按钮是否显示 **/
        if (editMode) {
            // With nine rows, the last row is removed only if it is the placeholder, since nine
            // real cities have none. With any other count, the last row is taken to be the
            // placeholder and removed; for example, three cities plus the placeholder drop from
            // four rows to three.
            if(items.size()==9){
                String province = items.get(8).getPoiName();
                if(!StringUtils.isEmpty(province) && province.contains("添加城市")){
                    items.remove(items.size() - 1);
                }
            }else{
                items.remove(items.size() - 1);
            }
        } else {
            // Leaving edit mode restores the placeholder unless nine rows remain, matching the cap
            // in loadCities.
            if (!editMode && items.size() != 9) {
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setPoiName("添加城市");
                items.add(locationInfo);
            }
        }
        // A full refresh is needed because the row count and the icons of every row change.
        this.notifyDataSetChanged();
    }

    /**
     * 绑定ViewHolder
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final CityViewHolder cityHolder = (CityViewHolder) holder;
        final LocationInfo info = items.get(position);
        // The tag holds the bound position. CityViewHolder reads it for clicks and drag starts, so
        // it must be rebound whenever rows shift.
        holder.itemView.setTag(position);
        //显示定位标识
        if (info.getEnabled()) {
            cityHolder.locationIcon.setVisibility(View.VISIBLE);
            cityHolder.locationIcon.setBackgroundResource(R.drawable.weather_location_white_icon);
        } else {
            cityHolder.locationIcon.setVisibility(View.GONE);
        }
        cityHolder.dragIcon.setVisibility(View.GONE);
        cityHolder.settingLayout.setVisibility(View.GONE);

        // The default city is reread on every bind, so a selection saved by the click handler
        // below shows after notifyDataSetChanged.
        if (locationStore == null) {
            locationStore = new WeatherPrefs(context);
        }
        if (locationStore != null) {
            locationName = locationStore.getDefaultWeather();
        }

        // Without a stored default, the highlighted row is the one whose city id matches the
        // located city, or the first row when that id is empty or equal to "0".
        if (StringUtils.isEmpty(locationName)) {
            if(!StringUtils.isEmpty(currentCityId) && !currentCityId.equals("0")){
                if(currentCityId.equals(info.getCityName())){
                    // A highlighted row gets white text and the skinned rounded background, and
                    // its delete icon loses its button background. Other rows get the
                    // delete-button drawable, the skin text color and no background.
                    cityHolder.deletedIcon.setBackgroundColor(0);
                    cityHolder.cityName.setTextColor(Color.WHITE);
                    cityHolder.locationIcon.setBackgroundResource(R.drawable.weather_location_white_icon);
                    cityHolder.cityLayout.setBackground(SkinManager.getInstance().getSkinDrawable(
                            "weather_shape_corner_down", R.drawable.weather_shape_corner_down));
                }else{
                    cityHolder.deletedIcon.setBackgroundResource(R.drawable.weather_deleted_bt);
                    cityHolder.cityName.setTextColor(SkinManager.getInstance().getSkinColor(
                            "text_color", R.color.text_color));
                    cityHolder.cityLayout.setBackgroundColor(0);
                }
            }else{
                if(position == 0) {
                    cityHolder.deletedIcon.setBackgroundColor(0);
                    cityHolder.cityName.setTextColor(Color.WHITE);
                    cityHolder.cityLayout.setBackground(SkinManager.getInstance().getSkinDrawable(
                            "weather_shape_corner_down", R.drawable.weather_shape_corner_down));
                }else{
                    cityHolder.deletedIcon.setBackgroundResource(R.drawable.weather_deleted_bt);
                    cityHolder.cityName.setTextColor(SkinManager.getInstance().getSkinColor(
                            "text_color", R.color.text_color));
                    cityHolder.cityLayout.setBackgroundColor(0);
                }

            }
        } else {
            //判断当前的城市名称是否是默认天气存储的城市
            if (locationName.equals(info.getCityName())) {
                cityHolder.cityName.setTextColor(Color.WHITE);
                cityHolder.cityLayout.setBackground(SkinManager.getInstance().getSkinDrawable(
                        "weather_shape_corner_down", R.drawable.weather_shape_corner_down));
                if (info.getEnabled()) {
                    cityHolder.locationIcon.setBackgroundResource(R.drawable.weather_location_white_icon);
                }
                cityHolder.deletedIcon.setBackgroundColor(0);
            } else {
                cityHolder.deletedIcon.setBackgroundResource(R.drawable.weather_deleted_bt);
                cityHolder.cityName.setTextColor(SkinManager.getInstance().getSkinColor(
                        "text_color", R.color.text_color));
                cityHolder.cityLayout.setBackgroundColor(0);
            }
        }

        //编辑模式下显示删除按钮
        if (editMode) {
            // Drag handles were hidden above and are shown only here, together with the delete
            // icons.
            cityHolder.deletedIcon.setVisibility(View.VISIBLE);
            cityHolder.dragIcon.setVisibility(View.VISIBLE);
        } else {
            cityHolder.deletedIcon.setVisibility(View.GONE);
        }
        // The listener captures the position at bind time, which is why removals and moves trigger
        // rebinding.
        cityHolder.deletedIcon.setOnClickListener(new DeleteClickListener(this, info, position));

        //拖动功能开启
        cityHolder.dragIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press starts a drag; returning false leaves the touch event
                // unconsumed.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragCallback.apply(cityHolder);
                }
                return false;
            }
        });

        cityHolder.cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //设置当前城市为默认天气城市
                if (locationStore == null) {
                    locationStore = new WeatherPrefs(context);
                }
                if (locationStore != null) {
                    // Stores this row's city id as the default, then refreshes all rows so the
                    // highlight moves to this row.
                    locationStore.setDefaultWeather("" + info.getCityName());
                }
                notifyDataSetChanged();

                //发送广播通知
                final Intent intent = new Intent("com.rallevel.calendar.weather.action.delete.sequence");
                context.sendBroadcast(intent);

                // The same intent is sent again, addressed to the widget receiver component by
                // name, so that receiver gets it directly as well as through the action.
                intent.setComponent(new ComponentName(context, "com.rallevel.calendar.receiver.WidgetReceiver"));
                context.sendBroadcast(intent);
            }
        });

        // With a single row outside edit mode, the add-city view is shown in place of weather
        // info.
        if (!editMode && items.size() == 1) {
            cityHolder.infoLayout.setVisibility(View.GONE);
            cityHolder.addWeatherLayout.setVisibility(View.VISIBLE);
            cityHolder.addWeatherLayout.setOnClickListener(addClickListener);
        } else if (cityCount < 9) {
            if ((!editMode && position == items.size() - 1)) {
                cityHolder.infoLayout.setVisibility(View.GONE);
                cityHolder.addWeatherLayout.setVisibility(View.VISIBLE);
                cityHolder.addWeatherLayout.setOnClickListener(addClickListener);
            } else {
                if (items.size() > 0) {
                    cityHolder.infoLayout.setVisibility(View.VISIBLE);
                    cityHolder.addWeatherLayout.setVisibility(View.GONE);
                    cityHolder.cityName.setText(info.getProvince());
                    if (!StringUtils.isEmpty(info.getDistrict())) {
                        cityHolder.conditionText.setText(info.getDistrict());
                    } else {
                        cityHolder.conditionText.setText(context.getApplicationContext().getString(R.string.weather_no_data));
                    }
                    cityHolder.tempText.setText(info.getStreet());
                    cityHolder.currentTemp.setText(info.getCity());

                    // A non-negative AQI shows its value and description on a pill with 5dp
                    // corners, whose fill and 1dp border use the AQI color. Otherwise the text and
                    // background are cleared, so a recycled view does not keep the previous city's
                    // badge.
                    if (info.getRank() >= 0) {
                        cityHolder.qualityText.setText(info.getRank() + " " + AqiUtils.getAqiDescription(context, info.getRank()));
                        int chartColor = Color.parseColor(AqiUtils.getAqiColor(info.getRank()));
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(chartColor);
                        gradientDrawable.setCornerRadius(ScreenUtils.dpToPx(context, 5));
                        gradientDrawable.setStroke(ScreenUtils.dpToPx(context, 1), chartColor);
                        // setBackground exists only from Jelly Bean on; older versions use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            cityHolder.qualityText.setBackground(gradientDrawable);
                        } else {
                            cityHolder.qualityText.setBackgroundDrawable(gradientDrawable);
                        }
                    } else {
                        cityHolder.qualityText.setText("");
                        cityHolder.qualityText.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // orderIndex holds a drawable id from WeatherIconMapper, or -1 when there is
                    // no forecast for today. The bitmap is decoded again on every bind.
                    if (info.getOrderIndex() >= 0) {
                        SoftReference<Bitmap> temp = new SoftReference<Bitmap>(BitmapFactory.decodeResource(context.getApplicationContext().getResources(),
                                info.getOrderIndex()));
                        cityHolder.weatherIcon.setImageBitmap(temp.get());
                    } else {
                        cityHolder.weatherIcon.setImageDrawable(null);
                    }
                }

            }
        } else {
            // Same binding as the branch above, used when nine cities leave no placeholder row.
            cityHolder.infoLayout.setVisibility(View.VISIBLE);
            cityHolder.addWeatherLayout.setVisibility(View.GONE);
            cityHolder.cityName.setText(info.getProvince());
            if (!StringUtils.isEmpty(info.getDistrict())) {
                cityHolder.conditionText.setText(info.getDistrict());
            } else {
                cityHolder.conditionText.setText(context.getApplicationContext().getString(R.string.weather_no_data));
            }
            cityHolder.tempText.setText(info.getStreet());
            cityHolder.currentTemp.setText(info.getCity());

            if (info.getRank() >= 0) {
                cityHolder.qualityText.setText(info.getRank() + " " + AqiUtils.getAqiDescription(context, info.getRank()));
                int chartColor = Color.parseColor(AqiUtils.getAqiColor(info.getRank()));
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(chartColor);
                gradientDrawable.setCornerRadius(ScreenUtils.dpToPx(context, 5));
                gradientDrawable.setStroke(ScreenUtils.dpToPx(context, 1), chartColor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    cityHolder.qualityText.setBackground(gradientDrawable);
                } else {
                    cityHolder.qualityText.setBackgroundDrawable(gradientDrawable);
                }
            } else {
                cityHolder.qualityText.setText("");
                cityHolder.qualityText.setBackgroundColor(Color.TRANSPARENT);
            }

            if (info.getOrderIndex() >= 0) {
                SoftReference<Bitmap> temp = new SoftReference<Bitmap>(BitmapFactory.decodeResource(context.getApplicationContext().getResources(),
                        info.getOrderIndex()));
                cityHolder.weatherIcon.setImageBitmap(temp.get());
            } else {
                cityHolder.weatherIcon.setImageDrawable(null);
            }
        }
    }

    /**
     * 分配ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The second parameter is the view type; a single item layout is used for every row.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.weather_manager_city_item, viewGroup, false);
        return new CityViewHolder(view);
    }

    public void reload(Context c) {
        // Rebuilds items from storage, including the placeholder, and then refreshes every row.
        loadCities(c, false);
        notifyDataSetChanged();
    }

    public void saveOrder() {
        // Clears the stored order before rewriting it. Each entry's city id is then saved with its
        // 1-based position, and its timestamp is set to match, so the first row gets 1.
        OrderStore.clearOrder(context);
        for (int i = 0, size = getItemCount(); i < size; i++) {
            LocationInfo item = items.get(i);
            item.setTimestamp(i + 1);
            OrderStore.saveOrder(context, item.getCityName(), i + 1);
        }
    }

    /**
     * Callbacks to the host screen: a tap passes the row's city id and position, and a drag start
     * reports the position.
     */
    public interface ItemActionListener {
        void onCityClick(String locationId, int position);

        boolean onCityLongPress(int position);
    }

    /**
     * 城市列表项的ViewHolder
     */
    class CityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, StateListener {
        public RelativeLayout infoLayout;
        public RelativeLayout cityLayout;
        public TextView cityName;
        public TextView conditionText;
        public TextView currentTemp;
        public TextView tempText;
        public TextView qualityText;
        public ImageView weatherIcon;
        public ImageView locationIcon;
        public ImageView deletedIcon;
        public ImageView dragIcon;
        public RelativeLayout settingLayout;
        public RelativeLayout addWeatherLayout;

        /**
         * Looks up the child views once and makes the whole item clickable and long-clickable;
         * clicks are routed by the position stored in the tag.
         */
        public CityViewHolder(View itemView) {
            super(itemView);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.weather_info);
            cityLayout = (RelativeLayout) itemView.findViewById(R.id.city_layout);
            cityName = (TextView) itemView.findViewById(R.id.city);
            conditionText = (TextView) itemView.findViewById(R.id.condition);
            currentTemp = (TextView) itemView.findViewById(R.id.current_temp);
            tempText = (TextView) itemView.findViewById(R.id.temp);
            weatherIcon = (ImageView) itemView.findViewById(R.id.weather_img);
            locationIcon = (ImageView) itemView.findViewById(R.id.location_img);
            deletedIcon = (ImageView) itemView.findViewById(R.id.deleted_img);
            dragIcon = (ImageView) itemView.findViewById(R.id.drag);
            settingLayout = (RelativeLayout) itemView.findViewById(R.id.setting_layout);
            TextView settingName = (TextView) itemView.findViewById(R.id.setting_name);
            qualityText = (TextView) itemView.findViewById(R.id.quality_text);
            addWeatherLayout = (RelativeLayout) itemView.findViewById(R.id.add_weather_layout);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onItemClear() {
            // Restores full opacity when the drag ends; setAlpha needs Honeycomb.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                itemView.setAlpha(1.0f);
            }
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is dragged and reports the drag start to the host with the
            // row's bound position.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                itemView.setAlpha(0.6f);
            }
            if (itemActionListener != null) {
                itemActionListener.onCityLongPress((Integer) itemView.getTag());
            }
        }

        @Override
        public void onClick(View v) {
            // Reads the bound position from the tag and checks it against the current list size
            // before reporting the row's city id.
            int pos = (Integer) v.getTag();
            if (itemActionListener != null && items.size() > pos) {
                LocationInfo item = items.get(pos);
                itemActionListener.onCityClick(item.getCityName(), pos);
            }


        }

        @Override
        public boolean onLongClick(View view) {
            // Long presses are not consumed here.
            return false;
        }

    }
}

/*
 * Turns parallel lists of city names and codes into grid cells, and highlights cells whose code
 * matches a city stored in WeatherStore. The constructor calls markSelected, which fills the
 * static selectedFlags array, and getView reads those flags through isSelected while styling each
 * cell with SkinManager colours and drawables. Cell 0 is handled separately, and its style follows
 * the city id in LocationPrefs. Because selectedFlags is static, all instances share it, and the
 * most recent markSelected call decides the highlighting.
 */
package com.rallevel.calendar.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.location.LocationPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class HotCityAdapter extends BaseAdapter {

    /**
     * Index i of cityNames names the city whose code is at index i of cityCodes; the constructor
     * stores the caller's lists themselves, so later changes to them show here.
     */
    List<String> cityNames = new ArrayList<>();
    List<String> cityCodes = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    /**
     * When true, markSelected skips the stored cities, so every flag comes out false.
     */
    boolean ignoreSaved = false;



    public HotCityAdapter(Context ctx, List<String> names, List<String> codes,boolean ignoreSaved){
        this.context = ctx;
        this.inflater = LayoutInflater.from(context);
        this.cityNames = names;
        this.cityCodes = codes;
        this.ignoreSaved = ignoreSaved;
        // Flags are recomputed only for lists of two or more; with fewer, the shared array from an
        // earlier call stays in place.
        if(cityNames.size() > 1) {
            markSelected(ctx, codes, ignoreSaved);
        }
    }

    //标记各城市是否已保存
    protected static boolean[] selectedFlags;

    /**
     * Sizes selectedFlags to cityCodes and sets each entry to whether that code equals the id of a
     * stored city.
     */
    public static void markSelected(Context context, List<String> cityCodes, boolean ignoreSaved){

        selectedFlags = new boolean[cityCodes.size()];

        Set<String> cityIdSet = new TreeSet<>();
        // Each id gets a comma on both sides so that a lookup matches whole ids only: stored ids
        // 101 and 12 give ",101,,12,", which contains ",12," but not ",1,".
        String cityIdStr = "";
        if(!ignoreSaved){
            List<WeatherData> weatherDatas = WeatherStore.getAllCities(context);
            if(weatherDatas != null) {
                for (WeatherData wd : weatherDatas) {
                    if(wd != null){
                        cityIdStr += "," + wd.getCityId() + ",";
                    }
                }
            }
        }

        //已在当前列表中
        for (int i = 0 ; i < cityCodes.size(); i++) {
            if(selectedFlags.length > i) {
                if (cityIdStr.contains("," + cityCodes.get(i) + ",") )
                    selectedFlags[i] = true;
                else
                    selectedFlags[i] = false;
            }
        }
    }

    public String getCityName(int position){
        return cityNames.get(position);
    }

    public String getCityCode(int position){
        return cityCodes.get(position);
    }

    /**
     * Returns false when no flags exist yet or when the position lies past the shared array, for
     * example after another instance marked a shorter list.
     */
    public boolean isSelected(int position){
        if(selectedFlags != null && position < selectedFlags.length){
            return selectedFlags[position];
        }
        return false;
    }

    @Override
    public int getCount() {
        return cityNames.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; city data comes from getCityName and getCityCode.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Recycled cells reuse their ViewHolder, and each branch below resets the colour and
        // background so no styling carries over from the cell's previous position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.weather_hot_city_item,null);
            viewHolder = new ViewHolder();
            viewHolder.cityName = (TextView) convertView.findViewById(R.id.city);
            viewHolder.locationImg = (ImageView) convertView.findViewById(R.id.location_img);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.gridview_item_layout);
            ImageView itemBg = (ImageView) convertView.findViewById(R.id.item_bg);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Cell 0 always shows the location icon and ignores selectedFlags; a missing city id or
        // "0" gets the plain style, and any other id gets the highlighted one.
        if(position == 0){
            viewHolder.locationImg.setVisibility(View.VISIBLE);
            String strCityId = (new LocationPrefs(context)).getCityId();
            if(strCityId == null || strCityId.equals("0")) {
                viewHolder.cityName.setTextColor(SkinManager.getInstance().getSkinColor("des_color",
                        R.color.des_color));
                viewHolder.locationImg.setBackground(SkinManager.getInstance().getSkinDrawable(
                        "weather_location_white_icon", R.drawable.weather_location_white_icon));
                viewHolder.itemLayout.setBackground(SkinManager.getInstance().getSkinDrawable(
                        "weather_city_item_shape_corner", R.drawable.weather_city_item_shape_corner));
            }
            else {
                viewHolder.cityName.setTextColor(SkinManager.getInstance().getSkinColor("main_color",
                        R.color.main_color));
                viewHolder.locationImg.setBackground(SkinManager.getInstance().getSkinDrawable(
                        "location_icon", R.drawable.location_icon));
                viewHolder.itemLayout.setBackground(SkinManager.getInstance().getSkinDrawable(
                        "weather_city_item_sel_shape_corner", R.drawable.weather_city_item_sel_shape_corner));
            }
        }
        else {
            // Hidden explicitly because a recycled view may come from cell 0, where the icon was
            // visible.
            viewHolder.locationImg.setVisibility(View.GONE);
            if (isSelected(position)) {
                viewHolder.cityName.setTextColor(SkinManager.getInstance().getSkinColor("main_color",
                        R.color.main_color));
                viewHolder.itemLayout.setBackground(SkinManager.getInstance().getSkinDrawable(
                        "weather_city_item_sel_shape_corner", R.drawable.weather_city_item_sel_shape_corner));
            }
            else {
                viewHolder.cityName.setTextColor(SkinManager.getInstance().getSkinColor("des_color",
                        R.color.des_color));
                viewHolder.itemLayout.setBackground(SkinManager.getInstance().getSkinDrawable(
                        "weather_city_item_shape_corner", R.drawable.weather_city_item_shape_corner));
            }
        }

        // When the position is past the names list, a reused cell keeps its earlier text.
        if(position < cityNames.size())
            viewHolder.cityName.setText(cityNames.get(position));

        return convertView;
    }

    class ViewHolder {
        RelativeLayout itemLayout;
        ImageView locationImg;
        TextView cityName;
    }

}

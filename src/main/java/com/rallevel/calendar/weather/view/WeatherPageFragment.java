/*
 * A fragment that shows one swipeable weather page per saved city, with a row of page dots, a
 * header holding the city name and location marker, a date line and a share button. onCreateView
 * picks a start city id, reloadCities fills the cities list from WeatherStore and builds a
 * BlurredWeatherFragment for each entry, and the adapter, dots and header are then set up from
 * that state. The cities and fragments lists are kept index-aligned, and currentIndex is the
 * shared position read by the pager listener, the header, the dots and the share paths.
 * refreshPager and addCity rebuild or extend this state later, and ShareImageTask renders the
 * current page to an image in the background and broadcasts the saved path.
 */
package com.rallevel.calendar.weather.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rallevel.calendar.R;
import com.rallevel.calendar.weather.WeatherAddCity;
import com.rallevel.calendar.weather.adapter.PagerFragmentAdapter;
import com.rallevel.calendar.weather.entities.ActivityLocator;
import com.rallevel.calendar.weather.entities.CurrentConditions;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.location.LocationPrefs;
import com.rallevel.calendar.weather.location.WeatherPrefs;
import com.rallevel.calendar.weather.share.ShareActivity;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.ImageShareHelper;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeatherPageFragment extends Fragment implements View.OnClickListener {

    private Handler handler = new Handler();
    private RelativeLayout cityLayout;
    TextView cityNameView;
    ImageView locationIcon;
    BlurredWeatherFragment currentFragment;
    /**
     * One page per entry of cities, in the same order; this same list object is handed to the
     * pager adapter, so clearing or adding to it changes what the adapter holds.
     */
    private List<Fragment> fragments = new ArrayList();
    /**
     * Rebuilt by refreshDots with one dot per fragment; the page listener indexes it by pager
     * position.
     */
    private ImageView[] dots;
    private LinearLayout dotContainer;
    private ViewPager viewPager;
    private ImageView dotView;
    PagerFragmentAdapter pagerAdapter;
    /**
     * Id of the city to show: reloadCities uses it to pick currentIndex, and updateCityView
     * replaces it on every page change, so a later reload stays on the same city.
     */
    String cityId;
    LocationPrefs locationCache;
    int currentIndex = 0;
    List<WeatherData> cities = new ArrayList<>();
    /**
     * Taken from the first shown city's current conditions; 0 means no time is known and the
     * update text is left empty.
     */
    long updateTime = 0L;
    TextView updateText;

    /**
     * On MSG_WEATHER_UPDATE only the cities list is refilled from WeatherStore; fragments, dots
     * and header keep their current state.
     */
    private Handler handlerUpdate = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BlurredWeatherFragment.MSG_WEATHER_UPDATE) {
                Bundle data = msg.getData();
                String cityId = data.getString("cityid");

                if (cities == null) {
                    cities = new ArrayList<>();
                }
                cities.clear();
                cities.addAll(WeatherStore.getAllCities(getActivity()));

            }

        }

    };

    public WeatherPageFragment() {
    }

    @SuppressLint("ValidFragment")
    public WeatherPageFragment(WeatherData city) {
    }


    /**
     * Builds one 10x10 pixel dot with 5 pixel side margins per fragment, marking the one at
     * currentIndex, e.g. 3 fragments and currentIndex 1 give plain, selected, plain. Without a
     * container the array is still built, so the page listener can index it.
     */
    private void refreshDots(Context context) {

        if (dotContainer != null) {
            dotContainer.removeAllViews();
        }
        dots = new ImageView[fragments.size()];
        for (int i = 0; i < fragments.size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
            lp.setMargins(5, 0, 5, 0);
            dotView = new ImageView(context);
            dotView.setLayoutParams(lp);
            dots[i] = dotView;
            if (i == currentIndex) {
                dots[i].setBackgroundResource(R.drawable.point_selected);
            } else {
                dots[i].setBackgroundResource(R.drawable.point);
            }
            if (dotContainer != null) {
                dotContainer.addView(dots[i]);
            }
        }

    }

    private void updateCityView(int index) {

        // With no list or an index outside it (-1 once the list is empty), the marker is hidden and
        // the name text is left as it was.
        if (cities == null || index < 0 || cities.size() <= index) {
            locationIcon.setVisibility(View.GONE);
            return;
        }
        WeatherData city = cities.get(index);
        if (city == null) {
            locationIcon.setVisibility(View.GONE);
        } else {
            cityId = city.getCityId();
            String cityName;
            // A checked entry is handled as the location city (reloadCities leaves it out of the
            // except-location id list), and its name comes from LocationPrefs rather than the
            // stored entry.
            if (city.isChecked()) {

                if (locationCache == null) {
                    locationCache = new LocationPrefs(getActivity());
                }
                cityName = locationCache.getCityCn();
            } else {
                cityName = city.getCityName();
            }
            cityNameView.setText(cityName);
            // setTextSize(float) is in sp, so an 11-character name is drawn at 13sp and a
            // 10-character one at 18sp.
            if (cityName.length() > 10) {
                cityNameView.setTextSize(13);
            } else {
                cityNameView.setTextSize(18);
            }
            // Here the marker follows whether the located city id equals this city's id, while
            // onCreateView uses isChecked instead.
            LocationPrefs locationPrefs = new LocationPrefs(getActivity());
            if (locationPrefs.getCityId().equals(city.getCityId())) {
                locationIcon.setVisibility(View.VISIBLE);
            } else {
                locationIcon.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Appends to both lists in step so their indexes stay aligned. When there is more than one
     * city the new last page becomes current: with 2 cities, adding a third gives size 3 and
     * currentIndex 2. For the very first city currentIndex is left as it was.
     */
    public void addCity(WeatherData city, boolean selectLast) {
        if (fragments == null) {
            fragments = new ArrayList<Fragment>();
        }
        cities.add(city);
        currentFragment = new BlurredWeatherFragment(getActivity(), city);
        fragments.add(currentFragment);
        if (pagerAdapter != null) {
            pagerAdapter.refresh();
        }
        if (cities.size() > 1) {
            currentIndex = cities.size() - 1;
        }
        // The pager and adapter exist only after onCreateView; before that only the lists, header
        // state and dots are updated.
        if (viewPager != null && currentIndex < cities.size()) {
            viewPager.setCurrentItem(currentIndex, false);
        }
        updateCityView(currentIndex);
        refreshDots(getActivity());
    }

    public void prepareShareImage() {
        // sharePath is set by the background step, then broadcast from onPostExecute on the main
        // thread.
        new ShareImageTask().execute();
    }

    public class ShareImageTask extends AsyncTask<String, Void, Boolean> {
        // The path is broadcast through the application, which outlives this page if the user
        // leaves it while the image is saved.
        private final Context appContext = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            // currentIndex is read again when the task runs, so a swipe between here and
            // onPostExecute can make the two steps see different pages.
            if (fragments != null && fragments.size() > currentIndex) {
                Fragment fragment = fragments.get(currentIndex);
                if (fragment != null && fragment instanceof BlurredWeatherFragment) {
                    String weatherCity = "";
                    if (cities != null && cities.size() > currentIndex) {
                        WeatherData weatherData = cities.get(currentIndex);
                        if (weatherData != null) {
                            weatherCity = weatherData.getCityName();
                        }
                    }

                    // The city name passed in is the stored name, not the LocationPrefs name the
                    // header shows for a checked city.
                    Bitmap shareBitmap = ((BlurredWeatherFragment) fragment).createShareBitmap(getActivity(), weatherCity);
                    Bitmap bitmap;
                    if (shareBitmap != null) {
                        bitmap = shareBitmap;
                    } else {
                        // If the page cannot render an image, the app icon is saved instead.
                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.main_icon);
                    }
                    // AsyncTask runs onPostExecute only after this returns, so the broadcast sees
                    // the path written here.
                    sharePath = ImageShareHelper.saveShareImage(getActivity(),bitmap);

                    // The bitmap is recycled once saved, so the saved file is the only result that
                    // remains.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }


            }


            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The current page is sent MSG_WEATHER_UPDATE with its city id through its own
            // handler. The broadcast below is sent in every case, and carries the last saved path,
            // which is empty if nothing has been saved yet.
            if (fragments != null && fragments.size() > currentIndex) {
                Fragment fragment = fragments.get(currentIndex);
                if (fragment != null && fragment instanceof BlurredWeatherFragment) {
                    WeatherData city = null;
                    if (cities != null && cities.size() > currentIndex) {
                        city = cities.get(currentIndex);
                        if (city == null) {
                            return;
                        }
                        Message msg = Message.obtain();
                        Bundle data = new Bundle();
                        data.putString("cityid", city.getCityId());

                        msg.setData(data);
                        msg.what = BlurredWeatherFragment.MSG_WEATHER_UPDATE;

                        ((BlurredWeatherFragment) fragment).handler.sendMessage(msg);
                    }
                }
            }
            // Tell listeners where the share image was saved
            Intent intent = new Intent("com.rallevel.calendar.success.get.share.img");
            intent.putExtra("image", sharePath);
            appContext.sendBroadcast(intent);
        }
    }

    String sharePath = "";

    /**
     * Rebuilds both lists from WeatherStore with a new page per city, and points currentIndex at
     * the entry whose id equals cityId. With no match the old index is kept and reset to 0 if it
     * is out of range: cities A, B, C with cityId B give 1, while an index of 2 over two remaining
     * cities becomes 0. The adapter is not touched here; callers must hand it the list.
     */
    public void reloadCities() {
        if (fragments == null) {
            fragments = new ArrayList<Fragment>();
        }
        fragments.clear();
        if (cities == null) {
            cities = new ArrayList<>();
        }
        cities.clear();
        cities.addAll(WeatherStore.getAllCities(getActivity()));
        if (cities != null && cities.size() > 0) {

            for (int i = 0, size = cities.size(); i < size; i++) {
                WeatherData city = cities.get(i);
                currentFragment = new BlurredWeatherFragment(getActivity(), city);
                fragments.add(currentFragment);
                if (!StringUtils.isEmpty(cityId) && city != null && !StringUtils.isEmpty(city.getCityId()) && city.getCityId().equals(cityId)) {
                    currentIndex = i;
                }
            }
        }

        if (currentIndex >= cities.size() || currentIndex < 0) {
            currentIndex = 0;
        }

        // Only on the first visit, the ids of all unchecked cities are stored comma-joined with a
        // trailing comma, e.g. ids A and B give "A,B,".
        WeatherPrefs weatherPrefs = new WeatherPrefs(getActivity());
        if (cities != null && weatherPrefs.isFirstInWeather()) {
            String details = "";
            for (int idx = 0, listSize = cities.size(); idx < listSize; idx++) {
                if (cities.get(idx) != null && !cities.get(idx).isChecked()) {
                    details = details + cities.get(idx).getCityId() + ",";
                }
            }
            weatherPrefs.setAllCityIdExceptLocation(details);
        }

    }

    /**
     * Needs the pager from onCreateView; the page listener then updates the dots, the header and
     * cityId.
     */
    public void selectCity(int index) {
        currentIndex = index;
        viewPager.setCurrentItem(index, false);
    }

    /**
     * Sharing needs a current city that already has current conditions; otherwise the user is
     * asked to update the weather. This only opens ShareActivity with the city id and fixed
     * extras; it does not start ShareImageTask.
     */
    public void shareWeather() {
        Intent intent = new Intent();
        if (cities == null || cities.size() <= currentIndex) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.update_weather_data), Toast.LENGTH_SHORT).show();
            return;
        }
        WeatherData weatherData = cities.get(currentIndex);
        if (weatherData == null || weatherData.getCurrentConditions() == null) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.update_weather_data), Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra("city_id", weatherData.getCityId());
        intent.putExtra("content", "天气");
        intent.putExtra("title", "天气");
        intent.putExtra("weibo_content", "");
        intent.putExtra("thumbnail", true);
        intent.putExtra("qq_only_share_pic", true);
        intent.setClass(getActivity(), ShareActivity.class);
        startActivity(intent);
    }

    public void refreshCurrentCity() {
        // currentFragment is the page most recently created by addCity or reloadCities, which is
        // not always the page on screen.
        if (currentFragment != null) {
            currentFragment.stopAllEffects();
        }

    }


    /**
     * The order matters: reload the lists, give them to the adapter, clamp the index, then draw
     * dots, header and page. With an empty store reloadCities sets the index to 0 and the clamp
     * here turns it into -1.
     */
    public void refreshPager(Context context) {
        reloadCities();
        if(pagerAdapter != null){
            pagerAdapter.setFragments(fragments);
        }
        if (currentIndex >= cities.size()) {
            currentIndex = cities.size() - 1;
        }
        refreshDots(context);
        updateCityView(currentIndex);
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_layout:
                Intent intent = new Intent(getActivity(), WeatherAddCity.class);
                // Opens the city picker for a result under request code 3, then applies the custom
                // transition right after the start.
                ActivityLocator.fromView(v).startActivityForResult(intent, 3);
                ActivityLocator.fromView(v).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weather_viewpage_layout, container, false);

        TextView dateView = (TextView) view.findViewById(R.id.date);
        Calendar c = Calendar.getInstance();
        LunarDate lunarDate = new LunarDate(c);
        // Built from today's Calendar: the date text, the weekday and the lunar date.
        dateView.setText(DateUtils.getDateText() + " " + DateUtils.getWeekText() + "   " + getActivity().getResources().getString(R.string.lunar_text) + lunarDate.getLunarText());

        viewPager = (ViewPager) view.findViewById(R.id.basePager);
        dotContainer = (LinearLayout) view.findViewById(R.id.viewGroup);
        cityLayout = (RelativeLayout) view.findViewById(R.id.city_layout);
        cityLayout.setOnClickListener(this);
        // The start city comes from the launching intent's "cityid" extra, then the default
        // weather preference, then the located city id.
        if (getActivity().getIntent().hasExtra("cityid") && !StringUtils.isEmpty(getActivity().getIntent().getStringExtra("cityid"))) {
            cityId = getActivity().getIntent().getStringExtra("cityid");
        }

        locationCache = new LocationPrefs(getActivity());


        if (StringUtils.isEmpty(cityId)) {
            WeatherPrefs weatherPrefs = new WeatherPrefs(getActivity());

            String defaultWeather = weatherPrefs.getDefaultWeather();
            if (!StringUtils.isEmpty(defaultWeather)) {
                cityId = defaultWeather;
            } else {
                if (locationCache != null) {
                    String locationCityId = locationCache.getCityId();
                    // A located id of "0" counts as no location.
                    if (!StringUtils.isEmpty(locationCityId) && !locationCityId.equals("0")) {
                        cityId = locationCityId;
                    }
                }
            }
        }
        // Must run before the adapter is created, since the adapter is given the fragments list
        // filled here.
        reloadCities();

        pagerAdapter = new PagerFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Jumps straight to the chosen city without a scroll animation.
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.addOnPageChangeListener(new DotPageListener());

        cityNameView = (TextView) view.findViewById(R.id.city_name);
        locationIcon = (ImageView) view.findViewById(R.id.location_icon);

        // The header is filled here directly rather than through updateCityView, and the marker
        // follows isChecked.
        if (cities != null && cities.size() > currentIndex && cities.get(currentIndex) != null) {
            WeatherData city = cities.get(currentIndex);
            if (city == null) {
                locationIcon.setVisibility(View.GONE);
            } else {
                String cityName = "";
                if (city.isChecked()) {

                    if (locationCache == null) {
                        locationCache = new LocationPrefs(getActivity());
                    }
                    cityName = locationCache.getCityCn();
                } else {
                    cityName = city.getCityName();
                }
                cityNameView.setText(cityName);
                if (cityName.length() > 10) {
                    cityNameView.setTextSize(13);
                } else {
                    cityNameView.setTextSize(18);
                }
                CurrentConditions curWeather = city.getCurrentConditions();

                if (curWeather != null) {
                    // Long.parseLong needs a plain decimal string; the 0 default stays the marker
                    // for no update time.
                    this.updateTime = Long.parseLong(curWeather.getUpdateTime());
                }
                if (city.isChecked()) {
                    locationIcon.setVisibility(View.VISIBLE);
                } else {
                    locationIcon.setVisibility(View.GONE);
                }
            }
        } else {
            locationIcon.setVisibility(View.GONE);
        }

        updateText = (TextView) view.findViewById(R.id.text);
        // The update text is filled but stays hidden.
        updateText.setVisibility(View.GONE);
        if (this.updateTime == 0) {
            updateText.setText("");
        } else {
            updateText.setText(DateUtils.formatUpdateTime(this.updateTime));
        }
        // Dots are drawn after reloadCities has fixed currentIndex, so the right one is marked.
        refreshDots(getActivity());

        RelativeLayout share = (RelativeLayout) view.findViewById(R.id.share_bt);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A result of 0 is PackageManager.PERMISSION_GRANTED; sharing starts only when
                // both storage permissions are held, otherwise both are requested with request
                // code 100.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
                    shareWeather();
                } else {

                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            100);
                }
            }
        });

        return view;
    }

    /**
     * Keeps the dots, currentIndex and the header in step with the pager.
     */
    private class DotPageListener implements ViewPager.OnPageChangeListener {
        public DotPageListener() {
            super();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Acts only while the last page is in view, e.g. 3 dots at position 2 mark dot 2 and
            // clear dots 0 and 1; other positions wait for onPageSelected.
            int count = dots.length;
            if (count - 1 == position) {
                for (int i = 0; i < count; i++) {
                    dots[position].setBackgroundResource(R.drawable.point_selected);
                    if (position != i) {
                        dots[i].setBackgroundResource(R.drawable.point);
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Updated first, since updateCityView and both share paths read currentIndex.
            currentIndex = position;
            int count = dots.length;
            // A position beyond the dots, as can happen before refreshDots runs again after a
            // change, leaves the dots unchanged.
            if (count > position) {
                for (int i = 0; i < count; i++) {
                    dots[position].setBackgroundResource(R.drawable.point_selected);
                    if (position != i) {
                        dots[i].setBackgroundResource(R.drawable.point);
                    }
                }
            }
            // Also replaces cityId, so the next reloadCities keeps this page.
            updateCityView(currentIndex);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}

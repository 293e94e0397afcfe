/*
 * Lets the user pick a city to add for weather, either from a search list or from a grid of hot
 * cities whose first cell asks for the current location. On create, loadCityData starts a
 * background thread that downloads the hot-city JSON when the network is available, or else keeps
 * the built-in JSON. parseCityList turns that JSON into parallel name and id lists, with a locate
 * entry first, and posts them to the main thread through locationHandler. Message 4 then rebuilds
 * the views around the new lists. Typing in the search box swaps the grid for the search list.
 * Every choice goes through returnCityResult, which hands the city back with result code 2 and
 * closes the screen, unless the stored city list is full and the choice is not a located city.
 */
package com.rallevel.calendar.weather;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.adapter.CitySearchAdapter;
import com.rallevel.calendar.weather.adapter.HotCityAdapter;
import com.rallevel.calendar.weather.entities.CityDbInitializer;
import com.rallevel.calendar.weather.entities.LocationHelper;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.location.LocationPrefs;
import com.rallevel.calendar.weather.util.HttpRequester;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherAddCity extends BaseSkinActivity {
    /**
     * Found by ButterKnife.bind in onCreate, so it is null before that call. It is made visible
     * when location permission is missing and appSettings still allows the explanation panel, and
     * hidden again in onRequestPermissionsResult.
     */
    @BindView(R.id.permission_dialog)
    LinearLayout permissionDialog;
    /**
     * Holds the flag that says whether the permission explanation panel may still be shown. It is
     * created in onCreate and read by the locate click.
     */
    CalendarPreferences appSettings;
    private EditText queryEditText;
    private ImageView clearButton;
    private ListView searchListView;
    private CitySearchAdapter searchAdapter;
    private HotCityAdapter hotCityAdapter;
    private GridView hotCityGrid;
    private TextView hotCityTitle;

    /**
     * Built-in hot-city list: a JSON array of objects with "cityid" and "city" keys. loadCityData
     * overwrites it with the downloaded text whenever the network is available, and parses
     * whichever text it holds at that point.
     */
    private String cityListJson =
            "[{\"cityid\":\"1000\",\"city\":\"东莞\"},{\"cityid\":\"104\",\"city\":\"大连\"},{\"cityid\":\"1045\",\"city\":\"南京\"},{\"cityid\":\"1061\",\"city\":\"无锡\"},{\"cityid\":\"1084\",\"city\":\"常州\"},{\"cityid\":\"1093\",\"city\":\"苏州\"},{\"cityid\":\"1185\",\"city\":\"杭州\"},{\"cityid\":\"1208\",\"city\":\"宁波\"},{\"cityid\":\"1286\",\"city\":\"南昌\"},{\"cityid\":\"1399\",\"city\":\"济南\"},{\"cityid\":\"1407\",\"city\":\"青岛\"},{\"cityid\":\"1547\",\"city\":\"合肥\"},{\"cityid\":\"1654\",\"city\":\"福州\"},{\"cityid\":\"1665\",\"city\":\"厦门\"},{\"cityid\":\"1742\",\"city\":\"石家庄\"},{\"cityid\":\"182\",\"city\":\"长春\"},{\"cityid\":\"1909\",\"city\":\"太原\"},{\"cityid\":\"2\",\"city\":\"北京\"},{\"cityid\":\"2182\",\"city\":\"西安\"},{\"cityid\":\"2331\",\"city\":\"兰州\"},{\"cityid\":\"24\",\"city\":\"天津\"},{\"cityid\":\"2440\",\"city\":\"西宁\"},{\"cityid\":\"250\",\"city\":\"哈尔滨\"},{\"cityid\":\"2635\",\"city\":\"成都\"},{\"cityid\":\"2827\",\"city\":\"昆明\"},{\"cityid\":\"284739\",\"city\":\"银川\"},{\"cityid\":\"2982\",\"city\":\"贵阳\"},{\"cityid\":\"3084\",\"city\":\"拉萨\"},{\"cityid\":\"3173\",\"city\":\"香港\"},{\"cityid\":\"3176\",\"city\":\"澳门\"},{\"cityid\":\"3179\",\"city\":\"台北\"},{\"cityid\":\"379\",\"city\":\"郑州\"},{\"cityid\":\"39\",\"city\":\"上海\"},{\"cityid\":\"52\",\"city\":\"重庆\"},{\"cityid\":\"537\",\"city\":\"武汉\"},{\"cityid\":\"650\",\"city\":\"长沙\"},{\"cityid\":\"776\",\"city\":\"南宁\"},{\"cityid\":\"886\",\"city\":\"广州\"},{\"cityid\":\"892\",\"city\":\"深圳\"},{\"cityid\":\"900\",\"city\":\"汕头\"},{\"cityid\":\"917\",\"city\":\"佛山\"},{\"cityid\":\"94\",\"city\":\"沈阳\"}]"
            ;
    /**
     * Parallel lists in which the same index gives a city's name and its id. After parsing, index
     * 0 holds the locate label in both lists. parseCityList replaces both references on the main
     * thread rather than filling these instances.
     */
    public List<String> hotCityNames = new ArrayList<String>();
    public List<String> hotCityIds = new ArrayList<String>();

    /**
     * Set true when the result comes from locating and false when a hot city is picked.
     * hasLocation is passed to HotCityAdapter and is not changed here.
     */
    boolean fromLocation ;
    boolean hasLocation =false;
    /**
     * The adapter row title carries the city name, possibly followed by extra text after "  -  ",
     * and the subtitle carries the city id.
     */
    AdapterView.OnItemClickListener searchItemClickListener =
            new AdapterView.OnItemClickListener() {
                public void onItemClick(
                        AdapterView<?> parent, View view, int position, long id) {
                    if (!NetworkUtils.isNetworkAvailable(WeatherAddCity.this)) {
                        Toast.makeText(WeatherAddCity.this,
                                R.string.searching_calendar_apply_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                    CitySearchAdapter adapter = (CitySearchAdapter) searchListView.getAdapter();
                    String cityName = adapter.getTitle(position);
                    String cityId = adapter.getSubtitle(position);
                    // Only the part before the separator is returned as the name. For example, a
                    // title "A  -  B" gives city[0] = "A", and a title with no separator is
                    // returned whole.
                    String[] city = cityName.split("  -  ");
                    returnCityResult(city[0], cityId,false);
                    // Hides the keyboard from the search box after the result has been set.
                    InputMethodManager localInputMethodManager = ((InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE));
                    localInputMethodManager
                            .hideSoftInputFromWindow(queryEditText.getWindowToken(), 0);
                    StatService.onEvent(WeatherAddCity.this,"WeatherAddCity","搜索城市："+city[0],1);

                }
            };
    /**
     * Cells that the adapter already marks as selected are ignored. The locate cell either starts
     * LocationHelper, which reports back through locationHandler, or asks for permission with
     * request code 13, which onRequestPermissionsResult handles. Every other cell returns its city
     * directly.
     */
    AdapterView.OnItemClickListener hotCityItemClickListener =
            new AdapterView.OnItemClickListener() {

                public void onItemClick(
                        AdapterView<?> parent, View view, int position, long id) {
                    HotCityAdapter adapter = (HotCityAdapter) hotCityGrid.getAdapter();
                    if (!NetworkUtils.isNetworkAvailable(WeatherAddCity.this)) {
                        Toast.makeText(WeatherAddCity.this,
                                R.string.searching_calendar_apply_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                    if (adapter.isSelected(position)) {
                        return;
                    }else {
                        String cityName = adapter.getCityName(position);
                        String cityId = adapter.getCityCode(position);
                        LocationPrefs prefs = new LocationPrefs(WeatherAddCity.this);
                        // The locate cell is recognised by its label matching R.string.locate,
                        // which parseCityList places at index 0 of both lists.
                        if (cityName != null && cityName.equals(getString(R.string.locate))) {
                            if (ContextCompat.checkSelfPermission(WeatherAddCity.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                                    PackageManager.PERMISSION_GRANTED) {
                                // Shows the panel only while the preference still allows it. Once
                                // the user blocks further prompts, onRequestPermissionsResult
                                // clears the flag, and from then on a toast is shown instead. The
                                // permission request below is made in both cases.
                                if (appSettings != null &&
                                        appSettings.isLocationPermissionShow()) {
                                    permissionDialog.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(WeatherAddCity.this, "请检查定位权限是否打开",
                                            Toast.LENGTH_LONG).show();
                                }
                                // request permission
                                ActivityCompat.requestPermissions(WeatherAddCity.this,
                                        new String[]
                                                {
                                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                                }, 13);
                            } else {
                                new LocationHelper(WeatherAddCity.this, locationHandler)
                                        .startLocation(WeatherAddCity.this);
                            }
                        } else {
                            fromLocation = false;
                            returnCityResult(cityName, cityId ,false);
                            StatService.onEvent(WeatherAddCity.this,"WeatherAddCity","热门城市："+cityName,1);
                        }
                    }
                }
            };

    /**
     * Does nothing if either argument is null. "input_method" is the value of
     * Context.INPUT_METHOD_SERVICE.
     */
    public static void hideKeyboard(Context paramContext, View paramView) {
        if ((paramContext != null) && (paramView != null) &&
                (Build.VERSION.SDK_INT >= 3)) {
            ((InputMethodManager) paramContext.getSystemService("input_method"))
                    .hideSoftInputFromWindow(paramView.getWindowToken(), 0);
        }
    }

    /**
     * ButterKnife.bind must run before anything reads permissionDialog. The city database is
     * initialised and the hot-city load is started before the views exist, so initViews first
     * builds the grid from the current, possibly empty, lists. Message 4 later rebuilds it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColor(this,0);
        setContentView(R.layout.weather_manager_add_city);
        Intent intent = getIntent();
        if (intent.hasExtra("is_first_in")){
            boolean is_first_in = intent.getBooleanExtra("is_first_in",false);
        }
        ButterKnife.bind(this);
        appSettings = new CalendarPreferences(this);

        // init city database.
        CityDbInitializer.initCityDatabase(this);
        // Returns at once; the parsed lists and the completion message arrive later through
        // locationHandler.
        loadCityData();

        LocationPrefs prefs = new LocationPrefs(this);
        initViews();
        initTitleBar();

    }
    /**
     * Reports the end of the page named "添加页" to Baidu Mobile Statistics.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "添加页");
    }

    /**
     * Reacts only to request code 13. It checks the permission again instead of reading
     * grantResults and starts location if it is now granted. The explanation panel is hidden
     * whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 13) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                new LocationHelper(this, locationHandler).startLocation(this);
            }
            permissionDialog.setVisibility(View.GONE);

            // After a refusal, this returns false when the user blocked further prompts. The
            // explanation panel is then not shown again.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.ACCESS_FINE_LOCATION))
            {
                appSettings.setLocationPermissionShow(false);
            }
        }
    }

    /**
     * Created by a field initializer while the activity is constructed, so it is bound to the main
     * thread's looper. Message codes: 1 means location succeeded, 2 means location failed, 3 means
     * the city could not be added, and 4 means the hot-city load finished. parseCityList also
     * posts its list swap here. Because that post comes before message 4 from the same thread, the
     * swap runs first.
     */
    Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(WeatherAddCity.this,getString(R.string.weather_location_ok), Toast.LENGTH_LONG).show();
                    LocationPrefs prefs = new LocationPrefs(WeatherAddCity.this);
                    String cityName = prefs.getCityCn();
                    String cityId = prefs.getCityId();
                    // The located city is stored in LocationPrefs by LocationHelper. Without an id
                    // nothing is returned and the screen stays open.
                    if (!StringUtils.isEmpty(cityId)){
                        fromLocation = true;
                        returnCityResult(cityName, cityId, true);
                        StatService.onEvent(WeatherAddCity.this,"WeatherAddCity","热门城市定位："+cityName,1);
                    }
                    break;
                case 2:
                    Toast.makeText(WeatherAddCity.this,getString(R.string.weather_location_error), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(WeatherAddCity.this,getString(R.string.weather_cityadd_error_1), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // An empty id list means parsing produced nothing: either the JSON text was
                    // empty or an exception stopped it. A successful parse always holds at least
                    // the locate entry, so an empty JSON array gives a size of 1.
                    if (hotCityIds.size() == 0) {
                        Toast.makeText(WeatherAddCity.this, getString(R.string.please_check_network_status),Toast.LENGTH_LONG).show();
                    } else {
                        // Rebuilds the hot-city adapter so it picks up the list references just
                        // swapped in.
                        initViews();
                    }

                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The left title button closes the screen without setting a result.
     */
    private void initTitleBar() {
        TextView titleBack = (TextView) findViewById(R.id.title_left_button);
        titleBack.setBackgroundResource(R.drawable.back_white_bt);
        titleBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                finish();
            }
        });
    }

    /**
     * Only afterTextChanged does any work. Each edit re-runs filterCities with the full current
     * text.
     */
    TextWatcher searchTextWatcher =
            new TextWatcher() {
                public void afterTextChanged(Editable paramEditable) {
                    filterCities(paramEditable.toString());
                }

                public void beforeTextChanged(CharSequence paramCharSequence,
                                              int paramInt1,
                                              int paramInt2,
                                              int paramInt3) {

                }

                public void onTextChanged(CharSequence paramCharSequence,
                                          int paramInt1,
                                          int paramInt2,
                                          int paramInt3) {

                }
            };

    /**
     * Runs from onCreate and again on message 4. HotCityAdapter is given the list references that
     * exist at that moment, so it has to be rebuilt after parseCityList replaces them. The label
     * under the search box shows current_city_text followed by the stored located city name, or
     * nothing if none is stored.
     */
    private void initViews() {
        queryEditText = (EditText) findViewById(R.id.query_edittext);
        queryEditText.addTextChangedListener(searchTextWatcher);
        queryEditText.setTextColor(Color.WHITE);
        hotCityTitle = (TextView) findViewById(R.id.hot_city_text);
        clearButton = (ImageView) findViewById(R.id.deleted);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                queryEditText.setText("");
            }
        });

        String s = queryEditText.getText().toString();
        if (s==null || queryEditText.getText().toString().equals("")) {
            clearButton.setVisibility(View.GONE);
        }

        searchAdapter = new CitySearchAdapter(this);
        searchListView = (ListView) findViewById(R.id.city_list);
        searchListView.setOnItemClickListener(searchItemClickListener);
        searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    hideKeyboard(WeatherAddCity.this, queryEditText);
                }
            }

            public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2,
                                 int paramInt3) {
            }
        });
        // Built from hotCityNames and hotCityIds as they are now. A later swap is not seen until
        // initViews runs again.
        hotCityAdapter = new HotCityAdapter(this, hotCityNames, hotCityIds, hasLocation);

        hotCityGrid = (GridView) findViewById(R.id.gridview);
        hotCityGrid.setAdapter(hotCityAdapter);
        hotCityGrid.setOnItemClickListener(hotCityItemClickListener);

        TextView locationCity = (TextView) findViewById(R.id.location_city);
        LocationPrefs prefs = new LocationPrefs(this);
        // Stays empty when LocationPrefs holds no located city name.
        String loctionCityName = "";
        if (! StringUtils.isEmpty(prefs.getCityCn())){
            loctionCityName = prefs.getCityCn();
        }
        locationCity.setText(getString(R.string.current_city_text) + "  " +loctionCityName);
    }

    /**
     * The limit check is skipped for located cities. For example, if isLocation is false and
     * WeatherStore is full, a toast is shown and the screen stays open. Otherwise the caller
     * receives result code 2 with extras province (always ""), city, cityid and isLocation.
     */
    private void returnCityResult(String cityName, String cityId, Boolean isLocation) {
        if (!isLocation && WeatherStore.isFull(this)) {
            Toast.makeText(this, R.string.weather_cityadd_error_2, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("province", "");
        intent.putExtra("city", cityName);
        intent.putExtra("cityid", cityId);
        intent.putExtra("isLocation", isLocation);
        setResult(2, intent);
        finish();
    }

    /**
     * Empty text restores the hot-city title and grid and hides the clear button. Any other text
     * runs the search, shows the result list and hides the grid.
     */
    private void filterCities(String paramString) {
        if (paramString.length() == 0) {
            hotCityTitle.setText(getString(R.string.hot_cities));
            clearButton.setVisibility(View.GONE);
            // Reattaches the current hot-city adapter, which may have been rebuilt since the last
            // time the grid was shown.
            hotCityGrid.setAdapter(hotCityAdapter);
            searchListView.setVisibility(View.GONE);
            hotCityGrid.setVisibility(View.VISIBLE);
        } else {
            hotCityTitle.setText("");
            clearButton.setVisibility(View.VISIBLE);
            searchAdapter.search(paramString);
            searchListView.setAdapter(searchAdapter);
            searchListView.setVisibility(View.VISIBLE);
            hotCityGrid.setVisibility(View.GONE);

            // Warns about the network only when the local "weathercity_tmp" database file is
            // missing and there is no connection.
            File weatherCity = new File(getApplicationContext()
                    .getDatabasePath("weathercity_tmp").getPath());

            if (!weatherCity.isFile() && !NetworkUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.please_check_network_status, Toast.LENGTH_LONG)
                        .show();
            }

        }

    }
    /**
     * Runs on the loader thread. An empty string leaves both lists empty. A malformed entry throws
     * before the lists are replaced, so they keep their previous contents. The new lists are
     * handed over on the main thread.
     */
    public void parseCityList(String cityListJsonstr)  throws Exception {
        final List<String> names = new ArrayList<String>();
        final List<String> ids = new ArrayList<String>();
        if (! StringUtils.isEmpty(cityListJsonstr)) {
            JSONArray cityListJson = new JSONArray(cityListJsonstr.toString());
            int totalCityChannels = cityListJson.length();

            ids.clear();
            names.clear();
            // Puts the locate label first in both lists so that index 0 is the location cell. An
            // array of n cities gives lists of n + 1 items.
            names.add(getString(R.string.locate));
            ids.add(getString(R.string.locate));

            for (int i = 0; i < totalCityChannels; i++) {
                JSONObject chan = cityListJson.getJSONObject(i);
                String cityName = chan.getString("city");
                String cityId = chan.getString("cityid");
                names.add(cityName);
                ids.add(cityId);

            }
        }
        // The swap runs on the main thread, because initViews and the click listeners read these
        // fields there.
        locationHandler.post(new Runnable() {
            public void run() {
                hotCityNames = names;
                hotCityIds = ids;
            }
        });
    }
    /**
     * Starts a new thread on each call. Any exception from the download or the parse is printed.
     * Message 4 is still sent, so the screen always gets the completion signal, even if the lists
     * were left unchanged.
     */
    public void loadCityData() {
        new Thread(new Runnable() {
            public void run() {

                try {
                    if (NetworkUtils.isNetworkAvailable(WeatherAddCity.this)) {
                        // The field is replaced only if the call returns. If it throws,
                        // parseCityList is skipped and the previous lists stay in place.
                        cityListJson = HttpRequester.getText("https://weather.example/maya_https/weather/MoJiHotCitys");
                    }
                    parseCityList(cityListJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sent after parseCityList has posted its swap, so handler case 4 sees the new
                // lists.
                Message msg = new Message();
                msg.what = 4;
                locationHandler.sendMessage(msg);

            }
        }).start();
    }
}

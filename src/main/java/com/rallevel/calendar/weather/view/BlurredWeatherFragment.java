/*
 * Shows one city's weather as a scrolling card list over a blurred background, with an animated
 * effect layer chosen from the current condition code and whether it is day or night. A
 * pull-to-refresh gesture runs CheckCityTask. On success it posts MSG_WEATHER_UPDATE to the
 * handler, which reloads the city from WeatherStore and redraws the adapter, the background and
 * the effect. Scrolling the list raises the blur level and fades the effect views. Visibility
 * changes start or stop the effects and refresh data that is stale. createShareBitmap renders the
 * cards off screen into one tall image for sharing.
 */
package com.rallevel.calendar.weather.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.weather.adapter.WeatherAdapter;
import com.rallevel.calendar.weather.entities.CheckCityTask;
import com.rallevel.calendar.weather.entities.CurrentConditions;
import com.rallevel.calendar.weather.entities.LunarDate;
import com.rallevel.calendar.weather.entities.RecyclerClickListener;
import com.rallevel.calendar.weather.entities.RefreshHeaderView;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.effect.StarView;
import com.rallevel.calendar.weather.util.BitmapUtils;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.ImageShareHelper;
import com.rallevel.calendar.weather.util.ScreenUtils;
import com.rallevel.calendar.weather.util.StringUtils;
import com.rallevel.calendar.weather.util.TimeRangeUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.Calendar;

public class BlurredWeatherFragment extends BaseFragment implements WeatherAdapter.OnCardClickListener {
    /**
     * Message code that loadWeather sends and the handler tests; no other `what` value is handled.
     */
    public static int MSG_WEATHER_UPDATE = 1;
    LinearLayoutManager layoutManager;
    Bitmap blurBitmap;
    /**
     * Each code list is wrapped in commas so that contains() matches whole codes only: ",3," is
     * not found in ",1,31," because ",3" is followed by "1", while ",31," is found.
     */
    public static String CLEAR_CODES = ",0,30,";
    public static String CLOUDY_CODES = ",1,31,";
    public static String HAZE_CODES = ",18,32,45,46,";
    public static String SNOW_CODES = ",14,15,16,17,26,27,28,34,";
    public static String RAIN_CODES = ",3,4,5,7,8,9,10,11,12,19,21,22,23,24,25,33,";
    public static String SAND_CODES = ",20,29,36,";
    public static String OVERCAST_CODES = ",2,";
    public static String SLEET_CODES = ",6,";
    /**
     * Used only by updateBackground; showWeatherEffect has no branch for these codes, so they pick
     * a background but no effect.
     */
    public static String WIND_CODES = ",35,";
    private BlurredView blurredView;
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Running sum of the vertical scroll deltas from onScrolled, clamped at 0, which drives the
     * blur, the alpha and the sun visibility.
     */
    private int scrollOffset;
    /**
     * Kept in 0..100 by onScrolled and passed to blurredView and to the header background alpha.
     */
    private int blurLevel;
    WeatherAdapter adapter;
    private RefreshHeaderView refreshHeader;
    TwinklingRefreshLayout refreshLayout;
    TextView bgTextView;
    RelativeLayout meteorLayout;
    FrameLayout contentLayout;
    MeteorView meteorView0;
    MeteorView meteorView1;
    MeteorView meteorView2;
    MeteorView meteorView3;
    CloudView cloudOverlay;
    StarView starView;
    SnowView snowView;
    RainView rainView;
    SunView sunView;
    ImageView sunIcon;
    /**
     * Written by updateBackground and read by showWeatherEffect and showCloudView, so
     * updateBackground must run first for the effect to match the time of day.
     */
    Boolean isDay = true;
    /**
     * Last background resource chosen, reused as the header background of the share image.
     */
    int backgroundRes = R.drawable.night_qing_yun;
    /**
     * Created without an explicit Looper, so messages run on the thread that built the fragment.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message message) {
            if(message.what == MSG_WEATHER_UPDATE) {
                // Key written by loadWeather; the data itself is not in the message and is read
                // back from WeatherStore.
                String cityid = message.getData().getString("cityid");
                if(adapter != null) {
                    WeatherData weatherData = WeatherStore.getCity(context, cityid);
                    if(weatherData == null) {
                        return;
                    }
                    weatherInfo = weatherData;
                    adapter.setWeatherData(weatherData);
                    CurrentConditions currentConditions = weatherInfo.getCurrentConditions();
                    if(currentConditions != null) {
                        String new_weatherCode = "," + currentConditions.getIcon() + ",";
                        // With fewer than two forecast entries, fixed 18:00 sunset and 06:00
                        // sunrise are used. Otherwise the sunset and sunrise of the entry at index
                        // 1 are used.
                        if(weatherInfo == null || weatherInfo.getForecastConditions() == null || weatherInfo.getForecastConditions().size() <= 1) {
                            updateBackground(new_weatherCode, "18:00", "06:00");
                        } else {
                            updateBackground(new_weatherCode, weatherInfo.getForecastConditions().get(1).getSunset(), weatherInfo.getForecastConditions().get(1).getSunrise());
                        }
                        // Old animations are stopped before the show method replaces the children
                        // of contentLayout with a new effect view.
                        stopAllEffects();
                        showWeatherEffect();
                    }
                }
            }
        }
    };
    /**
     * Set when the target card lies below the visible range; the next onScrolled call clears it
     * and calls scrollToItem again to align the card's top.
     */
    private boolean pendingScroll = false;
    /**
     * 0 makes scrollToItem use smoothScrollBy for a visible target; any other value makes it jump
     * with scrollBy. onCardClick sets 0 and a tap on item 0 sets 1.
     */
    int scrollState = 0;
    Context context;
    WeatherData weatherInfo;
    String weatherCode;

    /**
     * No-argument constructor for framework recreation; context and weatherInfo stay null on this
     * path.
     */
    public BlurredWeatherFragment() {
    }

    /**
     * These values are held only in fields, not in the arguments bundle, so they are absent when
     * the framework recreates the fragment through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public BlurredWeatherFragment(Context weatherFragment, WeatherData weatherData) {
        context = weatherFragment;
        weatherInfo = weatherData;
    }

    /**
     * Returns true when weatherInfo exists but lacks current conditions or forecasts, or when the
     * stored update time is 60 minutes or more behind System.currentTimeMillis(). A missing, empty
     * or zero update time leaves offset at 0, and a non-numeric one makes parseLong throw
     * NumberFormatException.
     */
    private boolean needsRefresh() {
        long offset = 0;
        if(weatherInfo != null && weatherInfo.getCurrentConditions() != null) {
            String strUpdateTime = weatherInfo.getCurrentConditions().getUpdateTime();
            if(!StringUtils.isEmpty(strUpdateTime)) {
                long updateTime = Long.parseLong(strUpdateTime);
                if(updateTime != 0) {
                    offset = DateUtils.minutesBetween(Long.parseLong(strUpdateTime), System.currentTimeMillis());// 超过一小时自动更新
                }
            }
        }
        // Because && binds tighter than ||, the age test applies even when weatherInfo is null.
        // For example, an update 90 minutes old gives offset 90, which is at least 60, so the
        // result is true.
        if(weatherInfo != null && (
                weatherInfo.getCurrentConditions() == null || weatherInfo.getForecastConditions() == null || weatherInfo.getForecastConditions().size() == 0) || offset >= 1 * 60) {
            return true;
        }
        return false;
    }

    private void stopRainView() {
        if(rainView != null) {
            rainView.stopAnimation();
        }
    }

    /**
     * Picks at most one effect by the first list that holds the code, so cloudy and overcast are
     * tested before the others. Sleet reuses snow, sand reuses haze, and wind or unknown codes
     * start nothing.
     */
    private void showWeatherEffect() {
        if(weatherInfo == null || weatherInfo.getCurrentConditions() == null) {
            stopAllEffects();
            return;
        }
        CurrentConditions currentWeatherItem = weatherInfo.getCurrentConditions();
        weatherCode = "," + currentWeatherItem.getIcon() + ",";
        // Example: icon 31 gives ",31,", which is found in CLOUDY_CODES, so the cloud overlay is
        // shown.
        if(CLOUDY_CODES.contains(weatherCode) || OVERCAST_CODES.contains(weatherCode)) {
            showCloudView();
        } else if(SNOW_CODES.contains(weatherCode)) {
            showSnowView();
        } else if(RAIN_CODES.contains(weatherCode)) {
            showRainView();
        } else if(CLEAR_CODES.contains(weatherCode)) {
            // 晴 有流星雨
            if(!isDay) {
                startMeteors();
                showStarView();
            } else {
                showSunView();
            }
        } else if(SLEET_CODES.contains(weatherCode)) {// 雨夹雪招待和下雪一样效果
            showSnowView();
        } else if(HAZE_CODES.contains(weatherCode)) {
            showHazeView();
        } else if(SAND_CODES.contains(weatherCode)) {
            showHazeView();
        }
    }

    /**
     * i and j are the adapter positions of the first and last attached children. The target is
     * either scrolled into view, aligned to the top, or scrolled toward with a deferred alignment.
     */
    private void scrollToItem(RecyclerView view, int position) {
        int i = view.getChildLayoutPosition(view.getChildAt(0));
        int j = view.getChildLayoutPosition(view.getChildAt(-1 + view.getChildCount()));
        // Target above the visible range: smoothScrollToPosition brings it to the top edge.
        if(position < i) {
            view.smoothScrollToPosition(position);
            return;
        }
        // Target visible: scrolling by its child's top moves it to the top. Example: first visible
        // 0, position 1, child top 640 gives a scroll of 640 px.
        if(position <= j) {
            int k = position - i;
            if((k < 0) || (k >= view.getChildCount())) {
                return;
            }
            int offset = view.getChildAt(k).getTop();
            if(scrollState == 0) {
                view.smoothScrollBy(0, offset);
                return;
            }
            view.scrollBy(0, offset);
            return;
        }
        // Target below the visible range: smoothScrollToPosition stops once it is on screen, so
        // pendingScroll lets onScrolled finish the top alignment.
        view.smoothScrollToPosition(position);
        pendingScroll = true;
    }

    private void stopSnowView() {
        if(snowView != null) {
            snowView.stopAnimation();
        }

    }

    /**
     * Each show method builds a new effect view, starts it, and then replaces every child of
     * contentLayout with it. The view is still started when contentLayout is null, but it is then
     * not attached.
     */
    private void showSnowView() {
        if(getContext() == null) {
            return;
        }
        snowView = new SnowView(getContext());
        snowView.startAnimation();
        if(contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(snowView);
        }
    }

    private void showStarView() {
        if(getContext() == null) {
            return;
        }
        this.starView = new StarView(getContext());
        starView.start(0, -1, true);
        if(contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(starView);
        }
    }

    private void showSunView() {
        if(getContext() == null) {
            return;
        }
        sunView = new SunView(getContext());
        sunView.startAnimation();
        if(contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(sunView);
        }
    }

    /**
     * setTime is the sunset and sunRT the sunrise. isDay comes from TimeRangeUtils for the current
     * time between them, and is updated even when the fragment is not added.
     */
    private void updateBackground(String code, String setTime, String sunRT) {
        int background;
        isDay = TimeRangeUtils.isNowInRange(sunRT, setTime);
        weatherCode = code;
        // Each branch has a day drawable and, apart from haze and sand, a night variant. Codes in
        // no list fall back to weather_default_bg.
        if(CLOUDY_CODES.contains(code)) {
            background = R.drawable.day_yun;
            if(!isDay) {
                background = R.drawable.night_yun;
            }
        } else if(SNOW_CODES.contains(code)) {
            background = R.drawable.day_xue;
            if(!isDay) {
                background = R.drawable.night_xue;
            }
        } else if(RAIN_CODES.contains(code)) {
            background = R.drawable.day_yu;
            if(!isDay) {
                background = R.drawable.night_yu;
            }
        } else if(CLEAR_CODES.contains(code)) {
            // meteorLayout visibility is changed only in this branch: shown for clear nights and
            // hidden for clear days.
            background = R.drawable.day_qing_yun;
            if(!isDay) {
                background = R.drawable.night_qing_yun;
                if(meteorLayout != null) {
                    meteorLayout.setVisibility(View.VISIBLE);
                }
            } else if(meteorLayout != null) {
                meteorLayout.setVisibility(View.GONE);
            }
        } else if(OVERCAST_CODES.contains(code)) { // 阴
            background = R.drawable.day_yintian;
            if(!isDay) {
                background = R.drawable.night_yintian;
            }
        } else if(SLEET_CODES.contains(code)) { // 雨夹雪
            background = R.drawable.day_yu_xue;
            if(!isDay) {
                background = R.drawable.night_yu_xue;
            }
        } else if(HAZE_CODES.contains(code)) { // 雾
            background = R.drawable.wumai;
        } else if(SAND_CODES.contains(code)) { // 尘
            background = R.drawable.shachen;
        } else if(WIND_CODES.contains(code)) { // 涵盖风的情况
            background = R.mipmap.wind_day_bg;
            if(!isDay) {
                background = R.mipmap.wind_night_bg;
            }
        } else {
            background = R.drawable.weather_default_bg;
        }
        // Stored before the isAdded check, so createShareBitmap gets the new background even if no
        // bitmap is decoded.
        backgroundRes = background;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // getResources() throws IllegalStateException on a detached fragment, so decoding happens
        // only while added.
        if(isAdded()) {
            // An OutOfMemoryError during decoding is caught and dropped, and blurredView keeps
            // whatever image it had.
            try {
                if(blurBitmap != null && !blurBitmap.isRecycled()) {
                    blurBitmap.recycle();
                    blurBitmap = null;
                }
                // Decoded at screen width and height through BitmapUtils.
                blurBitmap = BitmapUtils.decodeScaled(getResources(), background, ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()));
                blurredView.setBlurredImg(blurBitmap);
                // Clearing the field after handing the bitmap to blurredView means neither onPause
                // nor the next call recycles the image now on screen.
                if(blurBitmap != null) {
                    blurBitmap = null;
                }
            } catch(OutOfMemoryError e) {
            }
        }
    }

    /**
     * Both callbacks end the refresh animation. On success the method waits 300 ms, queues
     * MSG_WEATHER_UPDATE for the station, and also copies the stored data into weatherInfo. A null
     * context returns before any task starts.
     */
    private void loadWeather(final Context ctx, final String cityName, final String station) {
        if(ctx == null) {
            return;
        }

        new CheckCityTask(ctx, false, new CheckCityTask.CheckCallback() {
            public void onError() {
                refreshLayout.finishRefreshing();
            }

            public void onSuccess(Boolean success) {
                refreshLayout.finishRefreshing();
                if(success) {
                    try {
                        Thread.sleep(300L);
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    // The station id is the key that the handler passes to WeatherStore.getCity.
                    bundle.putString("cityid", station);
                    message.setData(bundle);
                    message.what = MSG_WEATHER_UPDATE;
                    handler.sendMessage(message);
                    // The handler performs the same store lookup again when it processes the
                    // message, and also updates the adapter and the visuals.
                    WeatherData info = WeatherStore.getCity(ctx, station);
                    if(info != null)
                        weatherInfo = info;
                }
            }
        }).checkCity(cityName, "", station);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated only once and then reused, but initViews runs on every call,
        // rebuilding the adapter and the listeners on the same views.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.blurred_weather_activity, container, false);
        }
        initViews(rootView, getActivity());
        return rootView;
    }

    private void stopMeteors() {
        if(meteorView0 != null) {
            meteorView0.stop();
        }
        if(meteorView1 != null) {
            meteorView1.stop();
        }
        if(meteorView2 != null) {
            meteorView2.stop();
        }
        if(meteorView3 != null) {
            meteorView3.stop();
        }
    }

    private void startMeteors() {
        if(meteorView0 != null) {
            meteorView0.start2();
        }
        if(meteorView1 != null) {
            meteorView1.start2();
        }
        if(meteorView2 != null) {
            meteorView2.start2();
        }
        if(meteorView3 != null) {
            meteorView3.start2();
        }
    }

    private void showRainView() {
        if(getContext() == null) {
            return;
        }
        rainView = new RainView(getContext());
        rainView.startAnimation();
        if(contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(rainView);
        }
    }

    private void showCloudView() {
        if(getContext() == null) {
            return;
        }
        // Cloud and haze share one overlay field. It is built again on each call so that its day
        // and haze flags match the current weather.
        this.cloudOverlay = new CloudView(getContext(), isDay, false);
        cloudOverlay.startAnimation();
        if(contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(cloudOverlay);
        }

    }

    /**
     * Shares cloudOverlay with stopHazeView, so either one stops whichever overlay was last built.
     */
    private void stopCloudView() {
        if(cloudOverlay != null) {
            cloudOverlay.stopAnimation();
        }
    }

    /**
     * Built with the day flag false and the haze flag true whatever isDay is; sand codes also land
     * here.
     */
    private void showHazeView() {
        if(getContext() == null) {
            return;
        }
        this.cloudOverlay = new CloudView(getContext(), false, true);
        cloudOverlay.startAnimation();
        if(contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(cloudOverlay);
        }
    }

    private void stopHazeView() {
        if(cloudOverlay != null) {
            cloudOverlay.stopAnimation();
        }
    }

    /**
     * Binds the views, sets up the refresh header (64 high, at most 100, with load-more and
     * overscroll off), and draws the first background when data exists. It then wires the adapter,
     * the tap handler and the scroll listener. No effect is started here; onVisibilityChanged
     * starts them.
     */
    private void initViews(View parentView, Context context) {
        layoutManager = new LinearLayoutManager(context);
        sunIcon = (ImageView) parentView.findViewById(R.id.sun_icon);
        sunIcon.setVisibility(View.GONE);
        contentLayout = (FrameLayout) parentView.findViewById(R.id.fllayout);
        bgTextView = (TextView) parentView.findViewById(R.id.weather_layout_bg);
        // The background starts fully opaque; the first onScrolled call rewrites its alpha from
        // blurLevel.
        bgTextView.getBackground().setAlpha(255);
        meteorLayout = (RelativeLayout) parentView.findViewById(R.id.meteor_layout);
        meteorView0 = (MeteorView) parentView.findViewById(R.id.img_meteor0);
        meteorView1 = (MeteorView) parentView.findViewById(R.id.img_meteor1);
        meteorView2 = (MeteorView) parentView.findViewById(R.id.img_meteor2);
        meteorView3 = (MeteorView) parentView.findViewById(R.id.img_meteor3);
        refreshHeader = new RefreshHeaderView(context);
        refreshHeader.setRefreshHeaderColorFilter(context.getResources().getColor(R.color.white));
        refreshLayout = (TwinklingRefreshLayout) parentView.findViewById(R.id.refresher);
        refreshLayout.setHeaderView(refreshHeader);
        refreshLayout.setHeaderHeight(64f);
        refreshLayout.setMaxHeadHeight(100f);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout mRefreshLayout) {
                if(weatherInfo != null) {
                    // Passes the constructor's context, which is null after the empty constructor,
                    // and in that case loadWeather returns at once.
                    loadWeather(BlurredWeatherFragment.this.context, weatherInfo.getCityName(), weatherInfo.getCityId());
                }
            }
        });
        blurredView = (BlurredView) parentView.findViewById(R.id.blurredview);
        if(weatherInfo != null && weatherInfo.getCurrentConditions() != null) {
            weatherCode = "," + weatherInfo.getCurrentConditions().getIcon() + ",";
            // Same sunset and sunrise choice as the handler: the entry at index 1 when there are
            // more than one, otherwise 18:00 and 06:00.
            if(weatherInfo != null && weatherInfo.getForecastConditions() != null && weatherInfo.getForecastConditions().size() > 1) {
                updateBackground(weatherCode, weatherInfo.getForecastConditions().get(1).getSunset(), weatherInfo.getForecastConditions().get(1).getSunrise());
            } else {
                updateBackground(weatherCode, "18:00", "06:00");
            }
        }
        final float density = ScreenUtils.getDensity(context);
        adapter = new WeatherAdapter(context, weatherInfo);
        recyclerView = (RecyclerView) parentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnCardClickListener(this);

        recyclerView.addOnItemTouchListener(
                new RecyclerClickListener(new RecyclerClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A tap on the first card jumps card 1 to the top, because scrollState 1
                        // makes scrollToItem use scrollBy.
                        if(position == 0) {
                            scrollState = 1;
                            scrollToItem(recyclerView, 1);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                })
        );
        // initViews runs on every onCreateView over the same reused views, so the previous
        // listener is removed to keep them from stacking.
        if(scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset = scrollOffset + dy;
                // Clamping at 0 stops an upward fling past the top from driving the blur negative.
                if(scrollOffset < 0) {
                    scrollOffset = 0;
                }
                int alpha = 255;
                // Beyond 600 px: blur 100, blurred top 10 dp, alpha 255. Otherwise top is
                // offset/10, blur is offset/5 and alpha is offset/8, since 600/75 is 8 in integer
                // maths. Example: 300 px gives top 30, blur 60, alpha 37.
                if(Math.abs(scrollOffset) > 600) {
                    blurredView.setBlurredTop((int) (10 * density));
                    blurLevel = 100;
                    alpha = 255;
                } else {
                    blurredView.setBlurredTop(scrollOffset / 10);
                    blurLevel = Math.abs(scrollOffset) / 5;
                    alpha = Math.abs(scrollOffset) / (600 / 75);
                }
                if(blurLevel < 0) {
                    blurLevel = 0;
                }
                // Offsets from 501 to 600 give a blur above 100, for example 550/5 = 110, so they
                // are clamped to 100.
                if(blurLevel > 100) {
                    blurLevel = 100;
                }
                blurredView.setBlurredLevel(blurLevel);
                if(alpha > 200) {
                    alpha = 200;
                }
                // Inverts alpha over 0..200 into 255..0, with a floor of 50 so effects never
                // vanish. Example: alpha 37 gives 163*255/200 = 207, and alpha 200 gives 0, raised
                // to 50.
                int tempAlpha = (200 - alpha) * 255 / 200;
                if(tempAlpha < 50) {
                    tempAlpha = 50;
                }
                if(rainView != null) {
                    rainView.setImgAlpha(tempAlpha);
                }
                if(snowView != null) {
                    snowView.setAlpha(tempAlpha);
                }
                // The sun view is visible until the blur reaches 100 and hidden from then on.
                if(blurLevel < 100) {
                    if(sunView != null) {
                        sunView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(sunView != null) {
                        sunView.setVisibility(View.GONE);
                    }
                }

                if(cloudOverlay != null) {
                    cloudOverlay.setAlpha(tempAlpha);
                }
                bgTextView.setVisibility(View.VISIBLE);
                // Example: blurLevel 60 gives (int)(2.55*60) = 153.
                bgTextView.getBackground().setAlpha((int) (2.55 * blurLevel));// 0-255
                // Cleared before the call so that the alignment pass runs only once per deferred
                // scroll.
                if(pendingScroll) {
                    pendingScroll = false;
                    scrollToItem(BlurredWeatherFragment.this.recyclerView, 1);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void stopStarView() {
        if(null != starView) {
            starView.stop();
        }
    }

    /**
     * Stops every effect view held in a field, but leaves them in contentLayout; the next show
     * call replaces them.
     */
    public void stopAllEffects() {
        stopSunView();
        stopCloudView();
        stopSnowView();
        stopRainView();
        stopMeteors();
        stopStarView();
        stopHazeView();
    }

    public void stopSunView() {
        if(null != sunView) {
            sunView.stopAnimation();
        }
    }

    @Override
    public void onCardClick(int scrollOffset) {
        if(scrollOffset == 0) {
            scrollState = 0;
            scrollToItem(recyclerView, 1);
        }
    }

    @Override
    protected void onVisibilityChanged(final boolean visible) {
        super.onVisibilityChanged(visible);
        // Effect views are started and stopped inside runOnUiThread so that those view calls run
        // on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(visible) {
                    showWeatherEffect();
                } else {
                    stopAllEffects();
                }
            }
        });
        // A refresh starts only when the fragment is visible, the adapter has cards, and
        // needsRefresh reports missing or hour-old data. Becoming hidden ends any running refresh.
        if(visible) {
            if(adapter != null && adapter.getItemCount() > 0) {
                if(needsRefresh()) {
                    if(refreshLayout != null) {
                        refreshLayout.startRefresh();
                    }
                }
            }
        } else {
            if(refreshLayout != null) {
                refreshLayout.finishRefreshing();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops any queued MSG_WEATHER_UPDATE so the handler does not touch the adapter or the
        // views after destruction.
        super.onDestroy();
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recycles only a bitmap still held by the field; one already passed to blurredView has
        // been cleared from it.
        if(blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
    }

    /**
     * 生成带二维码的分享图片
     * 使用内存缓存
     *
     * @param cityName
     */
    public Bitmap createShareBitmap(Context context, String cityName) {
        // Draws card 0 as a header with the city name and a date and lunar line. Cards 1 to
        // count-2 are stacked over a strip taken from the blurred background, and the last card is
        // left out. Header, body and the QR image are then joined top to bottom with
        // ImageShareHelper.
        if(recyclerView == null) {
            return null;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter == null) {
            return null;
        }
        int totalHeight = 0;
        int totalItem = adapter.getItemCount();
        // LruCache's default sizeOf counts entries, so this limit is an entry count: a 256 MB heap
        // gives 262144 KB and a limit of 32768 entries.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        LruCache<String, Bitmap> bmpCache = new LruCache<>(cacheSize);
        int width = ScreenUtils.getScreenWidth(context);
        float density = ScreenUtils.getDensity(getActivity());
        RecyclerView.ViewHolder dHolder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(0));
        adapter.onBindViewHolder(dHolder, 0);
        // The 50 dp top padding makes room for the city name and the date line, drawn with
        // baselines at 30 dp and 55 dp.
        dHolder.itemView.setPadding(0, (int) (50 * density), 0, -(int) (85 * density));
        dHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The header is laid out to screen height minus status bar, and the context must be an
        // AppCompatActivity for this cast.
        dHolder.itemView.layout(0, 0, width, ScreenUtils.getScreenHeight(context) - ScreenUtils.getStatusBarHeight((AppCompatActivity) context));
        dHolder.itemView.setDrawingCacheEnabled(true);
        dHolder.itemView.buildDrawingCache();
        dHolder.itemView.setBackgroundResource(backgroundRes);
        Bitmap bitmap = dHolder.itemView.getDrawingCache();
        if(bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);// 画笔
            paint.setColor(Color.WHITE);
            paint.setTextSize((int) (16 * density));
            paint.setDither(true); // 获取跟清晰的图像采样
            paint.setFilterBitmap(true);// 过滤一些
            paint.setAntiAlias(true);
            Rect bounds = new Rect();
            paint.getTextBounds(cityName, 0, cityName.length(), bounds);
            // Centred horizontally: for a 1080 px bitmap and 200 px of text, x = 540 - 100 = 440.
            canvas.drawText(cityName, bitmap.getWidth() / 2 - bounds.width() / 2, 30 * density, paint);
            LunarDate lunarDate = new LunarDate(Calendar.getInstance());
            String dataAndLunar = DateUtils.getDateText() + " " + DateUtils.getWeekText() + "   " + context.getResources().getString(R.string.lunar_text) + lunarDate.getLunarText();

            paint.setTextSize((int) (13 * density));
            paint.getTextBounds(dataAndLunar, 0, dataAndLunar.length(), bounds);
            canvas.drawText(dataAndLunar, bitmap.getWidth() / 2 - bounds.width() / 2, 55 * density, paint);
            bmpCache.put(String.valueOf(0), bitmap);
        }

        // Each card is measured at screen width with unbounded height so it takes its natural
        // height; totalHeight adds these up to size the body.
        for(int i = 1; i < totalItem - 1; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            holder.itemView.layout(0, 0, width, holder.itemView.getMeasuredHeight());
            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache();
            bitmap = holder.itemView.getDrawingCache();
            if(bitmap != null) {
                bmpCache.put(String.valueOf(i), bitmap);
            }
            totalHeight += holder.itemView.getMeasuredHeight();
        }

        Bitmap bg = blurredView.getmBlurredBitmap();
        int bgHeight = bg.getHeight();
        // The strip is the bottom fifth of the blurred image: a 1920 px bitmap gives 384 px
        // starting at y = 1536.
        int cutHeight = (int) (bgHeight / 5);
        Bitmap splitBitmap = Bitmap.createBitmap(bg, 0, bgHeight - cutHeight, bg.getWidth(), cutHeight, null, false);
        // Stretched to screen width by the summed card heights, so the cards are drawn over this
        // background.
        splitBitmap = Bitmap.createScaledBitmap(splitBitmap, width, totalHeight, true);
        Canvas canvas = new Canvas(splitBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true); // 获取跟清晰的图像采样
        paint.setFilterBitmap(true);// 过滤一些

        // Reset so the second loop can use it as the y offset where each cached card is drawn.
        totalHeight = 0;
        for(int i = 1; i < totalItem - 1; i++) {
            Bitmap layerBitmap = bmpCache.get(String.valueOf(i));
            canvas.drawBitmap(layerBitmap, 0, totalHeight, paint);
            totalHeight += layerBitmap.getHeight();
        }

        Bitmap headerBitmap = bmpCache.get(String.valueOf(0));
        // Appended in order header, body, QR image, giving the final top-to-bottom layout of the
        // share image.
        headerBitmap = ImageShareHelper.appendBitmap(headerBitmap, splitBitmap);
        Bitmap qrBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_qr_code);
        headerBitmap = ImageShareHelper.appendBitmap(headerBitmap, qrBitmap);
        return headerBitmap;
    }
}

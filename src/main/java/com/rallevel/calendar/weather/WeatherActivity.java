/*
 * Hosts the weather screen: one WeatherPageFragment in the content frame, a barrage overlay for
 * short user messages, and a button that opens city management. onCreate may open the add-city
 * screen, then creates the fragment and registers a receiver for broadcast actions. It also wires
 * the barrage switch and the send button. Screen results, received broadcasts, the Back key and
 * the permission result all act on the single weatherFragment field, which each handler checks for
 * null. The send panel is a popup whose text goes to sendBarrage, which draws the message on the
 * overlay and hands it to WeatherPusher with a fresh id.
 */
package com.rallevel.calendar.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.MainTab;
import com.rallevel.calendar.R;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.weather.barrage.BarrageItem;
import com.rallevel.calendar.weather.barrage.BarrageView;
import com.rallevel.calendar.weather.entities.WeatherData;
import com.rallevel.calendar.weather.entities.WeatherPusher;
import com.rallevel.calendar.weather.entities.WeatherStore;
import com.rallevel.calendar.weather.location.PushPrefs;
import com.rallevel.calendar.weather.util.StringUtils;
import com.rallevel.calendar.weather.view.WeatherPageFragment;

import java.util.UUID;

public class WeatherActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Inner, non-static receiver, so it can reach weatherFragment and WeatherActivity.this; every
     * branch does nothing when the fragment is null.
     */
    class WeatherReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only four of the eight actions registered in onCreate have a branch here; the other
            // four match no branch and change nothing.
            String action = intent.getAction();
            // A deletion-sequence change and a single-city weather update are handled the same
            // way, by rebuilding the whole pager.
            if(action.equals("com.rallevel.calendar.weather.action.delete.sequence"))
            {
                String cityid = intent.getStringExtra("cityid");
                if (weatherFragment != null)
                {
                    weatherFragment.refreshPager(WeatherActivity.this);
                }
            }
            else if(action.equals("com.rallevel.calendar.weather.action.weather.update")) {
                String cityid = intent.getStringExtra("cityid");
                if (weatherFragment != null) {
                    weatherFragment.refreshPager(WeatherActivity.this);
                }
            }
            else if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                // The system dialog close broadcast carries a "reason" extra; only "homekey" and
                // "recentapps" refresh the current city, so leaving through Home or the recents
                // list triggers the refresh.
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    boolean isHomeKey = reason.equals("homekey");
                    boolean isRecent = reason.equals("recentapps");
                    if (isHomeKey | isRecent) {
                        if (weatherFragment != null) {
                            weatherFragment.refreshCurrentCity();
                        }
                    }
                }
            }else if(action.equals("com.rallevel.calendar.get.share.img")){
                // The share-image broadcast only asks the fragment to prepare the image; sharing
                // itself runs from onRequestPermissionsResult.
                if(weatherFragment!=null){
                    weatherFragment.prepareShareImage();
                }
            }
        }
    }
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy.
     */
    WeatherReceiver receiver = new WeatherReceiver();

    /**
     * The one fragment reference shared by the receiver, result handling, the Back key and the
     * permission callback.
     */
    WeatherPageFragment weatherFragment;
    /**
     * Set when the launching intent has an isFromNotify or isFromWidget extra; it makes Back open
     * MainTab before finishing.
     */
    boolean fromNotify = false;

    /**左侧城市管理按钮**/
    private void initTitleLeft()
    {
        findViewById(R.id.title_left_bt).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                Intent i = new Intent(WeatherActivity.this, CityManagerActivity.class);
                // Request code 5 leads to the branch in onActivityResult that selects a city by
                // its position.
                startActivityForResult(i,5);
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                StatService.onEvent(WeatherActivity.this, "WeatherActivity", "点击进城市管理", 1);
            }
        });
    }

    /**
     * Codes 1 and 3 are add-city requests (onCreate uses 3), and result code 2 means a city was
     * picked. For example, a returned city with isLocation true is stored as checked, then added
     * to the existing fragment or used to build a new one.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1 || requestCode == 3){
            if(resultCode == 2) {
                String city = data.getStringExtra("city");
                String cityId = data.getStringExtra("cityid");
                boolean isLocation = data.getBooleanExtra("isLocation", false);
                boolean hasLocation = data.getBooleanExtra("hasLocation", false);
                WeatherStore weatherStore = new WeatherStore(this);
                // reservedA receives the current time in milliseconds; checked mirrors the
                // isLocation extra.
                WeatherData data2 = new WeatherData();
                data2.setCityName(city);
                data2.setCityId(cityId);
                data2.setReservedA(System.currentTimeMillis());
                if (isLocation){
                    data2.setChecked(true);
                }else {
                    data2.setChecked(false);
                }
                // The city is written through WeatherStore before the fragment is told about it.
                weatherStore.addCity(data2);

                if (weatherFragment != null){
                    weatherFragment.addCity(data2, hasLocation);
                } else {
                    // Fallback when no fragment exists yet: a new fragment is built around the
                    // chosen city and shown.
                    weatherFragment = new WeatherPageFragment(data2);
                    showFragment(weatherFragment);
                }
            }
        }else if(requestCode == 5){
            if(resultCode == RESULT_OK){
                // The position defaults to 0 when the extra is missing, which selects the first
                // city.
                int position = data.getIntExtra("position", 0);
                if(weatherFragment != null){
                    weatherFragment.selectCity(position);
                }
            }
        }
    }

    /**
     * replace removes whatever fragment sits in content_frame. Any exception from building or
     * committing the transaction is printed and swallowed, so the activity keeps running without
     * the new fragment.
     */
    private void showFragment(Fragment fragment){
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.commit();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColor(this, Color.TRANSPARENT);
        setContentView(R.layout.main_layout);
        // Screen density, later scaled by 0.4 for each barrage item sent.
        density = getResources().getDisplayMetrics().density;
        barrageSettings = new PushPrefs(this);
        // The stored id list is reset at every creation; sendBarrage appends to it with a comma
        // separator.
        barrageSettings.setUuid("");
        barrageSettings.isMsgOpen();
        initTitleLeft();
        // Three launch cases: a non-empty city extra opens nothing; a true location_fail extra, or
        // a cityid extra that is present but empty, opens WeatherAddCity with request code 3. If
        // none match, nothing is opened.
        if(getIntent().hasExtra("city") && !StringUtils.isEmpty(getIntent().getStringExtra("city")))
        {
            // a city was passed in, nothing to pick
        }else if(getIntent().hasExtra("location_fail") && getIntent().getBooleanExtra("location_fail", false))
        {
            Intent intent = new Intent(this, WeatherAddCity.class);
            startActivityForResult(intent, 3);
        }else if(getIntent().hasExtra("cityid") && StringUtils.isEmpty(getIntent().getStringExtra("cityid")))
        {
            Intent intent = new Intent(this, WeatherAddCity.class);
            startActivityForResult(intent, 3);
        }

        if (getIntent().hasExtra("isFromNotify") || getIntent().hasExtra("isFromWidget")){
            fromNotify = true;
        }
        // The fragment is always created here without a city. A city picked in WeatherAddCity
        // reaches it later through addCity, because the field is non-null by then.
        weatherFragment = new WeatherPageFragment();
        showFragment(weatherFragment);
        //获取屏幕尺寸
        WindowManager wm = this.getWindowManager();
        wm.getDefaultDisplay().getWidth();
        @SuppressWarnings("deprecation")
        int height = wm.getDefaultDisplay().getHeight();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rallevel.calendar.weather.action.delete.sequence");
        filter.addAction("com.rallevel.calendar.weather.action.location.success");
        filter.addAction("com.rallevel.calendar.weather.action.weather.update");
        filter.addAction("com.rallevel.calendar.weather.action.all.weather.update");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("com.rallevel.calendar.scrolled.alpha");
        filter.addAction("com.rallevel.calendar.has.danmu");
        filter.addAction("com.rallevel.calendar.get.share.img");
        AppUtils.registerAppReceiver(this, receiver, filter);
        // The overlay and its two controls; only the switch starts visible.
        danmakuView = (BarrageView) findViewById(R.id.danmakuView);
        switcherLayout = (RelativeLayout)findViewById(R.id.switcher_layout);
        sendLayout = (RelativeLayout)findViewById(R.id.send_layout);
        switcherView = (TextView)findViewById(R.id.switcher);
        switcherLayout.setOnClickListener(this);
        sendLayout.setOnClickListener(this);
        /**
                 * 默认隐藏弹幕
                 */
        sendLayout.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy()
    {
        if (sendPopup != null)
        {
            sendPopup.dismiss();
        }
        super.onDestroy();
        if (receiver != null)
        {
            unregisterReceiver(receiver);
        }
    }

    float density;
    PushPrefs barrageSettings;
    private BarrageView danmakuView;
    private PopupWindow sendPopup;
    private TextView switcherView;
    RelativeLayout switcherLayout;
    RelativeLayout sendLayout;
    /**
     * One listener serves four views: the switch and send button in the layout, and the send and
     * delete buttons inside the popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.switcher_layout:
                /**
                 * 弹幕的开关  默认是隐藏的
                 */

                if(danmakuView.isHidden()){
                    barrageSettings.setMsgOpen(true);
                    switcherView.setBackgroundResource(R.drawable.barrage_open);
                    danmakuView.show();
                    //顶部发布弹幕消息按钮出现时执行。
                    if(sendLayout.getVisibility()==RelativeLayout.GONE){
                        Animation a = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
                        sendLayout.startAnimation(a);
                    }
                    sendLayout.setVisibility(RelativeLayout.VISIBLE);
                    com.baidu.mobstat.StatService.onEvent(WeatherActivity.this,"WeatherActivity","弹幕开启",1);
                }else{
                    barrageSettings.setMsgOpen(false);
                    switcherView.setBackgroundResource(R.drawable.barrage_close);
                    danmakuView.hide();
                    //顶部发布弹幕消息按钮消失时执行。
                    if(sendLayout.getVisibility()==RelativeLayout.VISIBLE){
                        Animation a = AnimationUtils.loadAnimation(this, R.anim.out_from_right);
                        sendLayout.startAnimation(a);

                    }
                    Handler han = new Handler();
                    han.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendLayout.setVisibility(RelativeLayout.GONE);
                        }
                    },500);
                    com.baidu.mobstat.StatService.onEvent(WeatherActivity.this,"WeatherActivity","弹幕关闭",1);
                }
                break;
            case R.id.send_layout:
                showSendPanel();
                break;
            case R.id.send:
                sendBarrage();
                break;
            case R.id.deleted:
                // Clearing the field fires afterTextChanged, which greys the send button and hides
                // the delete button.
                inputText.setText("");
                break;
        }
    }
    /**
     * True while the input field is non-empty, kept up to date by the text watcher.
     */
    boolean hasInput;
    private TextView sendButton;
    private EditText inputText;
    /**
     * Each call inflates a new panel and replaces sendPopup and the input and send fields with its
     * views.
     */
    public  void showSendPanel(){


        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // If the input method is active, its keyboard state is toggled before the panel opens.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        View view = LayoutInflater.from(this).inflate(R.layout.mess_send_layout, null);
        inputText = view.findViewById(R.id.text);
        sendButton = view.findViewById(R.id.send);
        final ImageView deleteButton = view.findViewById(R.id.deleted);
        sendButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the panel is full width and as tall as
        // its content. It is focusable so the EditText can take keys, and ADJUST_RESIZE lets the
        // window resize when the keyboard appears.
        sendPopup = new PopupWindow(view, -1, -2, true);
        sendPopup.setFocusable(true);
        sendPopup.setOutsideTouchable(true);
        sendPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        sendPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Handler handler = new Handler();
        // Showing is posted with a 10 ms delay rather than done during this call, anchored at the
        // bottom centre of the decor view.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 在底部显示
                sendPopup.showAtLocation(getWindow().getDecorView(),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        },10);

        // Touching the panel outside the input hides the keyboard. Returning false leaves the
        // touch unconsumed, so normal handling continues.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                return false;
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Toggles hasInput, the send button look and the delete button visibility to match
                // an empty or non-empty field.
                if (StringUtils.isEmpty(inputText.getText().toString())) {
                    hasInput = false;
                    sendButton.setBackgroundResource(R.drawable.send_mes_bt);
                    deleteButton.setVisibility(View.GONE);
                } else {
                    hasInput = true;
                    sendButton.setBackgroundResource(R.drawable.send_mes_bt_sel);
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        });

        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action hides the keyboard and sends, the same as tapping
                // send; returning true consumes the action, and other actions pass through.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        //隐藏软键盘
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    sendBarrage();
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Empty text shows a toast and leaves the popup open. Otherwise the popup closes, the message
     * is drawn locally, its id is recorded, and the message is pushed.
     */
    private void sendBarrage(){



        String content = inputText.getText().toString();
        if(TextUtils.isEmpty(content)){
            Toast.makeText(this, R.string.empty_prompt, Toast.LENGTH_SHORT).show();
        }else{
            if(sendPopup!=null){
                sendPopup.dismiss();
            }
            // Removing the hyphens from a random UUID leaves a 32-character hex id.
            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            // Two trailing spaces are added to the displayed text only; the pushed content stays
            // as typed.
            String shownContent = content  + "  ";
            SpannableString spannableString = new SpannableString(shownContent);
            // The item starts at the overlay's current width, uses my_item_color, and takes
            // density*0.4 as its last argument, e.g. 1.2 on a density-3 screen.
            BarrageItem item = new BarrageItem(WeatherActivity.this,spannableString,danmakuView.getWidth(),0, R.color.my_item_color,0,(float) (density*0.4));
            danmakuView.addItem(item);
            if(barrageSettings == null)
                barrageSettings = new PushPrefs(this);
            // Appends the new id with a comma, e.g. a stored "a" becomes "a,<id>"; settings are
            // recreated first if they are null.
            barrageSettings.setUuid(barrageSettings.getUuid()+","+uuid);
            // Receives the original content and the same id recorded above.
            WeatherPusher.saveAndPush(WeatherActivity.this,content,uuid);
            StatService.onEvent(WeatherActivity.this, "WeatherActivity", "发送弹幕", 1);
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timing that onResume starts, under the same page name.
        com.baidu.mobstat.StatService.onPageEnd(this,"天气主页面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.baidu.mobstat.StatService.onPageStart(this,"天气主页面");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: the current city is refreshed, MainTab is opened when fromNotify is
        // set, and the activity finishes; returning true skips the default Back handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if (weatherFragment != null){
                weatherFragment.refreshCurrentCity();
            }
            if (fromNotify) {
                startActivity(new Intent(this, MainTab.class));
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 100 covers the storage permission named in the toast. A null, empty or denied
        // result shows the toast; a granted one asks the fragment to share the weather.
        if (requestCode == 100) {
            if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "获取存储权限失败，请手动开启", Toast.LENGTH_SHORT).show();
            } else {
                if (weatherFragment != null) {
                    weatherFragment.shareWeather();
                }
            }
        }
    }

}

/*
 * Shows the detail of one living-index entry, passed in as name, status and detail intent extras.
 * When the name equals the limit_text resource, detail is read as a JSON list of LifeLimit
 * entries. Only entries with a positive day count from today are kept and shown in a grid, and the
 * status is turned into text by getLimitText. Any other name shows detail and status as plain
 * text. An icon is chosen by keyword in the name. The cancel image and the back key both close the
 * screen with the same transition.
 */
package com.rallevel.calendar.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.R;
import com.rallevel.calendar.adapter.LivingIndexAdapter;
import com.rallevel.calendar.utils.DateUtils;
import com.rallevel.calendar.weather.entities.WeatherData.LifeLimit;
import com.rallevel.calendar.weather.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LivingIndexDialog extends AppCompatActivity {
    /**
     * Parses each LifeLimit date in year-month-day form. It is used only from onCreate, on the
     * main thread.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds the restrictions that pass the date filter. It is cleared before each fill and then
     * given to the adapter.
     */
    List<LifeLimit> indexList = new ArrayList<LifeLimit>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.living_index_dialog_layout);
        Intent intent = getIntent();
        int position = intent.getIntExtra("pos", 0);
        String detail = intent.getStringExtra("detail");
        String status = intent.getStringExtra("status");
        String name = intent.getStringExtra("name");


        TextView statusText = (TextView) findViewById(R.id.status);
        TextView nameText = (TextView) findViewById(R.id.name);
        TextView detailTv = (TextView) findViewById(R.id.des);


        ImageView cancle = (ImageView) findViewById(R.id.cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
        nameText.setText(name);
        RecyclerView limitRv = (RecyclerView) findViewById(R.id.recyclerview);
        limitRv.setLayoutManager(new GridLayoutManager(this, 3));
        limitRv.setHasFixedSize(true);
        // The restriction layout is chosen only when name is non-empty and equals the limit_text
        // string exactly. Any other name takes the plain-text branch below.
        if (!StringUtils.isEmpty(name) && name.equals(this.getResources().getString(R.string.limit_text))) {
            limitRv.setVisibility(View.VISIBLE);
            detailTv.setVisibility(View.GONE);
            String level;
            // Codes longer than one character, except "W" and codes getLimitText maps, get two
            // spaces between their first two characters, and anything after the second is dropped.
            // For example, "123" becomes "1 2".
            if (!StringUtils.isEmpty(status) && !status.equals("W") && getLimitText(this, status).equals(status)) {
                if (status.length()>1){
                    // The middle operand is a String, so this builds text; adding the two chars
                    // directly would have summed their codes.
                    level = status.charAt(0) + "  " + status.charAt(1);
                    status = level;
                }
            }


            Gson gson = new Gson();
            // TypeToken keeps the generic element type for Gson. A null detail makes fromJson
            // return null, which the size check below treats like an empty list.
            List<LifeLimit> limitList = gson.fromJson(detail,new TypeToken<List<LifeLimit>>(){}.getType());
            if (limitList !=null && limitList.size()>0){
                indexList.clear();

                // Keep only restrictions that lie after today
                for (int i = 0; i < limitList.size(); i++) {
                    LifeLimit limit = limitList.get(i);
                    Date date = null;
                    try {
                        // If a date cannot be parsed, the trace is printed and date stays null, so
                        // that entry is skipped.
                        date = dateFormat.parse(limit.getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date == null)
                        continue;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // An entry is kept only when daysBetween(now, date) is positive; zero or
                    // negative results drop it.
                    int days = DateUtils.daysBetween(Calendar.getInstance(),calendar);
                    if (days>0)
                        indexList.add(limit);
                }
                // If no entry passes the filter, the grid is left without an adapter and shows
                // nothing.
                if (indexList!=null && indexList.size()>0){
                    LivingIndexAdapter adapter = new LivingIndexAdapter(this,indexList);

                    limitRv.setAdapter(adapter);
                }
            }
            // A mapped code shows its resource text. Any other code shows as it is, or as
            // reformatted above.
            statusText.setText(getLimitText(this,status));

        } else {
            limitRv.setVisibility(View.GONE);
            detailTv.setVisibility(View.VISIBLE);
            detailTv.setText(detail);
            statusText.setText(status);
        }

        ImageView icon = (ImageView) findViewById(R.id.dialog_icon);

        // The keywords are tested in this order, so a name that holds two of them gets the icon of
        // the earlier one. A non-empty name with no keyword gets the pollution icon, and an empty
        // name leaves the layout's default icon.
        if (!StringUtils.isEmpty(name)) {
            if (name.contains("化妆")) {
                icon.setImageResource(R.drawable.huazhuang);
            } else if (name.contains("洗车")) {
                icon.setImageResource(R.drawable.dialog_xiche);
            } else if (name.contains("感冒")) {
                icon.setImageResource(R.drawable.dialog_ganmao);
            } else if (name.contains("穿衣")) {
                icon.setImageResource(R.drawable.dialog_yifu);
            } else if (name.contains("紫外线")) {
                icon.setImageResource(R.drawable.dialog_ziwaixian);
            } else if (name.contains("运动")) {
                icon.setImageResource(R.drawable.dialog_yundong);
            } else if (name.contains("钓鱼")) {
                icon.setImageResource(R.drawable.fish_icon);
            } else if (name.contains("限行")) {
                icon.setImageResource(R.drawable.dialog_xianxin);
            } else if (name.contains("交通")) {
                icon.setImageResource(R.drawable.jiaotong);
            } else if (name.contains("旅游")) {
                icon.setImageResource(R.drawable.luxing);
            } else {
                icon.setImageResource(R.drawable.dialog_pollution);
            }

        }
        // "" + name turns a null name into the text "null", so the event label is never null.
        StatService.onEvent(this, "LivingIndexDialog", "" + name, 1);
    }

    /**
     * Maps a restriction code to display text. U, H, F and W all use limit_u, while S, D, DT and
     * DTA each have their own string. Any other code comes back unchanged, which is how onCreate
     * finds unmapped codes with equals. Input that StringUtils.isEmpty treats as empty skips the
     * switch, which would otherwise be switching on a null String.
     */
    public static String getLimitText(Context context, String status) {

        if (!StringUtils.isEmpty(status)){
            switch (status) {
                case "U":
                    status =  context.getResources().getString(R.string.limit_u);
                    break;
                case "H":
                    status =  context.getResources().getString(R.string.limit_u);
                    break;
                case "F":
                    status =  context.getResources().getString(R.string.limit_u);
                    break;
                case "W":
                    status =  context.getResources().getString(R.string.limit_u);
                    break;
                case "S":
                    status =  context.getResources().getString(R.string.limit_s);
                    break;
                case "D":
                    status =  context.getResources().getString(R.string.limit_d);
                    break;
                case "DT":
                    status =  context.getResources().getString(R.string.limit_dt);
                    break;
                case "DTA":
                    status =  context.getResources().getString(R.string.limit_dta);
                    break;
            }
        }


        return status;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with the same transition as the cancel image. It returns false
        // without calling super, so the default back handling is not run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with onPageStart in onResume under the same page name.
        StatService.onPageEnd(this, "生活指数Dialog");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "生活指数Dialog");
    }
}

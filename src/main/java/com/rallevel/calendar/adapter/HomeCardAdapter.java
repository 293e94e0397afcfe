/*
 * Renders the home screen as a vertical list of different cards (holidays, lunar/almanac day,
 * weather, zodiac fortune, measure links and schedule), choosing each card by the runtime class of
 * its BaseInfo item. getItemViewType maps the class to a view type, and onCreateViewHolder
 * inflates the matching layout and stores the type in the item view's tag. The CardViewHolder
 * constructor reads that tag to look up only that layout's views. onBindViewHolder then dispatches
 * on the class again to one bind method per card and overwrites the tag with the position for the
 * card-level click. The shared calendar, the visitor-mode preference and the zodiac dialog are
 * used across the bind methods, the dialog adapter and the click handlers.
 */
package com.rallevel.calendar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rallevel.calendar.AllEdit;
import com.rallevel.calendar.HolidayActivity;
import com.rallevel.calendar.R;
import com.rallevel.calendar.WebViewActivity;
import com.rallevel.calendar.XingZuoActivity;
import com.rallevel.calendar.alarm2.ConstellationLoader;
import com.rallevel.calendar.alarm2.HolidayUtils;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.cards.BaseInfo;
import com.rallevel.calendar.cards.DayInfo;
import com.rallevel.calendar.cards.DetailInfo;
import com.rallevel.calendar.cards.EventDetail;
import com.rallevel.calendar.cards.EventInfo;
import com.rallevel.calendar.cards.MediaInfo;
import com.rallevel.calendar.cards.ReminderInfo;
import com.rallevel.calendar.config.AstroDateLoadTask;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.settings.XingZuoPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.VisitorDialogs;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.view.RoundImageView;
import com.rallevel.calendar.view.RoundTextView;
import com.rallevel.calendar.weather.entities.ActivityLocator;
import com.rallevel.calendar.weather.util.DateUtils;
import com.rallevel.calendar.weather.util.NetworkUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The class test in getItemViewType, the layout choice in onCreateViewHolder, the view lookup in
 * the CardViewHolder constructor and the dispatch in onBindViewHolder must stay in step. A new
 * card type needs a branch in all four places.
 */
public class HomeCardAdapter extends RecyclerView.Adapter<HomeCardAdapter.CardViewHolder> {

    /**
     * View-type ids returned by getItemViewType. The mapping is by item class, not by name:
     * ReminderInfo gives CARD_HOLIDAY, DetailInfo gives CARD_LUNAR, EventDetail gives
     * CARD_WEATHER, MediaInfo gives CARD_XING_ZUO and EventInfo gives CARD_SCHEDULE. DayInfo uses
     * the literal 14, and null or other items give 0.
     */
    private final static int CARD_SCHEDULE = 2;
    private final static int CARD_LUNAR = 1;
    private final static int CARD_WEATHER = 4;
    private final static int CARD_HOLIDAY = 3;
    private final static int CARD_XING_ZUO = 5;
    /**
     * Broadcast action sent by the zodiac dialog once data for the newly chosen sign is available,
     * either already loaded or freshly downloaded.
     */
    private final static String XING_ZUO_CHANGE = "com.rallevel.calendar.xingzuo.data.update";
    /**
     * Set in onBindViewHolder to the time at which binding of the schedule card started.
     */
    long lastBindTime = 0;
    /**
     * Holds the caller's list reference itself (the constructor assigns it, not a copy), so the
     * caller's later changes to that list are what the adapter reads on the next count or bind.
     */
    private ArrayList<BaseInfo> items = new ArrayList<>();
    /**
     * Twelve drawable ids, indexed by the dialog grid position 0–11. This array must stay aligned
     * with zodiacIconNames, because both are passed together for the same index to
     * SkinManager.getSkinDrawable.
     */
    int[] zodiacIconIds = {R.drawable.xz_baiyang, R.drawable.xz_jinniu, R.drawable.xz_shuangzi, R.drawable.xz_juxie,
            R.drawable.xz_shizi, R.drawable.xz_chunv, R.drawable.xz_tiancheng, R.drawable.xz_tianxie,
            R.drawable.xz_sheshou, R.drawable.xz_mojie, R.drawable.xz_shuiping, R.drawable.xz_shuangyu};
    /**
     * Drawable names in the same order as zodiacIconIds. The dialog adapter reports 12 items, so
     * both arrays need at least 12 entries.
     */
    String[] zodiacIconNames = {"xz_baiyang", "xz_jinniu", "xz_shuangzi", "xz_juxie", "xz_shizi", "xz_chunv",
            "xz_tiancheng", "xz_tianxie", "xz_sheshou", "xz_mojie", "xz_shuiping", "xz_shuangyu"};
    /**
     * Called by CardViewHolder.onClick with the tapped position when it is non-null and visitor
     * mode is off. While it is null, card-level taps do nothing.
     */
    private OnItemClickListener listener;
    Context context;
    /**
     * Date used by the lunar card's countdown and description and passed to the schedule card's
     * inner adapter. It starts as the current time and is replaced only through setCalendar.
     */
    private Calendar calendar;
    /**
     * Holds the most recently created zodiac chooser, so that ZodiacViewHolder.onClick can dismiss
     * it after a sign is picked.
     */
    CustomDialog zodiacDialog;
    /**
     * Supplies the stored zodiac sign index that picks the zodiac card's icon. The dialog adapter
     * writes that index through its own separate XingZuoPreferences instance.
     */
    XingZuoPreferences zodiacManager;
    /**
     * Queried for visitor mode inside the click handlers at click time, not at bind time, so a
     * change of mode takes effect without rebinding.
     */
    CalendarPreferences settings;
    /**
     * Channel string read once at construction; bindLunarCard compares it with "xiaodu" to pick
     * between two layouts of the lunar card.
     */
    String channel;

    /**
     * Builds the preference helpers and reads the channel once, so every bind and click reuses
     * them instead of creating new ones.
     */
    public HomeCardAdapter(Context context, ArrayList<BaseInfo> items) {

        this.context = context;
        this.items = items;
        calendar = Calendar.getInstance();
        zodiacManager = new XingZuoPreferences(this.context);
        settings = new CalendarPreferences(this.context);
        channel = AppUtils.getBaiduChannel(context);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The instanceof checks run in a fixed order and the first match wins. If any of these classes
     * extends another, the subclass must be tested before its parent, and onBindViewHolder repeats
     * the same order.
     */
    @Override
    public int getItemViewType(int position) {
        BaseInfo baseInfo = items.get(position);
        // A null item falls through to type 0, which inflates main_no_layout and leaves every
        // holder field null; onBindViewHolder then binds nothing for it.
        if (baseInfo != null) {
            if (baseInfo instanceof ReminderInfo) {
                return CARD_HOLIDAY;
            } else if (baseInfo instanceof DetailInfo) {
                return CARD_LUNAR;
            } else if (baseInfo instanceof EventDetail) {
                return CARD_WEATHER;
            } else if (baseInfo instanceof DayInfo) {
                return 14;
            } else if (baseInfo instanceof MediaInfo) {
                return CARD_XING_ZUO;
            } else if (baseInfo instanceof EventInfo) {
                return CARD_SCHEDULE;
            }
        }
        return 0;
    }

    /**
     * Stores the position and routes the item to its bind method. Because holders are recycled,
     * each bind method must set or reset every view it touches, or the views keep the previous
     * card's content.
     */
    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {

        // Overwrites the view-type tag set in onCreateViewHolder; the holder constructor has
        // already read that tag, and from here on CardViewHolder.onClick reads the tag as the
        // position.
        holder.itemView.setTag(position);

        BaseInfo info = items.get(position);

        if (info != null) {
            if (info instanceof ReminderInfo) {
                bindHolidayCard(holder, position);
            } else if (info instanceof DetailInfo) {
                bindLunarCard(holder, position);
            } else if (info instanceof EventDetail) {
                bindWeatherCard(holder, position);
            } else if (info instanceof DayInfo) {
                bindMeasureCard(holder, position);
            } else if (info instanceof MediaInfo) {
                bindZodiacCard(holder, position);
            } else if (info instanceof EventInfo) {
                // The start time is taken before bindScheduleCard runs and stored only after it
                // returns.
                long curTIme = System.currentTimeMillis();
                bindScheduleCard(holder, position);
                lastBindTime = curTIme;
            }
        }
    }

    /**
     * Each value getItemViewType can return (0, 1 to 5 and 14) has a layout branch here. Any other
     * type would leave view null and fail at setTag below.
     */
    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        // Type 0 comes from a null or unrecognised item and gets a layout for which the holder
        // looks up no views.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_no_layout, parent,
                    false);
        } else if (viewType == CARD_LUNAR) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_huagnli_layout, parent, false);
        } else if (viewType == CARD_WEATHER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_weather_layout, parent,
                    false);
        } else if (viewType == CARD_HOLIDAY) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_holiday_layout, parent,
                    false);
        } else if (viewType == CARD_XING_ZUO) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_xingzuo_layout, parent,
                    false);
        } else if (viewType == 14) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_measure_layout, parent,
                    false);
        }else if (viewType == CARD_SCHEDULE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_schedule_layout, parent,
                    false);
        }

        // Must come before the CardViewHolder constructor, which casts this tag to int to decide
        // which views to find.
        view.setTag(viewType);

        return new CardViewHolder(view);
    }

    /**
     * Fills up to three fixed holiday slots from the first three ReminderItems. If the item list
     * is null or empty, no slot's visibility is changed, so the slots keep their state from the
     * holder's previous bind.
     */
    private void bindHolidayCard(CardViewHolder holder, int position) {

        // The listener is set again on every bind, replacing the one left by an earlier bind of
        // this recycled holder.
        holder.moreHolidayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.isVisitorMode()) {
                    VisitorDialogs.showVisitorDialog(context);
                    return;
                }
                Intent i = new Intent(context, HolidayActivity.class);
                // The cast on the next statement requires the adapter's Context to be an Activity;
                // any other Context throws ClassCastException when the button is tapped.
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.out_anim, R.anim
                        .enter_anim);
            }
        });

        BaseInfo baseInfo = items.get(position);
        if (baseInfo != null && baseInfo instanceof ReminderInfo) {
            ReminderInfo holidayInfo = (ReminderInfo) baseInfo;
            // Both checks are needed, because getItems() may return null, and get(0) below needs
            // at least one element.
            if (holidayInfo.getItems() != null) {
                if (holidayInfo.getItems().size() != 0) {

                    // Slot 1 is always attempted when the list is non-empty. A null entry hides
                    // the slot instead of failing.
                    final ReminderInfo.ReminderItem item1 = holidayInfo.getItems().get(0);
                    if (item1 != null) {
                        holder.holidayItem.setVisibility(View.VISIBLE);
                        Calendar c = Calendar.getInstance();
                        c.setTime(item1.getTime());
                        // Calendar.MONTH is zero-based, hence the +1. For 5 March, getTime yields
                        // DAY_OF_MONTH 5 and MONTH 2, so the text is "5\n3月".
                        holder.holidayDate.setText(c.get(Calendar.DAY_OF_MONTH) + "\n" + (c.get(Calendar.MONTH) + 1) + "月");
                        if (!StringUtils.isEmpty(item1.getSummary())) {
                            holder.holidayDesc.setText(item1.getSummary());
                            holder.holidayDesc.setVisibility(View.VISIBLE);
                        } else {
                            holder.holidayDesc.setVisibility(View.GONE);
                        }
                        // Countdown text comes from DateUtils relative to today, so it changes on
                        // later binds even when the item does not.
                        holder.holidayCountdown.setText(DateUtils.describeDayFromToday(context, c));
                        holder.holidayTitle.setText(item1.getLabel());
                        // item1 is final so that the listener keeps this bind's item. Tapping
                        // opens the item's own Intent unless visitor mode is on.
                        holder.holidayItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (settings.isVisitorMode()) {
                                    VisitorDialogs.showVisitorDialog(context);
                                    return;
                                }
                                context.startActivity(item1.getIntent());
                            }
                        });
                    } else {
                        holder.holidayItem.setVisibility(View.GONE);
                    }

                    // Slot 2 is hidden when there are fewer than two items or when the second
                    // entry is null. The size check guards get(1).
                    if (holidayInfo.getItems().size() > 1) {
                        final ReminderInfo.ReminderItem item2 = holidayInfo.getItems().get(1);
                        if (item2 != null) {
                            holder.holidayItem2.setVisibility(View.VISIBLE);
                            Calendar c2 = Calendar.getInstance();
                            c2.setTime(item2.getTime());
                            holder.holidayDate2.setText(c2.get(Calendar.DAY_OF_MONTH) + "\n" + (c2.get(Calendar.MONTH) + 1) + "月");
                            if (!StringUtils.isEmpty(item2.getSummary())) {
                                holder.holidayDesc2.setText(item2.getSummary());
                                holder.holidayDesc2.setVisibility(View.VISIBLE);
                            } else {
                                holder.holidayDesc2.setVisibility(View.GONE);
                            }
                            holder.holidayCountdown2.setText(DateUtils.describeDayFromToday(context, c2));
                            holder.holidayTitle2.setText(item2.getLabel());
                            holder.holidayItem2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (settings.isVisitorMode()) {
                                        VisitorDialogs.showVisitorDialog(context);
                                        return;
                                    }
                                    context.startActivity(item2.getIntent());
                                }
                            });

                        } else {
                            holder.holidayItem2.setVisibility(View.GONE);
                        }

                    } else {
                        holder.holidayItem2.setVisibility(View.GONE);
                    }

                    // Slot 3 follows the same rule with index 2. Items beyond the third are never
                    // shown on this card.
                    if (holidayInfo.getItems().size() > 2) {
                        final ReminderInfo.ReminderItem item3 = holidayInfo.getItems().get(2);
                        if (item3 != null) {
                            holder.holidayItem3.setVisibility(View.VISIBLE);
                            Calendar c3 = Calendar.getInstance();
                            c3.setTime(item3.getTime());
                            holder.holidayDate3.setText(c3.get(Calendar.DAY_OF_MONTH) + "\n" + (c3.get(Calendar.MONTH) + 1) + "月");
                            if (!StringUtils.isEmpty(item3.getSummary())) {
                                holder.holidayDesc3.setText(item3.getSummary());
                                holder.holidayDesc3.setVisibility(View.VISIBLE);
                            } else {
                                holder.holidayDesc3.setVisibility(View.GONE);
                            }
                            holder.holidayCountdown3.setText(DateUtils.describeDayFromToday(context, c3));
                            holder.holidayTitle3.setText(item3.getLabel());
                            holder.holidayItem3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (settings.isVisitorMode()) {
                                        VisitorDialogs.showVisitorDialog(context);
                                        return;
                                    }
                                    context.startActivity(item3.getIntent());
                                }
                            });

                        } else {
                            holder.holidayItem3.setVisibility(View.GONE);
                        }

                    } else {
                        holder.holidayItem3.setVisibility(View.GONE);
                    }

                }
            }
        }

    }

    /**
     * Shows the lunar/almanac card for the shared calendar. There are two layouts: the "xiaodu"
     * channel shows the date and week text and a click that does nothing, and every other channel
     * shows the yi/ji panel and broadcasts the item's Intent on click.
     */
    private void bindLunarCard(CardViewHolder holder, int position) {
        // The only bind method that checks the position range; a position outside the list returns
        // without touching the views.
        if (items == null || items.size() <= position || position < 0) {
            return;
        }
        BaseInfo baseInfo = items.get(position);
        if (baseInfo != null && baseInfo instanceof DetailInfo) {
            final DetailInfo info = (DetailInfo) baseInfo;
            // A null or empty description clears jiText so that the recycled view keeps no old
            // text. The non-"xiaodu" branch below overwrites jiText again with the summary.
            String ji = new HolidayUtils().getDateDescription(context, calendar);
            if (ji != null && !ji.equals("")) {
                holder.jiText.setText(ji);
            } else {
                holder.jiText.setText("");
            }

            // Counts from today to the adapter's calendar, not to a date inside the DetailInfo
            // item.
            holder.countDownText.setText(DateUtils.describeDayFromToday(context, calendar));
            holder.lunarText.setText(info.getSubheading());

            if (StringUtils.isEmpty(info.getNote())) {
                holder.festivalText.setVisibility(View.GONE);
            } else {
                holder.festivalText.setVisibility(View.VISIBLE);
                holder.festivalText.setText(info.getNote());
            }
            // isEmpty is checked first; the equals call is then made on a non-null channel.
            if (!StringUtils.isEmpty(channel) && channel.equals("xiaodu")) {
                // MONTH is zero-based. With calendar on 9 February, MONTH is 1 and DATE is 9,
                // giving "2月9日".
                holder.dayText.setText(calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DATE) + "日");
                holder.animalsText.setText(info.getUrl());
                holder.weekText.setText(info.getLocation());
                holder.weekText.setVisibility(View.VISIBLE);
                holder.yiJiLayout.setVisibility(View.GONE);
                // An explicit no-op listener is needed because setOnClickListener replaces any
                // listener left by a previous bind of this recycled holder, for instance one from
                // the other branch.
                holder.huangliLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                });
            } else {
                // 黄历
                holder.animalsText.setText(info.getUrl() + "  " + info.getLocation());
                holder.weekText.setVisibility(View.GONE);
                holder.yiJiLayout.setVisibility(View.VISIBLE);
                holder.dayText.setText("");
                holder.yiText.setText(info.getTitle());
                // This replaces the HolidayUtils description set above, so in this branch jiText
                // always shows info.getSummary().
                holder.jiText.setText(info.getSummary());
                holder.huangliLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (settings.isVisitorMode()) {
                            VisitorDialogs.showVisitorDialog(context);
                            return;
                        }
                        // The item's Intent is sent as a broadcast rather than used to start an
                        // activity, as the other cards do.
                        context.sendBroadcast(info.getIntent());
                    }
                });
            }

        }

    }


    /**
     * Fills the weather card from an EventDetail whose generic getters carry weather fields.
     * isActive chooses between the full weather panel and an "add city" prompt, and both states
     * make the card open the item's Intent.
     */
    private void bindWeatherCard(CardViewHolder holder, int position) {
        BaseInfo info = items.get(position);
        if (info != null && info instanceof EventDetail) {
            final EventDetail eventDetail = (EventDetail) info;
            if (eventDetail != null) {
                // Only the active state fills the panel; the inactive state hides it and shows the
                // prompt text instead.
                if (eventDetail.isActive()) {
                    holder.noWeatherText.setVisibility(View.GONE);
                    holder.hasWeatherLayout.setVisibility(View.VISIBLE);
                    // isEnabled only toggles the location icon; the rest of the panel is filled
                    // either way.
                    if (eventDetail.isEnabled()) {
                        holder.locationIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.locationIcon.setVisibility(View.GONE);
                    }
                    // The getter names do not match the weather fields they feed, for example
                    // getLocation gives the wind text and getUrl the current temperature. The
                    // mapping is fixed by these lines, not by the names.
                    holder.cityText.setText(eventDetail.getTitle());
                    holder.windText.setText(eventDetail.getLocation());
                    holder.humidityText.setText(eventDetail.getNotes());
                    holder.currentTempText.setText(eventDetail.getUrl());
                    holder.currentConditionText.setText(eventDetail.getSummary());
                    holder.highLowTempText.setText(eventDetail.getSubject());
                    // getPriority, getAge and getLeftDays are used as drawable resource ids and so
                    // must hold valid ids; setBackgroundResource treats 0 as no background.
                    holder.weatherIcon.setBackgroundResource(eventDetail.getPriority());

                    holder.forecastDate1.setText(eventDetail.getLunarText());
                    holder.forecastCondition1.setText(eventDetail.getSolarText());
                    holder.forecastQuality1.setText(eventDetail.getDateText());
                    holder.forecastIcon1.setBackgroundResource(eventDetail.getAge());
                    holder.forecastHighLow1.setText(eventDetail.getTimeText());

                    holder.forecastDate2.setText(eventDetail.getOwner());
                    holder.forecastCondition2.setText(eventDetail.getCategory());
                    holder.forecastQuality2.setText(eventDetail.getExtra());
                    holder.forecastHighLow2.setText(eventDetail.getImageUrl());
                    holder.forecastIcon2.setBackgroundResource(eventDetail.getLeftDays());

                    // When the hint is empty, qualityText is not touched, so it keeps whatever
                    // text and colour the recycled holder last showed.
                    if (!StringUtils.isEmpty(eventDetail.getHint())) {
                        // The hint must be an integer string; parseInt throws
                        // NumberFormatException for anything else, including surrounding spaces.
                        int quality = Integer.parseInt(eventDetail.getHint());
                        String text = "";
                        String colorStr = "";
                        // Buckets are upper-inclusive: ≤50, 51–100, 101–150, 151–200, 201–300 and
                        // 301–500. For example "120" fails the first two tests and matches 100 <
                        // 120 ≤ 150, giving the slightly_polluted text and "#fe8800". Negative
                        // values fall into the first bucket.
                        if (quality <= 50) {
                            text = context.getResources().getString(R.string.excellent_text);
                            colorStr = "#40c057";
                        } else if (50 < quality && quality <= 100) {
                            text = context.getResources().getString(R.string.good_text);
                            colorStr = "#fbd029";
                        } else if (100 < quality && quality <= 150) {
                            text = context.getResources().getString(R.string.slightly_polluted);
                            colorStr = "#fe8800";
                        } else if (150 < quality && quality <= 200) {
                            text = context.getResources().getString(R.string.middle_level_pollution);
                            colorStr = "#f33232";
                        } else if (200 < quality && quality <= 300) {
                            text = context.getResources().getString(R.string.heavy_pollution);
                            colorStr = "#970454";
                        } else if (300 < quality && quality <= 500) {
                            text = context.getResources().getString(R.string.severe_contamination);
                            colorStr = "#62001e";
                        } else {
                            // Any value above 500 gets the burst_table text and the same colour as
                            // the 301–500 bucket.
                            text = context.getResources().getString(R.string.burst_table);
                            colorStr = "#62001e";
                        }
                        // The number is put directly before the label text with no separator, for
                        // example 120 followed by the slightly_polluted string.
                        holder.qualityText.setText(quality + text);
                        holder.qualityText.setRoundBackground(Color.parseColor(colorStr), 10);
                    }
                } else {
                    // The prompt replaces the panel; the panel's views keep their old values but
                    // are not visible.
                    holder.hasWeatherLayout.setVisibility(View.GONE);
                    holder.noWeatherText.setVisibility(View.VISIBLE);
                    holder.noWeatherText.setText("添加城市");
                }
                // Set in both the active and the inactive state, so tapping the prompt also opens
                // eventDetail's Intent.
                holder.weatherLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (settings.isVisitorMode()) {
                            VisitorDialogs.showVisitorDialog(context);
                            return;
                        }
                        context.startActivity(eventDetail.getIntent());
                    }
                });
            }
        }
    }

    /**
     * Shows the stored zodiac sign's fortune from a MediaInfo item: icon, name, lucky values, a
     * date text and a 0–5 star rating. The whole card opens the item's Intent, and a separate area
     * opens the sign chooser dialog.
     */
    private void bindZodiacCard(CardViewHolder holder, int position) {

        BaseInfo info = items.get(position);

        if (info != null && info instanceof MediaInfo) {

            final MediaInfo mediaInfo = (MediaInfo) info;

            if (zodiacManager != null) {
                // Only indexes 0–11 pick an icon from XingZuoActivity.starIconRes; any other
                // stored value leaves the icon as it was.
                int zodiacId = zodiacManager.getPosition();
                if (zodiacId >= 0 && zodiacId < 12) {
                    holder.zodiacIcon.setBackgroundResource(XingZuoActivity.starIconRes[zodiacId]);
                }
            }

            // As with the weather card, the MediaInfo getters feed unrelated-looking fields, for
            // example getLinkUrl gives the lucky colour and getSource the lucky number.
            holder.zodiacName.setText(mediaInfo.getCaption());

            holder.luckyColorText.setText(mediaInfo.getLinkUrl());
            holder.luckyNumText.setText(mediaInfo.getSource());
            holder.matchZodiacText.setText(mediaInfo.getFooter());

            // Without a title the fortune line is not updated and keeps the text from the previous
            // bind.
            if (!StringUtils.isEmpty(mediaInfo.getTitle())) {
                holder.overallFortuneText.setText("【今日运势】" + mediaInfo.getTitle());
            }

            holder.zodiacDateText.setText(mediaInfo.getBody());

            // All five stars are reset to yellow_star_icon2 first, so that a recycled holder that
            // showed a higher rating does not keep extra filled stars.
            holder.starIcon1.setBackgroundResource(R.drawable.yellow_star_icon2);
            holder.starIcon2.setBackgroundResource(R.drawable.yellow_star_icon2);
            holder.starIcon3.setBackgroundResource(R.drawable.yellow_star_icon2);
            holder.starIcon4.setBackgroundResource(R.drawable.yellow_star_icon2);
            holder.starIcon5.setBackgroundResource(R.drawable.yellow_star_icon2);

            // The prefix must be an integer string when it is non-empty, otherwise parseInt
            // throws; an empty prefix means zero stars.
            int count = 0;
            if (!StringUtils.isEmpty(mediaInfo.getPrefix())) {
                count = Integer.parseInt(mediaInfo.getPrefix());
            }

            // Stars 1 to count become yellow_star_icon1. For example count 3 gives stars 1–3 as
            // icon1 and stars 4–5 as icon2. A count of 0, a negative count or a count above 5
            // leaves all five as icon2.
            if (count == 1) {
                holder.starIcon1.setBackgroundResource(R.drawable.yellow_star_icon1);
            } else if (count == 2) {
                holder.starIcon1.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.starIcon2.setBackgroundResource(R.drawable.yellow_star_icon1);
            } else if (count == 3) {
                holder.starIcon1.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.starIcon2.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.starIcon3.setBackgroundResource(R.drawable.yellow_star_icon1);
            } else if (count == 4) {
                holder.starIcon1.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.starIcon2.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.starIcon3.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.starIcon4.setBackgroundResource(R.drawable.yellow_star_icon1);
            } else if (count == 5) {
                holder.starIcon1.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.starIcon2.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.starIcon3.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.starIcon4.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.starIcon5.setBackgroundResource(R.drawable.yellow_star_icon1);
            }

            // Visitor mode shows the visitor dialog instead of opening the Intent.
            holder.zodiacLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (settings.isVisitorMode()) {
                        VisitorDialogs.showVisitorDialog(context);
                        return;
                    }
                    context.startActivity(mediaInfo.getIntent());
                }
            });

            // Opens the 12-sign chooser. Choosing a sign there stores it and broadcasts
            // XING_ZUO_CHANGE; this card does not rebind by itself.
            holder.changeZodiacLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (settings.isVisitorMode()) {
                        VisitorDialogs.showVisitorDialog(context);
                        return;
                    }
                    showZodiacDialog(context);
                }
            });

        }
    }

    /**
     * Shows the measure card from a DayInfo item: a grid of up to eight link icons plus optional
     * "dream" and "bazi" panels. Each panel appears only when isHoliday() is true and its data is
     * present, and its taps open the item's subtitle in WebViewActivity.
     */
    private void bindMeasureCard(CardViewHolder holder, int position) {
        if (items == null) {
            return;
        }
        BaseInfo info = items.get(position);
        if (info != null && info instanceof DayInfo) {

            DayInfo measureInfo = (DayInfo) info;
            // The grid is shown only when isHoliday() is true and the item list is non-null;
            // otherwise the whole measure section is hidden.
            if (!measureInfo.isHoliday() || measureInfo.getItems() == null) {
                holder.measureLayout.setVisibility(View.GONE);
            } else {
                holder.measureLayout.setVisibility(View.VISIBLE);
                holder.measureNameText.setText(measureInfo.getWeekday());
                bindMeasureItems(holder, measureInfo.getItems());
            }

            // The listener only shows a network-status toast when no network is available.
            holder.moreMeasureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, context.getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });

            // Each panel is hidden first and shown again only when its data exists, so a recycled
            // holder does not keep a panel from an earlier bind.
            holder.dreamLayout.setVisibility(View.GONE);
            if (measureInfo.isHoliday() && measureInfo.getSolarItem() != null) {
                final DayInfo.DayItem item = measureInfo.getSolarItem();
                if (item != null) {
                    holder.dreamLayout.setVisibility(View.VISIBLE);
                    holder.dreamNameText.setText(item.getTitle());
                    holder.dreamTitleText.setText(item.getTitle());
                    holder.dreamDescText.setText(item.getDescription());
                    // getLunarDate is passed to Glide as the image source and getSubtitle is used
                    // as the page address, whatever the getter names suggest.
                    Glide.with(context).load(item.getLunarDate()).into(holder.dreamIcon);
                    holder.showButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(context, WebViewActivity.class);
                            i.putExtra("url", item.getSubtitle());
                            context.startActivity(i);
                        }
                    });
                }
            }

            // The bazi panel uses getLunarItem. Its tap target is the whole panel, not a button as
            // in the dream panel.
            holder.baziLayout.setVisibility(View.GONE);
            if (measureInfo.isHoliday() && measureInfo.getLunarItem() != null) {
                final DayInfo.DayItem baziItem = measureInfo.getLunarItem();
                holder.baziLayout.setVisibility(View.VISIBLE);
                Glide.with(context).load(baziItem.getLunarDate()).into(holder.baziImage);
                holder.baziLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, WebViewActivity.class);
                        i.putExtra("url", baziItem.getSubtitle());
                        context.startActivity(i);
                    }
                });
            }
        }
    }

    /**
     * Shows the day's reminders in a nested list, or a placeholder when there are none, and wires
     * the add button to the event editor.
     */
    private void bindScheduleCard(CardViewHolder holder, int position) {
        if (items == null) {
            return;
        }
        BaseInfo info = items.get(position);
        if (info != null && info instanceof EventInfo) {
            EventInfo eventInfo = (EventInfo) info;
            // A null or empty reminder list shows the placeholder; a non-EventInfo item reaches
            // the same state through the outer else below.
            if (eventInfo.getReminders() != null && eventInfo.getReminders().size() > 0) {
                holder.noScheduleLayout.setVisibility(View.GONE);
                holder.scheduleList.setVisibility(View.VISIBLE);
                // A new inner adapter is created on every bind and gets the shared calendar as it
                // is at this moment.
                MainScheduleAdapter adapter = new MainScheduleAdapter(context, calendar, eventInfo.getReminders());
                // Vertical scrolling is turned off so that the nested list does not scroll inside
                // the outer list, and scroll gestures go to the home list.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                holder.scheduleList.setLayoutManager(layoutManager);
                holder.scheduleList.setHasFixedSize(true);
                holder.scheduleList.setAdapter(adapter);
            } else {
                holder.noScheduleLayout.setVisibility(View.VISIBLE);
                holder.scheduleList.setVisibility(View.GONE);
            }
        } else {
            // This branch is reached only for a null item or one that is not an EventInfo.
            holder.noScheduleLayout.setVisibility(View.VISIBLE);
            holder.scheduleList.setVisibility(View.GONE);
        }

        // Rebound on each bind. The click is checked against visitor mode at tap time.
        holder.addScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.isVisitorMode()) {
                    VisitorDialogs.showVisitorDialog(context);
                    return;
                }
                Intent i = new Intent(context, AllEdit.class);
                // The editor receives the tap time in milliseconds, not the adapter's calendar
                // date.
                i.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
                // The activity is found from the tapped view and started for a result, so the
                // result arrives in that activity's onActivityResult with request code 123.
                ActivityLocator.fromView(v).startActivityForResult(i, 123);
            }
        });
    }

    /**
     * Binds list items to eight fixed icon/title slots by index. Items from the ninth on are
     * ignored, and slots beyond list.size() are left untouched, keeping their previous content.
     */
    private void bindMeasureItems(CardViewHolder holder, List<DayInfo.DayItem> list) {

        // Reached only after bindMeasureCard has checked that list is non-null; a null list would
        // throw here.
        for (int i = 0; i < list.size(); i++) {
            // Declared final inside the loop, so each slot's listener keeps its own item, not the
            // last one in the list.
            final DayInfo.DayItem item = list.get(i);
            if (i == 0) {
                Glide.with(context).load(item.getLunarDate()).into(holder.baziIcon1);
                holder.baziTitle1.setText(item.getTitle());
                holder.baziIcon1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, WebViewActivity.class);
                        i.putExtra("url", item.getSubtitle());
                        context.startActivity(i);
                    }
                });
            } else if (i == 1) {
                Glide.with(context).load(item.getLunarDate()).into(holder.baziIcon2);
                holder.baziTitle2.setText(item.getTitle());
                holder.baziIcon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, WebViewActivity.class);
                        i.putExtra("url", item.getSubtitle());
                        context.startActivity(i);

                    }
                });
            } else if (i == 2) {
                Glide.with(context).load(item.getLunarDate()).into(holder.baziIcon3);
                holder.baziTitle3.setText(item.getTitle());
                holder.baziIcon3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, WebViewActivity.class);
                        i.putExtra("url", item.getSubtitle());
                        context.startActivity(i);

                    }
                });
            } else if (i == 3) {
                Glide.with(context).load(item.getLunarDate()).into(holder.baziIcon4);
                holder.baziTitle4.setText(item.getTitle());
                holder.baziIcon4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, WebViewActivity.class);
                        i.putExtra("url", item.getSubtitle());
                        context.startActivity(i);

                    }
                });
            } else if (i == 4) {
                Glide.with(context).load(item.getLunarDate()).into(holder.baziIcon5);
                holder.baziTitle5.setText(item.getTitle());
                holder.baziIcon5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, WebViewActivity.class);
                        i.putExtra("url", item.getSubtitle());
                        context.startActivity(i);

                    }
                });
            } else if (i == 5) {
                Glide.with(context).load(item.getLunarDate()).into(holder.baziIcon6);
                holder.baziTitle6.setText(item.getTitle());
                holder.baziIcon6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, WebViewActivity.class);
                        i.putExtra("url", item.getSubtitle());
                        context.startActivity(i);

                    }
                });
            } else if (i == 6) {
                Glide.with(context).load(item.getLunarDate()).into(holder.baziIcon7);
                holder.baziTitle7.setText(item.getTitle());
                holder.baziIcon7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, WebViewActivity.class);
                        i.putExtra("url", item.getSubtitle());
                        context.startActivity(i);

                    }
                });
            } else if (i == 7) {
                Glide.with(context).load(item.getLunarDate()).into(holder.baziIcon8);
                holder.baziTitle8.setText(item.getTitle());
                holder.baziIcon8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, WebViewActivity.class);
                        i.putExtra("url", item.getSubtitle());
                        context.startActivity(i);

                    }
                });
            }
        }
    }

    /**
     * Stores a clone, so later changes by the caller to its Calendar object do not move the
     * adapter's date. Cards show the new date only after they are rebound.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
    }

    /**
     * Builds a new chooser dialog on every call and stores it in zodiacDialog, replacing any
     * earlier reference, so that the grid's click handler can dismiss the one shown now.
     */
    private void showZodiacDialog(Context context) {
        zodiacDialog = new CustomDialog(context, R.style.customAlertDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.xing_zuo_dialog_layout, null);
        zodiacDialog.setContentView(view);
        zodiacDialog.setCanceledOnTouchOutside(true);
        ZodiacDialogAdapter adapter = new ZodiacDialogAdapter(context);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recycler_view);
        rv.setHasFixedSize(true);
        // Two columns of 12 items give six rows; ZodiacDialogAdapter's divider logic depends on
        // this column count.
        rv.setLayoutManager(new GridLayoutManager(context, 2));
        rv.setAdapter(adapter);
        zodiacDialog.show();
    }

    /**
     * Grid adapter for the 12-sign chooser. Each cell shows a date range, a name and a skin-aware
     * icon for its index. Tapping a cell stores the index, makes sure that sign's data is loaded,
     * signals the change by broadcast and closes the dialog.
     */
    class ZodiacDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private Context context;
        /**
         * A separate preferences instance from the outer adapter's. The choice written here is
         * what the outer zodiacManager reads on the zodiac card's next bind.
         */
        XingZuoPreferences zodiacManager;

        public ZodiacDialogAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            zodiacManager = new XingZuoPreferences(context);
        }

        /**
         * Index 0–11 selects from four parallel arrays: XingZuoActivity.dateRanges and
         * zodiacNames, and the outer zodiacIconNames and zodiacIconIds. All of them must keep the
         * same order.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ZodiacViewHolder vh = (ZodiacViewHolder) holder;
            // The position tag is what ZodiacViewHolder.onClick reads as the chosen sign index.
            holder.itemView.setTag(position);
            vh.dateText.setText(XingZuoActivity.dateRanges[position]);
            vh.nameText.setText(XingZuoActivity.zodiacNames[position]);
            // The drawable name and the fallback resource id for the same index go to SkinManager,
            // which returns the drawable used as the icon background.
            vh.iconView.setBackground(SkinManager.getInstance().getSkinDrawable(zodiacIconNames[position], zodiacIconIds[position]));

            // In the two-column grid, positions 10 and 11 form the last row, so they hide the
            // line1 divider.
            if (position == 10 || position == 11) {
                vh.topDivider.setVisibility(View.GONE);
            } else {
                vh.topDivider.setVisibility(View.VISIBLE);
            }
            // (position + 1) % 2 == 0 holds for odd positions 1, 3, 5 and so on, which are the
            // right-hand column in a two-column grid. Those cells hide the line2 divider.
            if ((position + 1) % 2 == 0) {
                vh.bottomDivider.setVisibility(View.GONE);
            } else {
                vh.bottomDivider.setVisibility(View.VISIBLE);
            }
        }

        /**
         * getItemViewType is not overridden here, so viewType is always the RecyclerView default
         * of 0.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.xing_zuo_dialog_item_layout, parent, false);
            view.setTag(viewType);
            ZodiacViewHolder holder = new ZodiacViewHolder(view);
            return holder;
        }

        /**
         * Fixed at 12; the arrays indexed in onBindViewHolder and in onClick must all have at
         * least that many entries.
         */
        @Override
        public int getItemCount() {
            return 12;
        }

        /**
         * Holds one grid cell's views and handles its tap.
         */
        class ZodiacViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView dateText;
            TextView nameText;
            ImageView iconView;
            FrameLayout topDivider;
            FrameLayout bottomDivider;

            /**
             * Reads the tag set in onCreateViewHolder, which must therefore come before this
             * constructor.
             */
            public ZodiacViewHolder(View itemView) {
                super(itemView);
                int viewType = (Integer) itemView.getTag();

                dateText = (TextView) itemView.findViewById(R.id.date);
                nameText = (TextView) itemView.findViewById(R.id.name);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                topDivider = (FrameLayout) itemView.findViewById(R.id.line1);
                bottomDivider = (FrameLayout) itemView.findViewById(R.id.line2);
                // The holder itself handles taps on the whole cell.
                itemView.setOnClickListener(this);
            }

            /**
             * The chosen index is saved before anything else. Then either the sign's data is
             * already available and the change is broadcast at once, or a download starts and the
             * broadcast follows only when it reports success.
             */
            @Override
            public void onClick(View v) {
                // The tag was set to the position in onBindViewHolder.
                int position = (int) v.getTag();
                if (zodiacManager != null) {
                    // The choice is saved even when the network check below returns early.
                    zodiacManager.setPosition(position);
                }
                String key = XingZuoActivity.zodiacKeys[position];
                // A null result from ConstellationLoader.load means the data for this key must be
                // fetched before any broadcast.
                if (ConstellationLoader.load(context, key, 1) == null) {

                    // Offline with no loaded data: a toast is shown and the method returns before
                    // the dismiss below, so the dialog stays open.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, context.getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }

                    // The callback broadcasts XING_ZUO_CHANGE only when the task reports true.
                    AstroDateLoadTask downloadTask = new AstroDateLoadTask(context, true, new AstroDateLoadTask.Callback() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            if (aBoolean) {
                                context.sendBroadcast(new Intent(XING_ZUO_CHANGE));
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    // Receives the same key and the same 1 that were passed to
                    // ConstellationLoader.load above.
                    downloadTask.execute(key, 1, "");
                } else {
                    // The data is already available, so the change is broadcast right away.
                    context.sendBroadcast(new Intent(XING_ZUO_CHANGE));
                }
                // Runs after the download has been started, so the dialog closes without waiting
                // for the download.
                if (zodiacDialog != null && zodiacDialog.isShowing()) {
                    zodiacDialog.dismiss();
                }
            }
        }

    }

    /**
     * Receives the adapter position of a tapped card, as read from the item view's tag.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * One holder class serves every card type. The constructor looks up only the views of its own
     * view type and leaves the others null, so each bind method may touch only the fields of its
     * own card.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener {

        /**
         * Holiday card: three repeated slots, each with a title, a date, a description and a
         * countdown, plus the "more" button.
         */
        public RelativeLayout holidayItem;
        public TextView holidayTitle;
        public TextView holidayDate;
        public TextView holidayDesc;
        public TextView holidayCountdown;
        public RelativeLayout holidayItem2;
        public TextView holidayTitle2;
        public TextView holidayDate2;
        public TextView holidayDesc2;
        public TextView holidayCountdown2;
        public RelativeLayout holidayItem3;
        public TextView holidayTitle3;
        public TextView holidayDate3;
        public TextView holidayDesc3;
        public TextView holidayCountdown3;
        public TextView moreHolidayButton;

        /**
         * Lunar/almanac card views. yiJiLayout and weekText are shown alternately depending on the
         * channel.
         */
        RelativeLayout huangliLayout;
        public LinearLayout yiJiLayout;
        public TextView lunarText;
        public TextView animalsText;
        public TextView weekText;
        public TextView dayText;
        public TextView festivalText;
        public TextView yiText;
        public TextView jiText;
        public TextView countDownText;

        /**
         * Weather card: hasWeatherLayout and noWeatherText are shown alternately, with current
         * conditions followed by two forecast rows.
         */
        RelativeLayout weatherLayout;
        RelativeLayout hasWeatherLayout;
        public TextView noWeatherText;
        public ImageView locationIcon;
        public TextView cityText;
        public TextView windText;
        public TextView humidityText;
        public TextView currentTempText;
        public TextView currentConditionText;
        /**
         * A RoundTextView, so bindWeatherCard can give it a rounded background in the air-quality
         * colour.
         */
        RoundTextView qualityText;
        public TextView highLowTempText;
        public ImageView weatherIcon;

        public TextView forecastDate1;
        public TextView forecastCondition1;
        public TextView forecastQuality1;
        public TextView forecastHighLow1;
        public ImageView forecastIcon1;

        public TextView forecastDate2;
        public TextView forecastCondition2;
        public TextView forecastQuality2;
        public TextView forecastHighLow2;
        public ImageView forecastIcon2;

        /**
         * Zodiac card views, including five star icons that together show the 0–5 rating.
         */
        LinearLayout zodiacLayout;
        public ImageView zodiacIcon;
        public TextView overallFortuneText;
        public TextView zodiacDateText;
        public TextView zodiacName;
        public TextView luckyNumText;
        public TextView luckyColorText;
        public TextView matchZodiacText;
        public ImageView starIcon1;
        public ImageView starIcon2;
        public ImageView starIcon3;
        public ImageView starIcon4;
        public ImageView starIcon5;
        /**
         * Tapping it opens the sign chooser dialog.
         */
        public RelativeLayout changeZodiacLayout;

        /**
         * Measure card: the grid section, the dream panel and the bazi panel, followed by eight
         * icon/title slot pairs.
         */
        RelativeLayout measureLayout;
        TextView measureNameText;
        RelativeLayout moreMeasureLayout;
        RelativeLayout dreamLayout;
        TextView dreamNameText;
        TextView dreamTitleText;
        TextView dreamDescText;
        ImageView dreamIcon;
        ImageView showButton;
        /**
         * The whole layout is the bazi panel's tap target.
         */
        RelativeLayout baziLayout;
        RoundImageView baziImage;
        ImageView baziIcon1;
        ImageView baziIcon2;
        ImageView baziIcon3;
        ImageView baziIcon4;
        ImageView baziIcon5;
        ImageView baziIcon6;
        ImageView baziIcon7;
        ImageView baziIcon8;
        TextView baziTitle1;
        TextView baziTitle3;
        TextView baziTitle2;
        TextView baziTitle4;
        TextView baziTitle5;
        TextView baziTitle6;
        TextView baziTitle7;
        TextView baziTitle8;

        /**
         * Schedule card: the nested reminder list and the placeholder are shown alternately.
         */
        RecyclerView scheduleList;
        RelativeLayout noScheduleLayout;
        ImageView addScheduleButton;

        /**
         * Chooses which views to find from the view type in the item view's tag, so it must run
         * after onCreateViewHolder has set that tag.
         */
        public CardViewHolder(View itemView) {
            super(itemView);
            // At this point the tag still holds the view type; onBindViewHolder later replaces it
            // with the position.
            int viewType = (int) itemView.getTag();

            if (viewType == CARD_HOLIDAY) {
                LinearLayout holidayLayout = (LinearLayout) itemView.findViewById(R.id.holiday_layout);
                holidayItem = (RelativeLayout) itemView.findViewById(R.id.item_layout);
                holidayTitle = (TextView) itemView.findViewById(R.id.holiday_text);
                holidayDate = (TextView) itemView.findViewById(R.id.holiday_date);
                holidayDesc = (TextView) itemView.findViewById(R.id.des);
                holidayCountdown = (TextView) itemView.findViewById(R.id.day_after);

                holidayItem2 = (RelativeLayout) itemView.findViewById(R.id.item_layout1);
                holidayTitle2 = (TextView) itemView.findViewById(R.id.holiday_text1);
                holidayDate2 = (TextView) itemView.findViewById(R.id.holiday_date1);
                holidayDesc2 = (TextView) itemView.findViewById(R.id.des1);
                holidayCountdown2 = (TextView) itemView.findViewById(R.id.day_after1);

                holidayItem3 = (RelativeLayout) itemView.findViewById(R.id.item_layout2);
                holidayTitle3 = (TextView) itemView.findViewById(R.id.holiday_text2);
                holidayDate3 = (TextView) itemView.findViewById(R.id.holiday_date2);
                holidayDesc3 = (TextView) itemView.findViewById(R.id.des2);
                holidayCountdown3 = (TextView) itemView.findViewById(R.id.day_after2);

                moreHolidayButton = (TextView) itemView.findViewById(R.id.more_button);
            } else if (viewType == CARD_LUNAR) {
                huangliLayout = (RelativeLayout) itemView.findViewById(R.id.huangli_layout);
                yiJiLayout = (LinearLayout) itemView.findViewById(R.id.huangli_yiji_layout);
                lunarText = (TextView) itemView.findViewById(R.id.huangli_lunar_text);
                animalsText = (TextView) itemView.findViewById(R.id.animals_text);
                weekText = (TextView) itemView.findViewById(R.id.week);
                dayText = (TextView) itemView.findViewById(R.id.day_text);
                festivalText = (TextView) itemView.findViewById(R.id.jieri);
                yiText = (TextView) itemView.findViewById(R.id.yi_text);
                jiText = (TextView) itemView.findViewById(R.id.ji_text);
                countDownText = (TextView) itemView.findViewById(R.id.count_down_day);
            } else if (viewType == CARD_WEATHER) {
                weatherLayout = (RelativeLayout) itemView.findViewById(R.id.weather_layout);
                hasWeatherLayout = (RelativeLayout) itemView.findViewById(R.id.has_weather_layout);
                noWeatherText = (TextView) itemView.findViewById(R.id.no_weather);
                locationIcon = (ImageView) itemView.findViewById(R.id.location_img);
                cityText = (TextView) itemView.findViewById(R.id.city);
                windText = (TextView) itemView.findViewById(R.id.wind_text);
                humidityText = (TextView) itemView.findViewById(R.id.humidity_text);
                currentTempText = (TextView) itemView.findViewById(R.id.curr_temp);
                currentConditionText = (TextView) itemView.findViewById(R.id.curr_condition);

                RelativeLayout qa1 = (RelativeLayout) itemView.findViewById(R.id.quality_layout);
                qualityText = (RoundTextView) itemView.findViewById(R.id.quality_text);
                highLowTempText = (TextView) itemView.findViewById(R.id.high_low_temp);
                weatherIcon = (ImageView) itemView.findViewById(R.id.weather_img);

                forecastDate1 = (TextView) itemView.findViewById(R.id.date1);
                forecastCondition1 = (TextView) itemView.findViewById(R.id.condition1);
                forecastQuality1 = (TextView) itemView.findViewById(R.id.quality_text1);
                TextView qa2 = (TextView) itemView.findViewById(R.id.quality_icon1);
                forecastHighLow1 = (TextView) itemView.findViewById(R.id.high_low_temp1);
                forecastIcon1 = (ImageView) itemView.findViewById(R.id.weather_icon1);

                forecastDate2 = (TextView) itemView.findViewById(R.id.date2);
                forecastCondition2 = (TextView) itemView.findViewById(R.id.condition2);
                TextView qa3 = (TextView) itemView.findViewById(R.id.quality_icon2);
                forecastQuality2 = (TextView) itemView.findViewById(R.id.quality_text2);
                forecastHighLow2 = (TextView) itemView.findViewById(R.id.high_low_temp2);
                forecastIcon2 = (ImageView) itemView.findViewById(R.id.weather_icon2);

            } else if (viewType == CARD_XING_ZUO) {
                zodiacLayout = (LinearLayout) itemView.findViewById(R.id.xingzuo_layout);
                zodiacIcon = (ImageView) itemView.findViewById(R.id.xingzuo_icon);
                overallFortuneText = (TextView) itemView.findViewById(R.id.zongheyunshi);
                zodiacDateText = (TextView) itemView.findViewById(R.id.text_xingzuo_date);
                zodiacName = (TextView) itemView.findViewById(R.id.name);
                TextView allDateText = (TextView) itemView.findViewById(R.id.date);
                luckyNumText = (TextView) itemView.findViewById(R.id.lucky_num);
                luckyColorText = (TextView) itemView.findViewById(R.id.lucky_color);
                matchZodiacText = (TextView) itemView.findViewById(R.id.match_xing_zuo);
                starIcon1 = (ImageView) itemView.findViewById(R.id.star1);
                starIcon2 = (ImageView) itemView.findViewById(R.id.star2);
                starIcon3 = (ImageView) itemView.findViewById(R.id.star3);
                starIcon4 = (ImageView) itemView.findViewById(R.id.star4);
                starIcon5 = (ImageView) itemView.findViewById(R.id.star5);
                changeZodiacLayout = (RelativeLayout) itemView.findViewById(R.id.change_xing_zuo);
            } else if (viewType == 14) {
                measureLayout = (RelativeLayout) itemView.findViewById(R.id.measure_layout);
                measureNameText = (TextView) itemView.findViewById(R.id.name);
                moreMeasureLayout = (RelativeLayout) itemView.findViewById(R.id.more_layout);
                dreamLayout = (RelativeLayout) itemView.findViewById(R.id.dream_layout);
                dreamNameText = (TextView) itemView.findViewById(R.id.dream_name);
                dreamTitleText = (TextView) itemView.findViewById(R.id.dream_title);
                dreamDescText = (TextView) itemView.findViewById(R.id.des);
                dreamIcon = (ImageView) itemView.findViewById(R.id.icon);
                showButton = (ImageView) itemView.findViewById(R.id.show_bt);
                baziLayout = (RelativeLayout) itemView.findViewById(R.id.bazi_layout);
                baziImage = (RoundImageView) itemView.findViewById(R.id.image);
                baziIcon1 = (ImageView) itemView.findViewById(R.id.icon1);
                baziIcon2 = (ImageView) itemView.findViewById(R.id.icon2);
                baziIcon3 = (ImageView) itemView.findViewById(R.id.icon3);
                baziIcon4 = (ImageView) itemView.findViewById(R.id.icon4);
                baziIcon5 = (ImageView) itemView.findViewById(R.id.icon5);
                baziIcon6 = (ImageView) itemView.findViewById(R.id.icon6);
                baziIcon7 = (ImageView) itemView.findViewById(R.id.icon7);
                baziIcon8 = (ImageView) itemView.findViewById(R.id.icon8);
                baziTitle1 = (TextView) itemView.findViewById(R.id.title1);
                baziTitle3 = (TextView) itemView.findViewById(R.id.title3);
                baziTitle2 = (TextView) itemView.findViewById(R.id.title2);
                baziTitle4 = (TextView) itemView.findViewById(R.id.title4);
                baziTitle5 = (TextView) itemView.findViewById(R.id.title5);
                baziTitle6 = (TextView) itemView.findViewById(R.id.title6);
                baziTitle7 = (TextView) itemView.findViewById(R.id.title7);
                baziTitle8 = (TextView) itemView.findViewById(R.id.title8);
            }else if (viewType == CARD_SCHEDULE) {
                scheduleList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
                noScheduleLayout = (RelativeLayout) itemView.findViewById(R.id.no_schedule);
                addScheduleButton = (ImageView) itemView.findViewById(R.id.add_schedule);
            }

            // Every card, including the type-0 empty layout, routes a tap on its root to onClick
            // below.
            itemView.setOnClickListener(this);
        }

        /**
         * Forwards a card tap to the listener. The size check skips positions beyond the current
         * list, and visitor mode shows the visitor dialog instead.
         */
        @Override
        public void onClick(View v) {
            // The position was set by onBindViewHolder, so it is the position from the card's last
            // bind.
            int position = (int) v.getTag();
            // The visitor check is made only when a listener exists and the position is in range.
            if (listener != null && items.size() > position) {
                if (settings.isVisitorMode()) {
                    VisitorDialogs.showVisitorDialog(context);
                    return;
                }
                listener.onItemClick(position);
            }
        }

    }
}

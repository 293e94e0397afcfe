/*
 * Maps an integer condition code to a drawable resource id, with one mapping for the main weather
 * icon and a second for notification icons. Both are static switch statements over codes 0 to 46
 * with no state. Codes that have no dedicated drawable fall back to shared ones, and codes outside
 * 0 to 46 take a default. The two tables are kept in step by hand, so a new code must be added to
 * both.
 */
package com.rallevel.calendar.weather.entities;

import com.rallevel.calendar.R;

public class WeatherIconMapper {

  /**
   * Codes 1 to 10, 13 to 20, 29 to 36, 45 and 46 get their own weather_N drawable. Codes 0, 11,
   * 12, 21 to 28 and 37 to 44 all use weather0. For example, 25 gives weather0.
   */
  public static int getWeatherIcon(int resultCode) {

    int iconCode;
    switch (resultCode) {
      case 0:
        // weather0 is also the icon shown by RefreshHeaderView.
        iconCode = R.drawable.weather0;
        break;
      case 1:
        iconCode = R.drawable.weather_1;
        break;
      case 2:
        iconCode = R.drawable.weather_2;
        break;
      case 3:
        iconCode = R.drawable.weather_3;
        break;
      case 4:
        iconCode = R.drawable.weather_4;
        break;
      case 5:
        iconCode = R.drawable.weather_5;
        break;
      case 6:
        iconCode = R.drawable.weather_6;
        break;
      case 7:
        iconCode = R.drawable.weather_7;
        break;
      case 8:
        iconCode = R.drawable.weather_8;
        break;
      case 9:
        iconCode = R.drawable.weather_9;
        break;
      case 10:
        iconCode = R.drawable.weather_10;
        break;
      case 11:
        // 11 and 12 share weather0 with code 0.
        iconCode = R.drawable.weather0;
        break;
      case 12:
        iconCode = R.drawable.weather0;
        break;
      case 13:
        iconCode = R.drawable.weather_13;
        break;
      case 14:
        iconCode = R.drawable.weather_14;
        break;
      case 15:
        iconCode = R.drawable.weather_15;
        break;
      case 16:
        iconCode = R.drawable.weather_16;
        break;
      case 17:
        iconCode = R.drawable.weather_17;
        break;
      case 18:
        iconCode = R.drawable.weather_18;
        break;
      case 19:
        iconCode = R.drawable.weather_19;
        break;
      case 20:
        iconCode = R.drawable.weather_20;
        break;
      case 21:
        // Codes 21 through 28 all fall back to weather0.
        iconCode = R.drawable.weather0;
        break;
      case 22:
        iconCode = R.drawable.weather0;
        break;
      case 23:
        iconCode = R.drawable.weather0;
        break;
      case 24:
        iconCode = R.drawable.weather0;
        break;
      case 25:
        iconCode = R.drawable.weather0;
        break;
      case 26:
        iconCode = R.drawable.weather0;
        break;
      case 27:
        iconCode = R.drawable.weather0;
        break;
      case 28:
        iconCode = R.drawable.weather0;
        break;
      case 29:
        iconCode = R.drawable.weather_29;
        break;
      case 30:
        iconCode = R.drawable.weather_30;
        break;
      case 31:
        iconCode = R.drawable.weather_31;
        break;
      case 32:
        iconCode = R.drawable.weather_32;
        break;
      case 33:
        iconCode = R.drawable.weather_33;
        break;
      case 34:
        iconCode = R.drawable.weather_34;
        break;
      case 35:
        iconCode = R.drawable.weather_35;
        break;
      case 36:
        iconCode = R.drawable.weather_36;
        break;
      case 37:
        // Codes 37 through 44 all fall back to weather0.
        iconCode = R.drawable.weather0;
        break;
      case 38:
        iconCode = R.drawable.weather0;
        break;
      case 39:
        iconCode = R.drawable.weather0;
        break;
      case 40:
        iconCode = R.drawable.weather0;
        break;
      case 41:
        iconCode = R.drawable.weather0;
        break;
      case 42:
        iconCode = R.drawable.weather0;
        break;
      case 43:
        iconCode = R.drawable.weather0;
        break;
      case 44:
        iconCode = R.drawable.weather0;
        break;
      case 45:
        iconCode = R.drawable.weather_45;
        break;
      case 46:
        iconCode = R.drawable.weather_46;
        break;
      // Any code outside 0 to 46, including negatives such as -1, gives weather_3. This is also
      // the icon for code 3, so an unknown code looks the same as code 3, not like the weather0
      // gaps.
      default:
        iconCode = R.drawable.weather_3;
        break;
    }
    return iconCode;
  }

  /**
   * Uses the same dedicated codes as getWeatherIcon, with drawables named weather_notify_iconN,
   * except for code 20. The fallback codes are split between two drawables: 0, 11, 12, 23 to 25,
   * 37, 38 and 41 to 44 use weather_notify_icon, while 21, 22, 26 to 28, 39 and 40 use
   * weather_notify0.
   */
  public static int getNotifyIcon(int resultCode) {
    int iconCode;

    switch (resultCode) {
      case 0:
        iconCode = R.drawable.weather_notify_icon;
        break;
      case 1:
        iconCode = R.drawable.weather_notify_icon1;
        break;
      case 2:
        iconCode = R.drawable.weather_notify_icon2;
        break;
      case 3:
        iconCode = R.drawable.weather_notify_icon3;
        break;
      case 4:
        iconCode = R.drawable.weather_notify_icon4;
        break;
      case 5:
        iconCode = R.drawable.weather_notify_icon5;
        break;
      case 6:
        iconCode = R.drawable.weather_notify_icon6;
        break;
      case 7:
        iconCode = R.drawable.weather_notify_icon7;
        break;
      case 8:
        iconCode = R.drawable.weather_notify_icon8;
        break;
      case 9:
        iconCode = R.drawable.weather_notify_icon9;
        break;
      case 10:
        iconCode = R.drawable.weather_notify_icon10;
        break;
      case 11:
        iconCode = R.drawable.weather_notify_icon;
        break;
      case 12:
        iconCode = R.drawable.weather_notify_icon;
        break;
      case 13:
        iconCode = R.drawable.weather_notify_icon13;
        break;
      case 14:
        iconCode = R.drawable.weather_notify_icon14;
        break;
      case 15:
        iconCode = R.drawable.weather_notify_icon15;
        break;
      case 16:
        iconCode = R.drawable.weather_notify_icon16;
        break;
      case 17:
        iconCode = R.drawable.weather_notify_icon17;
        break;
      case 18:
        iconCode = R.drawable.weather_notify_icon18;
        break;
      case 19:
        iconCode = R.drawable.weather_notify_icon19;
        break;
      case 20:
        // Code 20 uses weather_notify20, which does not follow the weather_notify_iconN pattern,
        // so a rename of that resource must keep this line in step.
        iconCode = R.drawable.weather_notify20;
        break;
      case 21:
        // Unlike code 0 and codes 11 and 12, codes 21 and 22 map to weather_notify0.
        iconCode = R.drawable.weather_notify0;
        break;
      case 22:
        iconCode = R.drawable.weather_notify0;
        break;
      case 23:
        iconCode = R.drawable.weather_notify_icon;
        break;
      case 24:
        iconCode = R.drawable.weather_notify_icon;
        break;
      case 25:
        iconCode = R.drawable.weather_notify_icon;
        break;
      case 26:
        iconCode = R.drawable.weather_notify0;
        break;
      case 27:
        iconCode = R.drawable.weather_notify0;
        break;
      case 28:
        iconCode = R.drawable.weather_notify0;
        break;
      case 29:
        iconCode = R.drawable.weather_notify_icon29;
        break;
      case 30:
        iconCode = R.drawable.weather_notify_icon30;
        break;
      case 31:
        iconCode = R.drawable.weather_notify_icon31;
        break;
      case 32:
        iconCode = R.drawable.weather_notify_icon32;
        break;
      case 33:
        iconCode = R.drawable.weather_notify_icon33;
        break;
      case 34:
        iconCode = R.drawable.weather_notify_icon34;
        break;
      case 35:
        iconCode = R.drawable.weather_notify_icon35;
        break;
      case 36:
        iconCode = R.drawable.weather_notify_icon36;
        break;
      case 37:
        iconCode = R.drawable.weather_notify_icon;
        break;
      case 38:
        iconCode = R.drawable.weather_notify_icon;
        break;
      case 39:
        iconCode = R.drawable.weather_notify0;
        break;
      case 40:
        iconCode = R.drawable.weather_notify0;
        break;
      case 41:
        iconCode = R.drawable.weather_notify_icon;
        break;
      case 42:
        iconCode = R.drawable.weather_notify_icon;
        break;
      case 43:
        iconCode = R.drawable.weather_notify_icon;
        break;
      case 44:
        iconCode = R.drawable.weather_notify_icon;
        break;
      case 45:
        iconCode = R.drawable.weather_notify_icon45;
        break;
      case 46:
        iconCode = R.drawable.weather_notify_icon46;
        break;
      // Unlike getWeatherIcon, unknown codes here get the same drawable as code 0, so 47 gives
      // weather_notify_icon.
      default:
        iconCode = R.drawable.weather_notify_icon;
        break;
    }
    return iconCode;
  }
}

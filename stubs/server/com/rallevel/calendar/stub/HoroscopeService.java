package com.rallevel.calendar.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.Arrays;
import java.util.Random;

/**
 * The horoscope service (getXzData?xz=<sign>&page=<n>&date=<yyyy-MM-dd>) of the stand-in server: for a sign
 * and a date, the stars (1-5) and texts of today, tomorrow, the week, the month and the year, each drawn from a
 * generator seeded with (sign, period), and five news items per page up to page 3.
 */
class HoroscopeService {
    private static final String[] KEYS = {"aries", "taurus", "gemini", "cancer", "leo", "virgo", "libra",
            "scorpio", "sagittarius", "capricorn", "aquarius", "pisces"};
    private static final String[] NAMES = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
            "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
    private static final String[] LEVELS = {"低迷", "平平", "尚可", "顺利", "极佳"};
    private static final String[] COLORS = {"红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色", "白色", "金色", "银色"};
    private static final String[][] ASPECTS = {{"all", "整体"}, {"love", "爱情"}, {"work", "事业"}, {"money", "财富"}, {"health", "健康"}};
    private static final String[] ADVICE = {"宜静不宜动，凡事三思而行。", "把握机会，大胆去做。"};

    static String zodiac(String key, int page, String date) throws Exception {
        int sign = Arrays.asList(KEYS).indexOf(key);
        LocalDate day = LocalDate.parse(date);
        JSONObject reply = new JSONObject().put("name", NAMES[sign]).put("date", date)
                .put("todayData", detail(sign, "今日", day.toString()))
                .put("tomorrowData", detail(sign, "明日", day.plusDays(1).toString()))
                .put("weekData", detail(sign, "本周", day.getYear() + "W" + day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)))
                .put("monthData", detail(sign, "本月", day.getYear() + "-" + day.getMonthValue()))
                .put("yearData", detail(sign, "今年", String.valueOf(day.getYear())));
        JSONArray news = new JSONArray();
        // Pages past 3 get an empty news list, and every item carries an empty image field.
        for (int i = 1; page <= 3 && i <= 5; i++) {
            String id = key + "-" + date + "-" + page + "-" + i;
            news.put(new JSONObject().put("artid", id).put("artdate", date).put("artimg", "")
                    .put("arttitle", NAMES[sign] + date + "运势解读（" + ((page - 1) * 5 + i) + "）")
                    .put("artdesc", NAMES[sign] + "近期的爱情、事业与财运提示")
                    .put("arturl", "https://www.service.example/xingzuo/" + id + ".html"));
        }
        return reply.put("newsItems", news).toString();
    }

    private static JSONObject detail(int sign, String period, String seed) throws Exception {
        // The generator is seeded from the sign key joined to the period's string, so the same
        // sign and seed string give the same stars, lucky colour, lucky number and match on every
        // call.
        Random r = new Random((KEYS[sign] + seed).hashCode());
        JSONObject d = new JSONObject();
        for (String[] a : ASPECTS) {
            int star = 1 + r.nextInt(5);
            d.put(a[0] + "_star", String.valueOf(star)).put(a[0] + "_text",
                    NAMES[sign] + period + a[1] + "运势" + LEVELS[star - 1] + "，" + ADVICE[star >= 3 ? 1 : 0]);
        }
        return d.put("lucky_color", COLORS[r.nextInt(COLORS.length)]).put("lucky_number", String.valueOf(r.nextInt(10)))
                .put("match_xz", NAMES[(sign + 4 + 4 * r.nextInt(2)) % 12]);
    }
}

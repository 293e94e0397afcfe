/*
 * Builds the JSON replies of a weather server from the city list in stubs/server/cities.txt, which
 * is read again on every call. weather() takes each requested id and makes a Day for each date it
 * needs. Each Day draws its temperature, sky, wind, humidity, pressure, air and UV figures once,
 * in a fixed order, from a seeded Random. The day list, the hourly rows, the air block, the
 * indexes and the alerts all derive from those fields. Only the air block's pubtime comes from the
 * now argument; every date and hour comes from the system clock.
 */
package com.rallevel.calendar.stub;

import com.nlf.calendar.Solar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * The weather service of the stand-in server. Every figure is computed from the city id and the date: a
 * seasonal temperature curve shifted per city, and the day's sky, wind, humidity and air drawn from a random
 * generator seeded with (city, day), so a city's weather for a day is the same in every answer.
 */
class WeatherService {
    /** Sky: name, day icon, night icon (the app's WeatherIconMapper codes). */
    private static final Object[][] SKY = {{"晴", 0, 30}, {"多云", 1, 31}, {"阴", 2, 2}, {"阵雨", 3, 3}, {"雷阵雨", 4, 4},
            {"小雨", 7, 7}, {"中雨", 8, 8}, {"大雨", 9, 9}, {"小雪", 14, 14}, {"中雪", 15, 15}, {"雾", 18, 32}, {"霾", 45, 46}};
    private static final String[] WIND = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
    private static final String[] LIMIT = {"16", "27", "38", "49", "50", "W", "W"};

    /** The hot cities of stubs/server/cities.txt, id -> name. */
    static Map<String, String> cities() throws Exception {
        Map<String, String> cities = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/cities.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && line.contains(",")) cities.put(line.split(",")[0], line.split(",")[1]);
        }
        return cities;
    }

    /** MoJiHotCitys: [{cityid, city}]. */
    static JSONArray hotCities() throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> c : cities().entrySet()) list.put(new JSONObject().put("cityid", c.getKey()).put("city", c.getValue()));
        return list;
    }

    /** getMoJiCityId: the city whose name the district or city starts with (市/区/县 dropped). */
    static String cityId(String district, String city) throws Exception {
        for (String name : new String[]{district, city}) {
            if (name == null || name.isEmpty()) continue;
            for (Map.Entry<String, String> c : cities().entrySet()) {
                if (name.replaceAll("[市区县]$", "").startsWith(c.getValue())) {
                    return new JSONObject().put("msg", "OK").put("data", new JSONObject().put("cityId", c.getKey()).put("name", c.getValue())).toString();
                }
            }
        }
        return new JSONObject().put("msg", "NOT_FOUND").toString();
    }

    /**
     * getMoJiWeather: the body lists the city ids (the located one as {"cityid","location"} text); each gets
     * its current conditions (with air and living indexes), 15 days from yesterday, 24 hours from now, the
     * plate limits of the week and the alerts today's weather calls for.
     */
    static String weather(JSONArray ids, long now) throws Exception {
        JSONObject reply = new JSONObject().put("msg", "OK");
        Map<String, String> names = cities();
        LocalDateTime time = LocalDateTime.now(ZoneId.systemDefault());
        LocalDate today = time.toLocalDate();
        for (int i = 0; i < ids.length(); i++) {
            if (ids.isNull(i)) continue;
            String id = ids.getString(i);
            if (id.startsWith("{")) id = new JSONObject(id).getString("cityid");
            String name = names.getOrDefault(id, "");
            Day d = new Day(id, today), tomorrow = new Day(id, today.plusDays(1));
            JSONObject city = new JSONObject();
            if (!name.isEmpty()) city.put("forecast_information", new JSONObject().put("cityId", id).put("city_name", name));

            JSONArray days = new JSONArray();
            for (int k = -1; k < 14; k++) days.put(new Day(id, today.plusDays(k)).json());
            city.put("forecast_conditions", days);

            JSONArray hours = new JSONArray();
            for (int k = 0; k < 24; k++) {
                LocalDateTime t = time.plusHours(k);
                Day day = t.toLocalDate().equals(today) ? d : tomorrow;
                hours.put(new JSONObject().put("hour", String.valueOf(t.getHour())).put("condition", day.sky[0])
                        .put("iconDay", String.valueOf(day.sky[1])).put("iconNight", String.valueOf(day.sky[2]))
                        .put("temp", String.valueOf(day.tempAt(t.getHour()))).put("realFeel", String.valueOf(day.tempAt(t.getHour()) - day.wind / 2))
                        .put("humidity", String.valueOf(day.humidity)).put("pressure", String.valueOf(day.pressure))
                        .put("uvi", String.valueOf(t.getHour() < 7 || t.getHour() > 18 ? 0 : day.uvi))
                        .put("windDir", WIND[day.windDir]).put("windSpeed", String.valueOf(day.wind * 2 + 1)));
            }
            city.put("hourly", hours);

            JSONArray limits = new JSONArray();
            for (int k = 0; k < 7; k++) {
                LocalDate day = today.plusDays(k);
                limits.put(new JSONObject().put("date", day.toString()).put("prompt", LIMIT[day.getDayOfWeek().getValue() - 1]));
            }
            city.put("limit", limits);
            city.put("alert", d.alerts(id, name));

            int hour = time.getHour(), temp = d.tempAt(hour);
            boolean night = hour < 6 || hour >= 19;
            long pubtime = now - now % 3600000L;
            JSONObject current = new JSONObject().put("weather", d.sky[0]).put("icon", String.valueOf(d.sky[night ? 2 : 1]))
                    .put("conditionId", String.valueOf(d.sky[night ? 2 : 1])).put("temp", String.valueOf(temp))
                    .put("realFeel", String.valueOf(temp - d.wind / 2)).put("humidity", String.valueOf(d.humidity))
                    .put("pressure", String.valueOf(d.pressure)).put("windspeed", String.valueOf(d.wind * 2 + 1))
                    .put("winddirect", WIND[d.windDir]).put("windpower", String.valueOf(d.wind)).put("uvi", String.valueOf(d.uvi))
                    .put("tips", d.sky[0] + "，" + d.tempNight + "~" + d.tempDay + "°C，" + d.dress()[1]);
            current.put("air", new JSONObject().put("cityName", name).put("pubtime", String.valueOf(pubtime))
                    .put("value", String.valueOf(d.aqi)).put("pm25", String.valueOf(d.aqi * 7 / 10)).put("pm10", String.valueOf(d.aqi * 11 / 10))
                    .put("so2", String.valueOf(3 + d.aqi / 20)).put("no2", String.valueOf(10 + d.aqi / 5))
                    .put("co", String.format(java.util.Locale.ROOT, "%.1f", 0.3 + d.aqi / 200.0)).put("o3", String.valueOf(40 + d.tempDay)));
            current.put("indexs", d.indexes(today));
            city.put("current_conditions", current);
            reply.put(id, city);
        }
        return reply.toString();
    }

    /** One city's day. */
    private static class Day {
        final LocalDate date;
        final Object[] sky;
        final int tempDay, tempNight, windDir, wind, humidity, pressure, aqi, uvi;

        Day(String id, LocalDate date) {
            this.date = date;
            Random r = new Random(id.hashCode() * 100003L + date.toEpochDay());
            // Seasonal curve: about 0°C in mid-January, 28°C in mid-July; each city 6° warmer or colder at most.
            double season = 14 - 14 * Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.25);
            tempDay = (int) Math.round(season) + Math.floorMod(id.hashCode(), 13) - 6 + r.nextInt(5);
            tempNight = tempDay - 6 - r.nextInt(5);
            int roll = r.nextInt(100);
            int k = roll < 35 ? 0 : roll < 60 ? 1 : roll < 70 ? 2 : roll < 95 ? 3 + r.nextInt(5) : 10 + r.nextInt(2);
            if (k >= 3 && k <= 7 && tempDay < 3) k = 8 + r.nextInt(2);
            sky = SKY[k];
            boolean wet = k >= 3 && k <= 9;
            windDir = r.nextInt(8);
            wind = 1 + r.nextInt(5);
            humidity = wet ? 75 + r.nextInt(20) : 30 + r.nextInt(40);
            pressure = (wet ? 998 : 1008) + r.nextInt(15);
            aqi = (wet ? 15 : k >= 10 ? 160 : 30) + r.nextInt(100);
            uvi = k == 0 ? 3 + Math.max(0, tempDay) / 6 : k <= 2 ? 2 : 1;
        }

        /** Lowest near 5 o'clock, highest at 14. */
        int tempAt(int hour) {
            return (int) Math.round(hour >= 5 && hour <= 14 ? tempNight + (tempDay - tempNight) * (hour - 5) / 9.0
                    : tempDay - (tempDay - tempNight) * ((hour + 10) % 24) / 15.0);
        }

        JSONObject json() throws Exception {
            // Sunrise 06:00 ± 60 min over the year (latest in winter), sunset 18:30 ∓ 60 min.
            int shift = (int) Math.round(60 * Math.cos(2 * Math.PI * (date.getDayOfYear() + 10) / 365.25));
            int rise = 360 + shift, set = 1110 - shift;
            Solar solar = Solar.fromYmd(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
            int moon = 360 + 50 * (solar.getLunar().getDay() - 1);
            String d = date.toString();
            return new JSONObject().put("date", d).put("updatetime", d + " 07:00:00")
                    .put("sunrise", String.format("%s %02d:%02d:00", d, rise / 60, rise % 60))
                    .put("sunset", String.format("%s %02d:%02d:00", d, set / 60, set % 60))
                    .put("conditionDay", sky[0]).put("imgDay", String.valueOf(sky[1])).put("tempDay", String.valueOf(tempDay))
                    .put("winddirectDay", WIND[windDir]).put("windpowerDay", wind + "-" + (wind + 1) + "级").put("windspeedDay", String.valueOf(wind * 2 + 1))
                    .put("conditionNight", sky[0]).put("imgNight", String.valueOf(sky[2])).put("tempNight", String.valueOf(tempNight))
                    .put("winddirectNight", WIND[windDir]).put("windpowerNight", wind + "级").put("windspeedNight", String.valueOf(wind * 2))
                    .put("moonphase", solar.getLunar().getYueXiang())
                    .put("moonrise", String.format("%02d:%02d", moon / 60 % 24, moon % 60))
                    .put("moonset", String.format("%02d:%02d", (moon + 720) / 60 % 24, moon % 60))
                    .put("aqiForecast", new JSONObject().put("value", String.valueOf(aqi)));
        }

        /** Status and advice of the clothing index, from the day's temperature. */
        String[] dress() {
            return tempDay >= 28 ? new String[]{"炎热", "宜穿短袖短裤"} : tempDay >= 20 ? new String[]{"舒适", "宜穿单衣薄外套"}
                    : tempDay >= 10 ? new String[]{"较冷", "宜穿夹克毛衣"} : tempDay >= 0 ? new String[]{"冷", "宜穿棉衣"}
                    : new String[]{"寒冷", "宜穿羽绒服"};
        }

        JSONArray indexes(LocalDate today) throws Exception {
            boolean wet = (int) sky[1] >= 3 && (int) sky[1] <= 15;
            String[][] list = {{"穿衣指数", dress()[0], dress()[1]},
                    {"紫外线指数", uvi >= 5 ? "强" : uvi >= 3 ? "中等" : "弱", uvi >= 5 ? "外出请涂防晒霜" : "辐射较弱，无需特别防护"},
                    {"感冒指数", tempDay - tempNight >= 9 || tempDay < 5 ? "较易发" : "少发", "注意增减衣物"},
                    {"运动指数", wet ? "较不宜" : "适宜", wet ? "有降水，宜室内运动" : "宜户外运动"},
                    {"洗车指数", wet ? "不宜" : "适宜", wet ? "有降水，不宜洗车" : "无雨，适宜洗车"},
                    {"空气污染扩散指数", aqi > 150 ? "差" : aqi > 75 ? "中" : "良", "空气质量指数 " + aqi}};
            JSONArray array = new JSONArray();
            for (String[] x : list) array.put(new JSONObject().put("day", today.toString()).put("name", x[0]).put("status", x[1]).put("desc", x[2]));
            return array;
        }

        /** Rainstorm/thunder for heavy rain, high temperature from 35°C, cold wave from -10°C at night. */
        JSONArray alerts(String id, String name) throws Exception {
            JSONArray alerts = new JSONArray();
            String[][] due = {{sky[1].equals(9) ? "暴雨" : sky[1].equals(4) ? "雷电" : null, "黄色"},
                    {tempDay >= 35 ? "高温" : null, "橙色"}, {tempNight <= -10 ? "寒潮" : null, "蓝色"}};
            for (String[] a : due) {
                if (a[0] == null) continue;
                alerts.put(new JSONObject().put("infoid", id + "-" + date + "-" + a[0]).put("type", a[0]).put("level", a[1])
                        .put("name", a[0] + a[1] + "预警").put("pub_time", date + " 07:00:00")
                        .put("title", name + "气象台发布" + a[0] + a[1] + "预警")
                        .put("content", name + "今天" + sky[0] + "，" + tempNight + "~" + tempDay + "°C，请注意防范。"));
            }
            return alerts;
        }
    }
}

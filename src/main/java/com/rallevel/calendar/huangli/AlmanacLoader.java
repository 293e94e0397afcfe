/*
 * Builds one AlmanacRecord for a Gregorian date. The date is converted once to the library's
 * Lunar, and its day values go into record fields whose names do not match their contents:
 * day-position descriptions, mansion, Peng Zu taboos, clash and sha, nayin and zhixing. A second
 * loop converts twelve hour points of the same day to collect the hour luck list.
 */
package com.rallevel.calendar.huangli;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.rallevel.calendar.huangli.data.AlmanacRecord;

import java.util.Calendar;

/**
 * 一天的黄历：神煞方位、星宿、彭祖百忌、冲煞、五行、建除和十二时辰吉凶。
 * 字段的用法与 HuangLiDetail 显示的一致；宜忌和胎神由 HuangliQuery 从数据库查。
 * The almanac rules come from cn.6tail:lunar.
 */
public class AlmanacLoader {

    public static AlmanacRecord load(Calendar date, String tianGan, String diZhi) {
        int year = date.get(Calendar.YEAR);
        // Calendar months are 0-based, while Solar.fromYmd takes 1-12.
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);
        Lunar lunar = Solar.fromYmd(year, month, day).getLunar();

        AlmanacRecord record = new AlmanacRecord();
        record.setShiChen(lunar.getDayPositionXiDesc());
        record.setPengZu(lunar.getDayPositionFuDesc());
        record.setFestival(lunar.getDayPositionCaiDesc());
        record.setWuXing(lunar.getDayPositionYangGuiDesc());
        record.setChongSha(lunar.getDayPositionYinGuiDesc());
        // "角木蛟[角]"：方括号里是宿名，白话页按"角宿星"查解释
        record.setZodiac(lunar.getXiu() + lunar.getZheng() + lunar.getAnimal() + "[" + lunar.getXiu() + "]");
        record.setWeekDay(lunar.getPengZuGan() + " " + lunar.getPengZuZhi());
        // "冲马   煞南"：去掉三个空格后第2、4个字是冲的生肖和煞的方位
        record.setMonthGanZhi("冲" + lunar.getDayChongShengXiao() + "   煞" + lunar.getDaySha());
        record.setConstellation(lunar.getDayNaYin());
        record.setYearGanZhi(lunar.getZhiXing() + "位");

        // 子时到亥时每个时辰的吉凶（黄道/黑道），JSON 数组
        StringBuilder jiShen = new StringBuilder("[");
        for (int i = 0; i < 12; i++) {
            // Hours 0, 2, ..., 22 each fall inside a different two-hour period, from 子 at hour 0
            // through 亥 at hour 22.
            Lunar hour = Solar.fromYmdHms(year, month, day, i * 2, 0, 0).getLunar();
            // Only the first element skips the leading comma, so the result is a valid JSON array
            // of twelve quoted strings.
            jiShen.append(i == 0 ? "\"" : ",\"").append(hour.getTimeTianShenLuck()).append("\"");
        }
        record.setJiShen(jiShen.append("]").toString());
        return record;
    }
}

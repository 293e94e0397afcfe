/*
 * Counts working days in a month under a rest rule and turns that rule into display text. A rule
 * is a type code plus an optional string: 0 rests on both weekend days, 1 rests only on Sunday, 2
 * alternates those two by week parity, and 3 uses a comma-ended list of weekday names or day
 * numbers. countMatchingDays totals the whole current month through the per-type counters.
 * countPastMatches walks the current month's earlier days through matchesRestRule, which applies a
 * rule to a single date. Every counter reads DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
 */
package com.rallevel.calendar.income;

import com.rallevel.calendar.alarm2.TimeFormatter;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.Calendar;

public class WorkdayUtils {


    /**
     * 大小周
     */
    public static int   countAlternateWeekWork(int year, int month) {


        // Week parity starts at 0 on the 1st and flips on every Monday after it. Parity 0 weeks
        // rest only on Sunday, and parity 1 weeks rest on Saturday and Sunday. For a 30-day month
        // starting on a Monday, the weeks give 6, 5, 6, 5 and 2 days, so the result is 24.
        int week = 0;
        Calendar calendar = Calendar.getInstance();
        // month is 1-based while Calendar months are 0-based, hence the minus one. The same
        // conversion appears in every counter below.
        calendar.set(year, month - 1, 1);//year年month月1日
        int dayOfMonth = calendar.getActualMaximum(Calendar.DATE);//获取当月的天数
        int workDay = 0;
        for (int i = 1; i <= dayOfMonth; i++) {
            calendar.set(Calendar.DAY_OF_MONTH, i);
            int dateWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
            if (dateWeekDay == 2 && i != 1) {
                week++;
            }
            // The modulo keeps week at 0 or 1, so the two branches below cover every day.
            week = week % 2;
            if (week == 0 && dateWeekDay != 1) {
                workDay++;
            } else if (week == 1 && dateWeekDay != 7 && dateWeekDay != 1) {
                workDay++;
            }
        }
        return workDay;
    }

    /**
     * Counts Monday to Friday: a 31-day month starting on a Monday has four full weeks (20 days)
     * plus Monday to Wednesday, so the result is 23.
     */
    public static int countWeekdays(int year, int month_1) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month_1 - 1, 1);//year年month_1月1日
        int dayOfMonth = calendar.getActualMaximum(Calendar.DATE);//获取当月的天数
        int workDay = 0;
        for (int i = 1; i <= dayOfMonth; i++) {
            calendar.set(Calendar.DAY_OF_MONTH, i);
            int dateWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
            if (dateWeekDay != 7 && dateWeekDay != 1) {
                workDay++;
            }
        }
        return workDay;
    }

    /**
     * 根据不同货币,获取货币符号
     */
    public static String currencySymbol(String currency) {
        // Matches by substring in the listed order, so the first name found in currency wins.
        // These are the same names CurrencyDialog offers; a currency matching none of them gives
        // an empty symbol.
        String symbol = "";
        if (currency.contains("人民币")) {
            symbol = "¥";
        } else if (currency.contains("美元")) {
            symbol = "$";
        } else if (currency.contains("欧元")) {
            symbol = "€";
        } else if (currency.contains("英镑")) {
            symbol = "£";
        } else if (currency.contains("港币")) {
            symbol = "HK$";
        } else if (currency.contains("新台币")) {
            symbol = "NT$";
        } else if (currency.contains("韩元")) {
            symbol = "₩";
        }
        return symbol;
    }


    /**
     * Always counts the current month. A type outside 0 to 3, an empty custom rule, or a day list
     * without any comma gives 0.
     */
    public static int  countMatchingDays(int restRuleType, String restRule) {
        Calendar calendar = Calendar.getInstance();
        int workDay = 0;
        // year and month come from today's date, with month made 1-based for the counters.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;

        if (restRuleType == 0) {
            workDay = countWeekdays(year, month);
        } else if (restRuleType == 1) {
            workDay = countNonSundays(year, month);
        } else if (restRuleType == 2) {
            workDay = countAlternateWeekWork(year, month);
        } else if (restRuleType == 3) {
            if (StringUtils.isEmpty(restRule)) {

            } else {
                // A rule that contains "周" is treated as a weekday list, and anything else as a
                // day-of-month list.
                if (restRule.contains("周")) {
                    workDay = countMatchingWeekdays(year, month, restRule);
                } else {
                    // A day-of-month list ends with a separator, so "1,15," splits into "1" and
                    // "15" and counts 2. Days past the month's length (31 in February) are not
                    // counted.
                    if (restRule.contains(",")) {
                        String[] days = restRule.split(",");
                        for (String day : days) {
                            // getActualMaximum reads the current month because calendar was never
                            // moved. A piece that is not a number makes parseInt throw
                            // NumberFormatException.
                            if (!StringUtils.isEmpty(day) && Integer.parseInt(day) <= calendar.getActualMaximum(Calendar.DATE)) {
                                workDay++;
                            }
                        }

                    }
                }
            }
        }
        return workDay;
    }


    /**
     * Counts every day but Sunday: a 31-day month starting on a Monday has Sundays on the 7th,
     * 14th, 21st and 28th, so the result is 27.
     */
    public static int countNonSundays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);//year年month月1日

        int dayOfMonth = calendar.getActualMaximum(Calendar.DATE);//获取当月的天数
        int workDay = 0;
        for (int i = 1; i <= dayOfMonth; i++) {
            calendar.set(Calendar.DAY_OF_MONTH, i);
            int dateWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
            if (dateWeekDay != 1) {
                workDay++;
            }
        }
        return workDay;
    }


    /**
     * Counts each day whose TimeFormatter weekday label appears anywhere in restRule, so a rule
     * naming two weekdays counts every date of both in the month.
     */
    public static int countMatchingWeekdays(int year, int month, String restRule) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);//year年month月1日
        int dayOfMonth = calendar.getActualMaximum(Calendar.DATE);//获取当月的天数
        int workDay = 0;
        for (int i = 1; i <= dayOfMonth; i++) {
            calendar.set(Calendar.DAY_OF_MONTH, i);
            int dateWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
            String weekdayName = TimeFormatter.weekdayName(dateWeekDay); //周几
            if (restRule.contains(weekdayName)) {
                workDay++;
            }
        }
        return workDay;
    }

    /**
     * restRule must end with exactly one separator, which is cut off before use. For type 3,
     * "1,15," gives "每月1,15号". A comma-ended weekday list gives "每" followed by the list, except
     * for the all-seven-days list and the Monday-to-Friday list, which get fixed texts. Types
     * outside 0 to 3 and an empty custom rule give an empty string.
     */
    public static String describeRestRule(int restRuleType, String restRule) {
        String restDayRule = "";
        if (restRuleType == 0) {
            restDayRule = "双休";
        } else if (restRuleType == 1) {
            restDayRule = "单休";
        } else if (restRuleType == 2) {
            restDayRule = "大小周";
        } else if (restRuleType == 3) {
            if (StringUtils.isEmpty(restRule)) {

            } else {
                String monthlyPayRestRuleDesc = restRule.substring(0,restRule.length()-1);
                if (monthlyPayRestRuleDesc.contains("周")) {
                    if(monthlyPayRestRuleDesc.equals("周一,周二,周三,周四,周五,周六,周日")){
                        restDayRule = "每天";
                    }else if(monthlyPayRestRuleDesc.equals("周一,周二,周三,周四,周五")){
                        restDayRule = "每周一至周五";
                    }else {
                        restDayRule = "每"+monthlyPayRestRuleDesc;
                    }
                } else {
                    restDayRule = "每月"+monthlyPayRestRuleDesc+"号";
                }
            }
        }
        return restDayRule;
    }

    /**
     * 统计本月已匹配天数
     */
    public static int countPastMatches(int restRuleType, String restRule) {
        // Counts matching days from the 1st up to yesterday. The loop stops once DAY_OF_MONTH
        // reaches today, so today is excluded and on the 1st the result is 0.
        int totalWorkedDays = 0;
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        // Moves to the 1st of this month and keeps the current time of day. Stepping one day at a
        // time never leaves the month, because the loop stops before today.
        calendar.set(calendar.get(Calendar.YEAR), month, 1);
        int workedDays = 0;
        while (calendar.get(Calendar.DAY_OF_MONTH) < today) {
            if (matchesRestRule(restRuleType, restRule, calendar)) workedDays++;
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        totalWorkedDays = workedDays;
        return totalWorkedDays;
    }

    /*** 判断 calendar 日期是否为工作日（true 为工作日） */
    public static boolean matchesRestRule(int restRuleType, String restRule, Calendar calendar) {
        // 获取当前日期是星期几（Calendar.DAY_OF_WEEK 返回 1=周日, 2=周一 ... 7=周六）
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // 定义 isWeekend 变量：true 表示周六(7)或周日(1)，为周末
        boolean isWeekend = (weekday == 1 || weekday == 7);
        switch (restRuleType) {
            // 双休：周六(7)、周日(1) 为休息日，其余为上班日
            case 0:
                return !isWeekend;
            // 单休：周日为休，周六(7)为上班时间
            case 1:
                return weekday != 1;
            // 大小周：偶数周仅周日休息，奇数周周六、周日休息
            case 2:
                // The same month-local parity as countAlternateWeekWork: it flips on each Monday
                // after the 1st.
                int weekNo = 0;
                // Counts Mondays from the 2nd through this date on a copy, so the caller's
                // calendar is not moved. Example: on the 10th of a month whose first Monday is the
                // 3rd, the Mondays on the 3rd and 10th give weekNo 2, an even week, so only Sunday
                // is a rest day.
                Calendar weekDay = (Calendar) calendar.clone();
                for (int d = 2; d <= calendar.get(Calendar.DAY_OF_MONTH); d++) {
                    weekDay.set(Calendar.DAY_OF_MONTH, d);
                    if (weekDay.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) weekNo++;
                }
                if (weekNo % 2 == 0) {
                    return (weekday != 1 );
                } else {
                    return !isWeekend;
                }
            // 自定义：restRule 为逗号分隔的星期或日期
            case 3:
                if (StringUtils.isEmpty(restRule)) {
                } else {
                    if (restRule.contains("周")) {
                        // Uses the same substring test as countMatchingWeekdays. A weekday not in
                        // the rule falls through to break and returns false.
                        String weekdayName = TimeFormatter.weekdayName(calendar.get(Calendar.DAY_OF_WEEK)); //周几
                        if (restRule.contains(weekdayName)) {
                            return true;
                        }
                    } else {
                        // The leading comma lets each entry be matched as ",day,", so day 5 does
                        // not match a rule of "15,". The list must end with a comma, or its last
                        // day never matches.
                        String dayNumber = "," + restRule;
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        for (int i = 0; i < 31; i++) {
                            if (dayNumber.contains("," + day + ",")) {
                                return true;
                            }
                        }
                    }
                }
                break;
            default:
                // Any other type treats every date as a working day, whereas countMatchingDays
                // gives 0 for such a type.
                return true;
        }
        return false;
    }


}

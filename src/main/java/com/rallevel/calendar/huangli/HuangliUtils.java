/*
 * Looks up a single character's position in one string and returns the character at the same
 * position in its paired string.
 */
package com.rallevel.calendar.huangli;

/**
 * 时辰列表用到的五行和生肖对照。
 */
public class HuangliUtils {

    private static final String GAN_ZHI = "甲乙丙丁戊己庚辛壬癸子丑寅卯辰巳午未申酉戌亥";
    private static final String WU_XING = "木木火火土土金金水水水土木木土火火土金金土水";
    private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    private static final String ZHI = "子丑寅卯辰巳午未申酉戌亥";

    /** 天干或地支的五行，如"子"得"水"；不认识的字返回"" */
    public static String getWuxing(String ganZhi) {
        int index = GAN_ZHI.indexOf(ganZhi);
        // The length check rejects multi-character matches and the empty string, whose indexOf is
        // 0; a null argument throws.
        return index < 0 || ganZhi.length() != 1 ? "" : WU_XING.substring(index, index + 1);
    }

    /** 生肖对应的地支，如"马"得"午"；不认识的生肖返回"" */
    public static String getChongText(String animal) {
        int index = ANIMALS.indexOf(animal);
        return index < 0 || animal.length() != 1 ? "" : ZHI.substring(index, index + 1);
    }
}

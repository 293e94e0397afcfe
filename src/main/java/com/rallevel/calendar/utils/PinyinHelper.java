package com.rallevel.calendar.utils;

import java.nio.charset.Charset;

/**
 * Sort key for names: each common Chinese character (GB2312 level 1, which is ordered by pinyin)
 * becomes the first letter of its pinyin; other characters stay, letters in lower case.
 */
public class PinyinHelper {

    private static final int[] BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
            3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
    private static final Charset GB2312 = Charset.forName("GB2312");

    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            byte[] bytes = String.valueOf(ch).getBytes(GB2312);
            char out = Character.toLowerCase(ch);
            if (bytes.length == 2) {
                int code = ((bytes[0] & 0xff) - 160) * 100 + (bytes[1] & 0xff) - 160;
                for (int i = 0; i < LETTERS.length(); i++) {
                    if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                        out = LETTERS.charAt(i);
                        break;
                    }
                }
            }
            sb.append(out);
        }
        return sb.toString();
    }
}

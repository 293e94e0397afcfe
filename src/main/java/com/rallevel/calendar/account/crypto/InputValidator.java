/*
 * Pure checks for email, password and phone input that return int codes instead of messages. Each
 * group reuses the small values 0 to 8, so a code only means something together with its own
 * group's table in AccountDialogUtils. Passwords are checked in a fixed order and the first
 * failure is the result.
 */
package com.rallevel.calendar.account.crypto;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

    public static final int VALID_EMAIL_SUCCESS = 0;
    // 空邮箱
    public static final int ERROR_EMAIL_NULL = 1;
    // 邮箱为空
    public static final int ERROR_EMAIL_BLANKSPACE = 2;
    //  邮箱不合法
    public static final int ERROR_EMAIL_INVALID = 3;


    public static final int VALID_PASSWORD_SUCCESS = 0;
    //    密码太短
    public static final int ERROR_PASSWORD_TOO_SHORT = 3;
    //    密码过长
    public static final int ERROR_PASSWORD_TOO_LONG = 4;
    //    密码包含中文
    public static final int ERROR_PASSWORD_CHINESE = 5;
    //    密码包含相同字符
    public static final int ERROR_PASSWORD_SAMECHARS = 6;
    //    密码包含连续字符
    public static final int ERROR_PASSWORD_CONTINUOUS = 7;
    //     密码未同时包含字母和数字
    public static final int ERROR_PASSWORD_WEAK = 8;
    public static final int ERROR_PASSWORD_NULL = 1;
    public static final int ERROR_PASSWORD_BLANKSPACE = 2;

    //    空手机号
    public static final int ERROR_PHONE_NULL = 1;
    //     手机号为空
    public static final int ERROR_PHONE_BLANKSPACE = 2;
    //     手机号不合法
    public static final int ERROR_PHONE_INVALID = 3;
    public static final int VALID_PHONE_SUCCESS = 0;
    /**
     * Matches a single character in the CJK ideograph range U+4E00 to U+9FA5; containsChinese
     * needs just one hit, using find.
     */
    private final static Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
    /**
     * The default phone pattern: 11 digits starting with 1, where the second digit is not 0. For
     * example, "13800000000" matches and "10000000000" does not.
     */
    private final static String PATTERN = "[1][123456789]\\d{9}";

    private static boolean containsChinese(String pass) {
        Matcher m = p.matcher(pass);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public final static int getEmailErrorCode(String string) {
        // Empty or null input returns ERROR_EMAIL_BLANKSPACE, not ERROR_EMAIL_NULL.
        if (TextUtils.isEmpty(string)) {
            return ERROR_EMAIL_BLANKSPACE;
        } else {
            Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
            Matcher m = p.matcher(string);
            if (m.matches()) {
                return VALID_EMAIL_SUCCESS;
            } else {
                return ERROR_EMAIL_INVALID;
            }
        }
    }

    /**
     * Character.isLetter also accepts CJK characters, so a password like "密码123456" passes this
     * check and is caught only by the later Chinese check.
     */
    public static boolean containsLetterAndDigit(String s) {
        boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
        boolean isLetter = false;//定义一个boolean值，用来表示是否包含字母
        for (int i = 0; i < s.length(); i++) {   //循环遍历字符串
            if (Character.isDigit(s.charAt(i))) {     //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true;
            }
            if (Character.isLetter(s.charAt(i))) {   //用char包装类中的判断字母的方法判断每一个字符
                isLetter = true;
            }
        }
        if (isDigit && isLetter) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks run in order: empty gives 2, fewer than 6 characters gives 3, more than 24 gives 4,
     * no letter-and-digit mix gives 8, and a Chinese character gives 5. For example, "abcdef"
     * gives 8 and "abc12" gives 3.
     */
    public final static int getPasswordErrorCode(String pass) {
        if (TextUtils.isEmpty(pass)) {
            return ERROR_PASSWORD_BLANKSPACE;
        }

        if (pass.length() < 6) {
            return ERROR_PASSWORD_TOO_SHORT;
        }

        if (pass.length() > 24) {
            return ERROR_PASSWORD_TOO_LONG;
        }

        if (!containsLetterAndDigit(pass)) {
            return ERROR_PASSWORD_WEAK;
        }
        if (containsChinese(pass)) {
            return ERROR_PASSWORD_CHINESE;
        }
        return VALID_PASSWORD_SUCCESS;

    }

    /**
     * str must match the country's pattern (PATTERN when none is given) as a whole and is not
     * trimmed first.
     */
    public final static int getPhoneErrorCode(String str, String pattern) {
        if (TextUtils.isEmpty(str)) {
            return ERROR_PHONE_BLANKSPACE;
        }
        // String.matches must cover the whole string, and an empty pattern falls back to PATTERN.
        if (str.matches(TextUtils.isEmpty(pattern) ? PATTERN : pattern)) {
            return VALID_PHONE_SUCCESS;
        }
        return ERROR_PHONE_INVALID;
    }

}

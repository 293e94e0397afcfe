/*
 * Encrypts text under an RSA public key built from a decimal modulus and exponent 65537.
 * encryptLong cuts the text with splitUtf8 into pieces of at most 117 UTF-8 bytes and encrypts
 * each through encryptBytes with PKCS#1 v1.5 padding. It then joins their URL-safe, unpadded
 * Base64 forms with '#'. decryptString runs the same key in decrypt mode over one such Base64
 * string. Helper failures are printed and become null.
 */
package com.rallevel.calendar.account.crypto;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtils {

    /***
     * RSA公钥解密
     *
     *
     */
    @SuppressLint("NewApi")
    public static String decryptString(String str) throws Exception {
        // The same modulus as encryptLong's (getModulus).
        PublicKey pubKey = createPublicKey(getModulus(), "65537");
        /** 得到Cipher对象来实现对源数据的RSA解密 */
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Decrypt mode under the public key; the decoded bytes go to doFinal as one block, with no
        // splitting on '#'.
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        //base64编码的字符串
        byte[] mi = android.util.Base64.decode(str, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
        //RSA解密
        byte[] ming = cipher.doFinal(mi);
        return new String(ming);
    }

    /** The public key's modulus: the setting calendar.rsa.modulus where one is given, else the app's own. */
    public static String getModulus() {
        // When set, the property replaces the whole modulus; otherwise getModulusPart's digits and
        // this literal are joined as one decimal string.
        return System.getProperty("calendar.rsa.modulus", getModulusPart() + "9698964389052882327233061858785853338606437118787689277792544747093568669774872422869948292029219307217272269334057896054436577619684897");
    }

    public static String getModulusPart() {
        return "11897" + "94998" + "213019" + "14185" + "9519984" + "56019941" + "8775" + "1589515" + "93166" + "251095" + "60414" + "154833" + "3489" + "29126" + "542511" + "17082" + "210488" + "19410" + "5324" + "342101" + "453178" + "28625801" + "071666" + "71387" + "58016" + "87486" + "12608" + "93726" + "330213" + "70666" + "9207120";
    }

    /**
     * Both arguments are base-10 text; a non-numeric value or a rejected key spec is printed and
     * returns null.
     */
    public static PublicKey createPublicKey(String str_modulus, String str_publicExponent) {
        try {
            /** 由模数和指数构造RSA公钥 */
            BigInteger modulus = new BigInteger(str_modulus);
            BigInteger publicExponent = new BigInteger(str_publicExponent);
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
            return publicKey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encryptBytes(byte[] bytes, Key key) {
        /** 得到Cipher对象来实现对源数据的RSA加密 */
        if (bytes == null || bytes.length <= 0 || key == null) return null;
        // Null or empty input and a null key return null before any cipher work. PKCS#1 v1.5
        // padding takes at least 11 bytes, so plaintext longer than the modulus length minus 11
        // raises IllegalBlockSizeException, which also ends in null.
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] encrypted = cipher.doFinal(bytes);

            return encrypted;

        } catch (NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Cuts by UTF-16 chars: length 10 with maxLen 4 gives count 2, rest 2 and pieces [0,4), [4,8),
     * [8,10); an empty string gives none, and maxLen must be positive since it is a divisor.
     */
    public static String[] splitString(String str, int maxLen) {
        int len = str.length();
        int count = len / maxLen;
        int rest = len % maxLen;
        String[] subs;
        if (rest != 0) {
            subs = new String[count + 1];
        } else {
            subs = new String[count];
        }

        for (int i = 0; i < subs.length; i++) {
            if (i == subs.length - 1 && rest != 0) subs[i] = str.substring(i * maxLen, i * maxLen + rest);
            else subs[i] = str.substring(i * maxLen, i * maxLen + maxLen);
        }
        return subs;
    }

    /***
     * RSA公钥加密长字符串
     *
     *
     */
    @SuppressLint("NewApi")
    public static String encryptLong(String str) {
        // Stays empty if splitUtf8 returns no pieces, so empty input returns "" rather than null.
        String retVal = "";
        //按不超过117个UTF-8字节分段，各段密文以#连接
        String[] subs = splitUtf8(str, 117);
        PublicKey pubKey = RsaUtils.createPublicKey(getModulus(), "65537");

        try {
            for (String sub : subs) {
                // The first block is appended bare and later ones after '#': 300 ASCII bytes split
                // into 117, 117 and 66 and yield three blocks.
                if (retVal.equals("")) {
                    retVal += android.util.Base64.encodeToString(RsaUtils.encryptBytes(sub.getBytes("UTF-8"), pubKey), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
                } else {
                    retVal += "#";
                    retVal += android.util.Base64.encodeToString(RsaUtils.encryptBytes(sub.getBytes("UTF-8"), pubKey), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
                }

            }
        } catch (Exception e) {
            // An exception ends the loop, and null is returned rather than the segments joined so far.
            e.printStackTrace();
            return null;
        }
        return retVal;
    }

    /** Cuts into pieces of at most maxBytes UTF-8 bytes each, never splitting a code point. */
    public static String[] splitUtf8(String str, int maxBytes) {
        java.util.List<String> parts = new java.util.ArrayList<>();
        int start = 0;
        while (start < str.length()) {
            int end = start;
            int bytes = 0;
            while (end < str.length()) {
                int cp = str.codePointAt(end);
                // UTF-8 length by code point: below 0x80 one byte, below 0x800 two, below 0x10000
                // three, else four; charCount steps over both halves of a surrogate pair.
                int n = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
                // With maxBytes 3, "a€" becomes "a" and "€" since 1 + 3 exceeds 3; a pass advances
                // only when the next code point fits alone, which 117 always allows.
                if (bytes + n > maxBytes) break;
                bytes += n;
                end += Character.charCount(cp);
            }
            parts.add(str.substring(start, end));
            start = end;
        }
        return parts.toArray(new String[0]);
    }


}

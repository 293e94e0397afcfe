/*
 * AES-CBC string encryption with PKCS5 padding and URL-safe Base64 text. encrypt turns text into
 * unpadded, unwrapped URL-safe Base64, and decrypt reverses it only when given the same key
 * string, since both derive the 16-byte key through getKeyBytes and share one fixed IV. Both
 * return null for null input and when one of the caught cryptographic or encoding exceptions
 * occurs.
 */
package com.rallevel.calendar.account.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {


    public static String decrypt(String encryptData, String key) {
        try {
            if (encryptData == null) return null;
            // The flags must match those in encrypt; for example, a 16-byte ciphertext is 22
            // characters here, with no trailing '=' and no line breaks.
            byte[] encryptBytes = Base64.decode(encryptData, Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING);

            byte[] keyBytes = getKeyBytes(key);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = "16-Bytes--String".getBytes();
            // The IV must equal the one in encrypt; a wrong key usually ends in a caught
            // BadPaddingException and a null result.
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
            byte[] result = cipher.doFinal(encryptBytes);

            return new String(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidKeyException
                | InvalidAlgorithmParameterException
                | IllegalBlockSizeException
                | BadPaddingException ignored) {
        }
        return null;
    }

    public static String encrypt(String plainText, String key) {
        try {
            if (plainText == null) return null;
            byte[] keyBytes = getKeyBytes(key);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = "16-Bytes--String".getBytes();
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
            // PKCS5 padding adds 1 to 16 bytes, so a 5-byte input yields 16 bytes of ciphertext
            // and a 16-byte input yields 32.
            byte[] result = cipher.doFinal(plainText.getBytes());

            return Base64.encodeToString(result, Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidAlgorithmParameterException
                | InvalidKeyException
                | IllegalBlockSizeException
                | BadPaddingException ignored) {
        }
        return null;
    }

    // Pads or truncates the UTF-8 key to 16 bytes
    public static byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
        // A key "abc" gives three bytes followed by thirteen zero bytes; a null key throws
        // NullPointerException, which encrypt and decrypt do not catch.
        byte[] keyInBytes = key.getBytes("UTF-8");
        byte[] keyBytes = new byte[16];
        System.arraycopy(keyInBytes, 0, keyBytes, 0, Math.min(keyInBytes.length, 16));
        return keyBytes;
    }
}

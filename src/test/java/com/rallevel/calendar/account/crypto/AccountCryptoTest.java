/*
 * Unit tests for the AesUtils encrypt and decrypt pair and for InputValidator's password, phone
 * and email checks, run under Robolectric. Each validator call returns a single code, which is
 * compared against InputValidator's own constants. The cipher test uses only a string key on each
 * side.
 */
package com.rallevel.calendar.account.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account requests' body cipher and the sign-up form's rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountCryptoTest {

    @Test
    public void bodyComesBackOnlyUnderItsKey() {
        // Both keys are 16 characters. The sealed text must differ from the body, come back whole
        // under the same key, not come back under the other key, and decrypting null gives null.
        String key = "k3y-0123456789ab";
        String body = "{\"mobile\":\"13812345678\",\"name\":\"张三\"}";
        String sealed = AesUtils.encrypt(body, key);
        assertNotEquals(body, sealed);
        assertEquals(body, AesUtils.decrypt(sealed, key));
        assertNotEquals(body, AesUtils.decrypt(sealed, "another key 1234"));
        assertNull(AesUtils.decrypt(null, key));
    }

    @Test
    public void passwordRulesReportTheFirstFailure() {
        assertEquals(InputValidator.ERROR_PASSWORD_BLANKSPACE, InputValidator.getPasswordErrorCode(""));
        assertEquals(InputValidator.ERROR_PASSWORD_TOO_SHORT, InputValidator.getPasswordErrorCode("a1"));
        // Lengths 0, 2 and 26 fail as blank, too short and too long, while 6 passes. "abcdef"
        // fails only for having no digit mix, and "密码abc123" passes the length and mix but has
        // Chinese characters.
        assertEquals(InputValidator.ERROR_PASSWORD_TOO_LONG, InputValidator.getPasswordErrorCode("a1234567890123456789012345"));
        assertEquals(InputValidator.ERROR_PASSWORD_WEAK, InputValidator.getPasswordErrorCode("abcdef"));
        assertEquals(InputValidator.ERROR_PASSWORD_CHINESE, InputValidator.getPasswordErrorCode("密码abc123"));
        assertEquals(InputValidator.VALID_PASSWORD_SUCCESS, InputValidator.getPasswordErrorCode("abc123"));
    }

    @Test
    public void phoneAndEmailMustMatchWhole() {
        assertEquals(InputValidator.VALID_PHONE_SUCCESS, InputValidator.getPhoneErrorCode("13812345678", null));
        // A leading space fails a number that passes alone, so the check covers the whole string
        // rather than finding a match inside it; null is passed as the second argument.
        assertEquals(InputValidator.ERROR_PHONE_INVALID, InputValidator.getPhoneErrorCode(" 13812345678", null));
        assertEquals(InputValidator.VALID_EMAIL_SUCCESS, InputValidator.getEmailErrorCode("a.b@mail.example.com"));
        assertEquals(InputValidator.ERROR_EMAIL_INVALID, InputValidator.getEmailErrorCode("a@b"));
    }
}

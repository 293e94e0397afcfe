/*
 * Builds random strings of letters and digits from one shared SecureRandom.
 */
package com.rallevel.calendar.account.crypto;

import java.security.SecureRandom;

public class RandomUtils {


    public static SecureRandom random = new SecureRandom();

    public static String randomAlphanumeric(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Each character is a digit with chance 1/2, so any one digit appears with chance 1/20
            // and any one letter with 1/104; a count of zero or less gives "".
            boolean letterOrDigit = random.nextInt(2) % 2 == 0;
            if (letterOrDigit) {
                int c = (random.nextInt(2) % 2 == 0 ? 65 : 97) + random.nextInt(26);
                builder.append((char) c);
            } else {
                builder.append(Integer.toString(random.nextInt(10)));
            }

        }
        return builder.toString();
    }
}

/*
 * Hands out one lazily created, shared Gson: getGson creates it under a class lock, and the
 * private constructor is what stores it in the static field.
 */
package com.rallevel.calendar.account.crypto;

import com.google.gson.Gson;

public class GsonProvider {
    static private Gson gson;

    private GsonProvider() {
        gson = new Gson();
    }

    public static Gson getGson() {
        if (gson == null) {
            synchronized (GsonProvider.class) {
                if (gson == null) {
                    new GsonProvider();
                }
            }
        }
        return gson;
    }

}

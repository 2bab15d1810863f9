package com.sydetec.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson of the app. Dates travel as ISO 8601 text with milliseconds and zone offset.
 */
public final class GsonSingleton {

    private static GsonSingleton instance;
    private final Gson gson;

    private GsonSingleton() {
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    }

    public static synchronized GsonSingleton getInstance() {
        if (instance == null) {
            instance = new GsonSingleton();
        }
        return instance;
    }

    public Gson getGsonBuilder() {
        return gson;
    }
}

/*
 * Shares one Gson instance, created once at class load, for converting objects to and from JSON.
 */
package app.util;

import com.google.gson.Gson;

public class GsonHelper {
    private static final Gson gson;

    static {
        gson  =  new Gson();
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }

    public static <T> T fromJson(String s, Class<T> target) {
        return gson.fromJson(s, target);
    }
}

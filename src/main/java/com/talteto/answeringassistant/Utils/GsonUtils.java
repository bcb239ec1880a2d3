/*
 * Turns a list of option strings into JSON array text and back with Gson: the list A, B becomes
 * ["A","B"], and parsing that text restores the list.
 */
package com.talteto.answeringassistant.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GsonUtils {
    private static Gson gson = new Gson();

    public static String optionsToString(List<String> options) {
        if (gson == null) {
            gson = new Gson();
        }
        return gson.toJson(options);
    }

    public static List<String> stringToOptions(String str) {
        if (gson == null) {
            gson = new Gson();
        }
        // The TypeToken keeps the generic element type, so Gson builds a list of strings; a null
        // string gives null.
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(str, listType);
    }
}

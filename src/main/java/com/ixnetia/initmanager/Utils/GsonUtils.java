package com.ixnetia.initmanager.Utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class GsonUtils {

    /** Returns the value of key in the JSON object json as a String, or null when it has none. */
    public static String getValue(String json, String key) {
        // Throws if json is no object; a JSON null value throws, not gives null.
        JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
        return value == null ? null : value.getAsString();
    }
}

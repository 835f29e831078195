/*
 * Turns a loosely typed map, such as one Response data entry, into a typed model by writing it to
 * JSON and parsing it back with Gson.
 */
package com.brariro.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Map;

public class BaseModel implements Serializable {

    public static <T> T fromMap(Map<String, Object> map, Class<T> theClass) {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(map);
        return gson.fromJson(json, theClass);
    }
}

/*
 * Converts a JSON object string into nested ArrayMaps and Lists. json2Map and json2List call each
 * other recursively for nested objects and arrays, so the whole tree is converted in one pass.
 */
package com.evsanix.xclxx.utils;

import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Throws if the text is not valid JSON or if its top level is not an object.
     */
    public static ArrayMap<String, Object> strJson2Map(String json) throws Exception {
        return json2Map(new JSONObject(json));
    }

    private static ArrayMap<String, Object> json2Map(JSONObject data) throws Exception {
        ArrayMap<String, Object> map = new ArrayMap<>();
        Iterator<String> it = data.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value = data.get(key);
            if (value instanceof JSONObject) {
                map.put(key, json2Map((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.put(key, json2List((JSONArray) value));
            } else {
                // Scalars are stored as strings through getString, so 5 becomes "5", true becomes
                // "true" and a JSON null becomes "null".
                map.put(key, data.getString(key));
            }
        }
        return map;
    }

    private static List json2List(JSONArray jsonArray) throws Exception {
        List list = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object object = jsonArray.get(i);
            if (object instanceof JSONObject) {
                list.add(json2Map((JSONObject) object));
            } else if (object instanceof JSONArray) {
                list.add(json2List((JSONArray) object));
            } else {
                // Unlike json2Map, array scalars keep their parsed type, so [5] yields an Integer
                // rather than "5".
                list.add(object);
            }
        }
        return list;
    }

}

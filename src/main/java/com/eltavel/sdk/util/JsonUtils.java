/*
 * Wraps a fastjson value so it can be walked step by step: create converts any object with
 * JSON.toJSON, each step returns a new wrapper, and the final calls cast the value held.
 */
package com.eltavel.sdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 链式取值：缺少的键往下传 null，最后 getObject() 为 null
 */
public class JsonUtils {
    private final Object object;

    private JsonUtils(Object object) {
        this.object = object;
    }

    public static JsonUtils create(Object object) {
        return new JsonUtils(JSON.toJSON(object));
    }

    public JsonUtils getObjectValue(String key) {
        // Anything other than a JSONObject, null included, yields a wrapper around null; so on
        // {data:{records:[]}}, asking for x and then records still holds null.
        return new JsonUtils(object instanceof JSONObject ? JSON.toJSON(((JSONObject) object).get(key)) : null);
    }

    public JsonUtils getArrayValue() {
        return new JsonUtils((JSONArray) object);
    }

    /**
     * Throws NullPointerException on a null value and ClassCastException on a value that is not an
     * array, so check getObject() first.
     */
    public List<JSONObject> getList() {
        return ((JSONArray) object).toJavaList(JSONObject.class);
    }

    public JsonUtils toJsonObject() {
        return new JsonUtils((JSONObject) object);
    }

    public JSONObject getJson() {
        return (JSONObject) object;
    }

    public Object getObject() {
        return object;
    }
}

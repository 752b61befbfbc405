/*
 * Converts a bean into a property map through fastjson.
 */
package com.eltavel.sdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class BeanUtil {

    /**
     * 属性名到值，值为 null 的属性不在其中
     */
    public static Map<Object, Object> getObjMap(Object bean) {
        // The cast needs a bean or a map; a String or list argument fails with ClassCastException.
        return new LinkedHashMap<>((JSONObject) JSON.toJSON(bean));
    }
}

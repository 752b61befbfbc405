/*
 * Turns a longitude and latitude into the geocoder's parsed JSON answer.
 */
package com.eltavel.sdk.service;

import com.alibaba.fastjson.JSONObject;

public interface GeoCodingService {
    JSONObject getAddress(String longitude, String latitude);
}

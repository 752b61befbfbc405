/*
 * Calls the reverse geocoding endpoint with one GET per lookup and returns its whole JSON reply.
 */
package com.eltavel.sdk.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.eltavel.sdk.service.GeoCodingService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class GeoCodingServiceImpl implements GeoCodingService {

    @Value("${geocoding.url}")
    private String geocodingUrl;

    /**
     * 逆地理编码：经纬度转地址，返回 result.addressComponent 中的省市区
     */
    @Override
    public JSONObject getAddress(String longitude, String latitude) {
        // The varargs fill {lat} and then {lng} by position, so latitude goes first: longitude
        // 120.1 with latitude 30.2 sends location=30.2,120.1&output=json.
        String body = new RestTemplate().getForObject(geocodingUrl + "?location={lat},{lng}&output=json", String.class, latitude, longitude);
        return JSONObject.parseObject(body);
    }
}

/*
 * Posts a JSON string to a URL with the JDK HttpClient and returns the reply body.
 */
package com.eltavel.sdk.util;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class HttpUtils {

    /**
     * POST 一段 JSON，返回响应体
     */
    public static String post(String url, String json) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json))
                .build();
        // send returns for any status, so a 4xx or 5xx body comes back the same way a success
        // does; a new client is built on every call.
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}

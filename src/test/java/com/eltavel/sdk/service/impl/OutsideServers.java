/*
 * Runs one HTTP server on a free local port for the whole test JVM and points each client URL at
 * its own path on it. The first path segment names the server; each request is logged as that name
 * plus its query or body, and the reply is the test's answer for that name, or {"ret":0} when none
 * is set.
 */
package com.eltavel.sdk.service.impl;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The four outside servers in the test JVM: each answers what the test puts into answers under its
 * name (sys, geocoding, center, feie) and keeps the query or body it was sent in received.
 */
@SpringBootTest
abstract class OutsideServers {
    /**
     * Concurrent collections, because the server's handler thread writes received and reads
     * answers while the test thread does the reverse.
     */
    static final Map<String, String> answers = new ConcurrentHashMap<>();
    static final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Started once when the class loads and never stopped, so every test class in the JVM shares
     * it.
     */
    private static final HttpServer server = start();

    private static HttpServer start() {
        try {
            // Port 0 lets the system pick a free port, which outsideServerUrls reads back.
            HttpServer httpServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            httpServer.createContext("/", exchange -> {
                // Index 1 skips the part before the leading slash, so /feie/... gives the name
                // feie.
                String name = exchange.getRequestURI().getPath().split("/")[1];
                String query = exchange.getRequestURI().getRawQuery();
                // A GET is logged by its raw query and anything else by its body; for example,
                // geocoding logs location=30.2,120.1&output=json.
                received.add(name + " " + (query != null ? query : new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
                byte[] body = answers.getOrDefault(name, "{\"ret\":0}").getBytes(UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
                // The length is the UTF-8 byte count, which differs from the character count for
                // Chinese text.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            httpServer.start();
            return httpServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void outsideServerUrls(DynamicPropertyRegistry registry) {
        String url = "http://localhost:" + server.getAddress().getPort() + "/";
        for (String setting : new String[]{"sys.url", "geocoding.url", "center.baseUrl", "feie.url"}) {
            registry.add(setting, () -> url + setting.split("\\.")[0] + "/");
        }
    }

    @BeforeEach
    void clearOutsideServers() {
        answers.clear();
        received.clear();
    }

    static List<String> receivedBy(String name) {
        return received.stream().filter(r -> r.startsWith(name + " ")).map(r -> r.substring(name.length() + 1)).collect(Collectors.toList());
    }

    /**
     * The form parameters of each request that reached the cloud printer.
     */
    static List<Map<String, String>> printed() {
        return receivedBy("feie").stream().map(form -> {
            Map<String, String> params = new HashMap<>();
            for (String pair : form.split("&")) {
                // Splits at the first = only, so values that contain = stay whole; URLDecoder then
                // undoes form encoding, such as + for a space.
                String[] nameValue = pair.split("=", 2);
                params.put(nameValue[0], URLDecoder.decode(nameValue[1], UTF_8));
            }
            return params;
        }).collect(Collectors.toList());
    }
}

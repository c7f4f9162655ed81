/*
 * Sends JSON POST requests over HttpURLConnection with a fixed number of attempts and returns the
 * first successful reply as UTF-8 text. Before sending, an optional system property rewrites the
 * URL's scheme and host, so the same call sites can reach another server. sendRequest runs the
 * same request and discards the reply.
 */
package com.elmevik.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

public class ApiClient {

    /**
     * POSTs the JSON body to url, making up to tries attempts. Returns the reply of the first try
     * that gets a 2xx status, or "" when every try fails.
     */
    public static String request(String url, int tries, String body) {
        // System property "elmevik.backend" (e.g. "http://127.0.0.1:8080"), when set, replaces the scheme and host of every URL
        String backend = System.getProperty("elmevik.backend");
        if (backend != null && !backend.isEmpty()) {
            url = url.replaceFirst("^[a-zA-Z]+://[^/?#]+", Matcher.quoteReplacement(backend));
        }
        // Encoded once, so every attempt sends the same bytes. A null body throws here before any
        // attempt, and tries of zero or less return "" without a request.
        byte[] payload = body.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < tries; i++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Fixed-length mode sends the exact Content-Length without buffering the body.
                connection.setFixedLengthStreamingMode(payload.length);
                OutputStream out = connection.getOutputStream();
                out.write(payload);
                out.close();
                int status = connection.getResponseCode();
                if (status < 200 || status > 299) {
                    // continue still runs the finally block, so the connection is closed before
                    // the next attempt.
                    continue;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
                in.close();
                return new String(reply.toByteArray(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return "";
    }

    public static void sendRequest(String url, int tries, String body) {
        request(url, tries, body);
    }
}

package com.elmevik;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.elmevik.adapters.Utils;
import com.elmevik.service.ApiClient;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RulesTest extends AppTestBase {
    /** cannedServer that also notes each request as "METHOD query body" in seen. */
    static HttpServer recorder(int status, JSONObject reply, List<String> seen) throws Exception {
        HttpServer server = cannedServer(status, reply);
        byte[] out = reply.toString().getBytes(UTF_8);
        server.removeContext("/");
        server.createContext("/", ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                    + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        return server;
    }

    @Test
    public void onlyAnIntactSignedReplyPassesAndLosesItsChecksum() throws Exception {
        JSONObject reply = new JSONObject().put("status", "success").put("ID", "101");
        String signed = new JSONObject(reply.toString()).put("checksum", Utils.crc32Checksum(reply.toString())).toString();
        assertEquals(reply.toString(), Utils.verifyChecksum(signed).toString());
        assertNull(Utils.verifyChecksum(signed.replace("101", "102")));
        assertNull(Utils.verifyChecksum(reply.toString()));
    }

    @Test
    public void requestPostsTheBodyAndGivesEmptyAfterAllTriesFail() throws Exception {
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        HttpServer down = recorder(500, new JSONObject(), seen);
        try {
            assertEquals("", ApiClient.request("https://backend.example/app?me=x", 3, "{}"));
            assertEquals(List.of("POST me=x {}", "POST me=x {}", "POST me=x {}"), seen);
        } finally {
            down.stop(0);
        }
        JSONObject reply = new JSONObject().put("status", "success");
        HttpServer up = recorder(200, reply, seen);
        try {
            assertEquals(reply.toString(), ApiClient.request("https://backend.example/app?me=x", 3, "{}"));
            assertEquals(4, seen.size());
        } finally {
            up.stop(0);
        }
    }
}

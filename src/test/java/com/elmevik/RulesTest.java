/*
 * Checks two rules that the other screens rely on: a reply passes Utils.verifyChecksum only when
 * its checksum field matches the crc32 of the rest of the reply, and ApiClient.request posts the
 * body once per try, stops at the first success and returns "" when every try fails.
 */
package com.elmevik;

import static org.junit.Assert.*;

import com.elmevik.adapters.Utils;
import com.elmevik.service.ApiClient;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class RulesTest extends AppTestBase {
    @Test
    public void onlyAnIntactSignedReplyPassesAndLosesItsChecksum() throws Exception {
        JSONObject reply = new JSONObject().put("status", "success").put("ID", "101");
        // The signed text is the reply plus a "checksum" field holding the crc32 of the reply's
        // text; a valid reply comes back with that field removed.
        String signed = new JSONObject(reply.toString()).put("checksum", Utils.crc32Checksum(reply.toString())).toString();
        assertEquals(reply.toString(), Utils.verifyChecksum(signed).toString());
        // Changing any content, or leaving the checksum out, makes verification return null.
        assertNull(Utils.verifyChecksum(signed.replace("101", "102")));
        assertNull(Utils.verifyChecksum(reply.toString()));
    }

    @Test
    public void requestPostsTheBodyAndGivesEmptyAfterAllTriesFail() throws Exception {
        HttpServer down = cannedServer(500, new JSONObject());
        try {
            // Each 500 reply uses up one of the three tries, so three identical POSTs are recorded
            // before the empty result.
            assertEquals("", ApiClient.request("https://backend.example/app?me=x", 3, "{}"));
            assertEquals(List.of("POST me=x {}", "POST me=x {}", "POST me=x {}"), served);
        } finally {
            down.stop(0);
        }
        JSONObject reply = new JSONObject().put("status", "success");
        HttpServer up = cannedServer(200, reply);
        try {
            assertEquals(reply.toString(), ApiClient.request("https://backend.example/app?me=x", 3, "{}"));
            // The first success returns the body text and ends the tries.
            assertEquals(List.of("POST me=x {}"), served);
        } finally {
            up.stop(0);
        }
    }
}

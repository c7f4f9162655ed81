/*
 * Drives the Flt list screen through its "gt" extra: 0 shows favourites, 1 the latest series and 2
 * trending, as the menu entries in MainActivityTest also map them. Each test reads card titles
 * from the flt_recycler_view after the progress bar hides. The favourites test adds a favourite
 * through ApiClient before reopening the screen, then checks the tap target and a recreate. The
 * trending test uses the "tranding_date" preference, which holds the UTC day of the last good
 * reply, to show that only one request is sent per day.
 */
package com.elmevik;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.adapters.Utils;
import com.elmevik.service.ApiClient;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class FltTest extends AppTestBase {
    /**
     * Starts Flt for one list type and blocks until the progress bar is GONE, which the tests
     * treat as the end of loading.
     */
    private static Flt open(String gt) throws InterruptedException {
        Flt flt = start(Flt.class, new Intent().putExtra("gt", gt));
        waitUntil(() -> flt.progressBar.getVisibility() == View.GONE);
        return flt;
    }

    /** The titles of the cards the list shows, in order. */
    static List<String> titles(Activity screen, int list) {
        // Only children the RecyclerView has laid out are read, so cards past the visible area are
        // left out; the latest test therefore compares just its first three titles.
        RecyclerView cards = screen.findViewById(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            out.add(((TextView) cards.getChildAt(i).findViewById(R.id.series_name)).getText().toString());
        }
        return out;
    }

    @Test
    public void favouritesAndLatestListSeriesThatOpenTheirPage() throws Exception {
        // The stored idfa is the user id the favourites request is made for, and it matches the
        // UID sent in the addInterest body below.
        prefs().edit().putString("idfa", "flt-f1").commit();
        TextView none = open("0").noResultText;
        assertTrue(none.isShown());
        assertEquals(app().getString(R.string.fav_not_found_msg), none.getText().toString());

        // The checksum in the URL is the crc32 of this exact body text, so the body must be built
        // once and passed unchanged to request; 2 is the number of tries.
        String body = new JSONObject().put("token", Utils.createToken()).put("UID", "flt-f1")
                .put("ITS", "1").put("INTEREST", "F").put("SERIESID", "107").toString();
        ApiClient.request("https://app-host.example/app/web_series_4_9.php?me=addInterest&checksum="
                + Utils.crc32Checksum(body), 2, body);
        Flt favs = open("0");
        assertFalse(favs.noResultText.isShown());
        assertEquals(List.of("The Quiet Witness"), titles(favs, R.id.flt_recycler_view));
        ((RecyclerView) favs.findViewById(R.id.flt_recycler_view)).getChildAt(0).performClick();
        Intent episodes = nextStarted();
        assertEquals(Episodes.class.getName(), episodes.getComponent().getClassName());
        assertEquals("series", episodes.getStringExtra("from"));
        assertEquals("107", episodes.getStringExtra("SERIES_ID"));

        // Recreating the activity, as a rotation does, must load and show the same favourite
        // again.
        Flt rotated = Robolectric.buildActivity(Flt.class, favs.getIntent()).setup().recreate().get();
        waitUntil(() -> rotated.progressBar.getVisibility() == View.GONE);
        assertEquals(List.of("The Quiet Witness"), titles(rotated, R.id.flt_recycler_view));

        // Holding background tasks lets the test run the network work itself and check that the
        // adapter is still empty until the main thread applies the reply.
        List<Runnable> background = holdBackgroundTasks();
        Flt latest = start(Flt.class, new Intent().putExtra("gt", "1"));
        background.remove(0).run(); // the reply is in; the adapter's list waits for the UI thread
        assertEquals(0, ((RecyclerView) latest.findViewById(R.id.flt_recycler_view)).getAdapter().getItemCount());
        waitUntil(() -> latest.progressBar.getVisibility() == View.GONE);
        assertEquals(List.of("Spring Letters", "Harbour Lights", "Istanbul Nights"),
                titles(latest, R.id.flt_recycler_view).subList(0, 3));
    }

    @Test
    public void trendingIsAskedOncePerDay() throws Exception {
        HttpServer failing = cannedServer(200, new JSONObject().put("status", "fail"));
        try {
            open("2");
        } finally {
            failing.stop(0);
        }
        // Trending is fetched again on the next open because nothing marks today as done.
        assertEquals("", prefs().getString("tranding_date", "")); // a failed reply is not kept
        pointAppAtBackend();
        String trending = titles(open("2"), R.id.flt_recycler_view).get(0);
        assertEquals(Utils.utcDateStamp(), prefs().getString("tranding_date", ""));

        JSONObject fresh = new JSONObject().put("status", "success").put("series", new JSONArray().put(
                new JSONObject().put("ID", "1").put("TITLE", "Fresh").put("CAST", "").put("THUMB1", "")));
        HttpServer server = cannedServer(200, fresh);
        try {
            assertEquals(trending, titles(open("2"), R.id.flt_recycler_view).get(0));
            // No request reaches the canned server, so a second open on the same UTC day shows the
            // trending list got earlier.
            assertEquals(0, served.size());

            // A stored past day makes the screen ask again: one request, the canned "Fresh" series
            // shown, and the stamp moved to today.
            prefs().edit().putString("tranding_date", "20200101").commit();
            assertEquals(List.of("Fresh"), titles(open("2"), R.id.flt_recycler_view));
            assertEquals(1, served.size());
            assertEquals(Utils.utcDateStamp(), prefs().getString("tranding_date", ""));
        } finally {
            server.stop(0);
        }
    }
}

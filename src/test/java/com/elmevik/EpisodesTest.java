/*
 * Tests the series page under Robolectric against the local backend server. It covers loading and
 * reloading, the buttons and rows that open other screens, continue-watching, favourite and share,
 * and the rate-us prompt. Each test sets its own user id in preferences before opening, which
 * keeps favourite and watch state from one test out of the others. aFavouriteLoadsAsSuch reuses
 * its own id so that it reads its saved state back.
 */
package com.elmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.adapters.Utils;
import com.elmevik.service.ApiClient;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;

public class EpisodesTest extends AppTestBase {

    /** The loaded page as "recent" (notification, link) opens it. */
    static Episodes open(String uid, String sid) throws Exception {
        // Only "from" and "SERIES_ID" are given, so title, cast and thumbnail must come from the
        // loaded reply.
        return open(uid, new Intent().putExtra("from", "recent").putExtra("SERIES_ID", sid));
    }

    static Episodes open(String uid, Intent intent) throws Exception {
        // commit, not apply, so the id is written before the activity starts.
        prefs().edit().putString("idfa", uid).commit();
        Episodes e = start(Episodes.class, intent);
        // The progress bar going away marks the end of the load, whether it succeeded or failed.
        waitUntil(() -> e.findViewById(R.id.all_ep_progress).getVisibility() == View.GONE);
        return e;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static View row(Activity a, int id, int i) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and this
        // line then throws; the rows tested here lie at the top of each list.
        return ((RecyclerView) a.findViewById(id)).findViewHolderForAdapterPosition(i).itemView;
    }

    /** The title of the newest snackbar. */
    static String snackbar(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // Relies on the newest snackbar being the last child of the content view.
        return text(content.getChildAt(content.getChildCount() - 1), R.id.snackbar_title);
    }

    static int favIcon(Activity a) {
        // Compares the resource id the drawable was created from, which tells the plus icon and
        // the filled favourite icon apart.
        return shadowOf(((ImageView) a.findViewById(R.id.fav_ic)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void e1_loadsTheSeriesPage() throws Exception {
        Episodes e = open("e1", "101");
        // Title, season, cast, genre, rating, views, favourite flag and button label, joined so
        // that one failure shows all of them.
        assertEquals("Harbour Lights|Season 1|Maya Rao, Daniel Hart|Drama|4.6|5200|0|Watch latest", String.join("|",
                text(e, R.id.elmevik_title), text(e, R.id.elmevik_season), text(e, R.id.elmevik_cast), text(e, R.id.elmevik_genre),
                text(e, R.id.rating), text(e, R.id.views), text(e, R.id.fav_status), text(e, R.id.watch_latest_btn)));
        assertEquals("A lighthouse keeper's family faces a stormy year.", text(e, R.id.elmevik_desc));
        assertEquals(R.mipmap.ic_action_fav_red_plus, favIcon(e));
        assertEquals("Fog", text(row(e, R.id.episodes_list_recycler_view, 2), R.id.episode_title));
        assertEquals("Season 3", text(row(e, R.id.other_seasons, 1), R.id.series_desc));
        assertEquals(View.VISIBLE, e.findViewById(R.id.cast_tv).getVisibility());
        assertEquals("Maya Rao", text(row(e, R.id.CastRecyclerView, 0), R.id.cast_name));

        // Recreating the activity, as on rotation, must load the page again from the same intent.
        Episodes rotated = Robolectric.buildActivity(Episodes.class, e.getIntent()).setup().recreate().get();
        waitUntil(() -> rotated.progressBar.getVisibility() == View.GONE);
        assertEquals("Harbour Lights", text(rotated, R.id.elmevik_title));
    }

    @Test
    public void e1_aFailedLoadShowsRetryAndATapReloads() throws Exception {
        // Every request fails with status 500 until the server stops, so the load ends in the
        // error snackbar.
        HttpServer down = cannedServer(500, new JSONObject());
        Episodes e = open("e1f", "101");
        down.stop(0);
        assertEquals(e.getString(R.string.err_title), snackbar(e));

        // Points the app back at the working server before tapping retry, whose click listener is
        // on the parent of snakbar_ll.
        pointAppAtBackend();
        ((View) e.findViewById(R.id.snakbar_ll).getParent()).performClick();
        waitUntil(() -> text(e, R.id.elmevik_title).equals("Harbour Lights"));
    }

    @Test
    public void e2_latestEpisodeSeasonAndCastOpenTheirScreens() throws Exception {
        Episodes e = open("e2", "101");
        // tap returns the opened screen followed by the named extras, here from and url.
        assertEquals(".YoutubePlayer|latest|hL1aK9xQe03", tap(e.findViewById(R.id.watch_latest_btn), "from", "url"));
        assertEquals(".YoutubePlayer|ep|hL1aK9xQe02|101|Episode 2",
                tap(row(e, R.id.episodes_list_recycler_view, 1), "from", "url", "sid", "eid"));
        // Row 0 of the other seasons opens another Episodes page with from set to series.
        assertEquals(".Episodes|series|102", tap(row(e, R.id.other_seasons, 0), "from", "SERIES_ID"));
        assertEquals(".Search|Maya Rao", tap(row(e, R.id.CastRecyclerView, 0), "searchStr"));
    }

    @Test
    public void e2_aWatchedEpisodeIsContinued() throws Exception {
        String body = new JSONObject().put("UID", "e2c").toString();
        // Marks episode 1 of series 103 as watched for user e2c, with the body signed by its CRC32
        // checksum; the host is rewritten to the local server.
        ApiClient.request("https://streaming.example/app/web_series_4_9.php?me=updateSeries&sid=103&eid=1&checksum="
                + Utils.crc32Checksum(body), 1, body);

        Episodes e = open("e2c", "103");
        assertEquals("Continue watching", text(e, R.id.watch_latest_btn));
        // Only the watched episode's row shows the continue label.
        assertEquals(View.VISIBLE, row(e, R.id.episodes_list_recycler_view, 0).findViewById(R.id.episode_continue).getVisibility());
        assertEquals(View.GONE, row(e, R.id.episodes_list_recycler_view, 1).findViewById(R.id.episode_continue).getVisibility());
        assertEquals(".YoutubePlayer|hL3cT7wNu01", tap(e.findViewById(R.id.watch_latest_btn), "url"));
    }

    @Test
    public void e3_favouriteAndShare() throws Exception {
        // Opened as if from a series list, with title, cast and thumbnail passed in the intent.
        Episodes e = open("e3", new Intent().putExtra("from", "series").putExtra("SERIES_ID", "101").putExtra("title", "Harbour Lights")
                .putExtra("cast", "Maya Rao, Daniel Hart").putExtra("thumb", "http://streaming.example/images/harbour1.png"));
        e.findViewById(R.id.fav_ll).performClick();
        waitUntil(() -> text(e, R.id.fav_status).equals("1"));
        assertEquals(R.mipmap.ic_action_fav_red, favIcon(e));
        assertEquals("Series added to your favourite", snackbar(e));

        e.findViewById(R.id.share_ll).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text is wrapped in a chooser, so it is read from the chooser's EXTRA_INTENT.
        assertEquals("Watch Harbour Lights online in HD for free on Web Series App.\nhttps://www.app-host.example/series/?s=101",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFavouriteLoadsAsSuchTurnsOffAndAFailedReplyKeepsTheState() throws Exception {
        // Both opens use the same user id, so the second page loads the favourite that the first
        // one set.
        Episodes first = open("fav", "104");
        first.findViewById(R.id.fav_ll).performClick();
        waitUntil(() -> text(first, R.id.fav_status).equals("1"));

        Episodes e = open("fav", "104");
        assertEquals(R.mipmap.ic_action_fav_red, favIcon(e));
        e.findViewById(R.id.fav_ll).performClick();
        waitUntil(() -> text(e, R.id.fav_status).equals("0"));
        assertEquals(R.mipmap.ic_action_fav_red_plus, favIcon(e));
        assertEquals("Series removed from your favourite", snackbar(e));

        HttpServer down = cannedServer(500, new JSONObject());
        e.findViewById(R.id.fav_ll).performClick();
        // Becoming clickable again marks the end of the failed request. The status and icon must
        // stay unchanged, and the error snackbar must show.
        waitUntil(() -> e.findViewById(R.id.fav_ll).isClickable());
        down.stop(0);
        assertEquals("0", text(e, R.id.fav_status));
        assertEquals(R.mipmap.ic_action_fav_red_plus, favIcon(e));
        assertEquals(e.getString(R.string.err_title), snackbar(e));
    }

    /**
     * The UTC date as eight digits, year, month and day, with the dashes of the ISO form removed.
     */
    static String daysAgo(int days) {
        return LocalDate.now(ZoneOffset.UTC).minusDays(days).toString().replace("-", "");
    }

    /** Opens a series page with this rate-us state; the dialog it shows, or null. */
    static Dialog rateUs(String date, int count) throws Exception {
        // Reset so that a dialog left from an earlier open is not taken for this one.
        ShadowDialog.reset();
        prefs().edit().putString("rateus_date", date).putInt("rateus_count", count).commit();
        open("rate", "104");
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void e4_rateUsAfterSixDaysAndSixOpeningsOpensTheStore() throws Exception {
        // Six days and six openings show the prompt. Its action opens the store and stores "S" as
        // the date, which later checks treat as already rated.
        rateUs(daysAgo(6), 6).findViewById(R.id.p_dialog_action).performClick();
        assertEquals("market://details?id=com.elmevik", nextStarted().getDataString());
        assertEquals("S", prefs().getString("rateus_date", ""));
    }

    @Test
    public void rateUsNeedsSixDaysAndMoreThanFiveOpeningsAndNeverAfterRating() throws Exception {
        // Each case is one condition short: five days, then five openings, then "S" with any
        // count.
        assertNull(rateUs(daysAgo(5), 6));
        assertNull(rateUs(daysAgo(6), 5));
        assertNull(rateUs("S", 99));
        assertEquals("S", prefs().getString("rateus_date", ""));
    }

    @Test
    public void rateUsWaitStartsTodayOnTheFirstCheckAndOnLater() throws Exception {
        // An empty date shows nothing and starts the wait from today.
        assertNull(rateUs("", 99));
        assertEquals(daysAgo(0), prefs().getString("rateus_date", ""));

        Dialog dialog = rateUs(daysAgo(30), 6);
        // The other action dismisses the prompt and restarts the wait from today.
        dialog.findViewById(R.id.n_dialog_action).performClick();
        assertEquals(daysAgo(0), prefs().getString("rateus_date", ""));
        assertEquals(false, dialog.isShowing());
    }
}

/*
 * Checks the splash screen, which fetches the catalogue and opens MainActivity with it as extras,
 * or shows a retry snackbar when it is offline or the fetch fails. It also checks the first-launch
 * report, which is tied to the stored idfa, its hash flag "dflag" and the push id "regId", as well
 * as opening a series from a shared link or a notification. Fail replies can ask for an update
 * through a dialog, and a push token subscribes to "global". Several tests swap in canned servers
 * and read the served list to see which request came first.
 */
package com.elmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.elmevik.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

public class SplashTest extends AppTestBase {

    /**
     * Null until the screen has built a snackbar, so callers can poll it safely.
     */
    private static View retrySnackbar(Splash splash) {
        return splash.snackbar == null ? null : splash.snackbar.getView().findViewById(R.id.snakbar_ll);
    }

    /** Opens the app against a server that answers {}: the first request it got. */
    private static String firstRequestOnOpening() throws Exception {
        // A server answering {} is enough to record the first request; the finally block stops it
        // even when the wait fails.
        HttpServer server = cannedServer(200, new JSONObject());
        try {
            start(Splash.class, new Intent(Intent.ACTION_MAIN));
            waitUntil(() -> !served.isEmpty());
        } finally {
            server.stop(0);
        }
        return served.get(0);
    }

    @Test
    public void openingTheAppReportsOnceAndOpensHomeWithTheCatalogue() throws Exception {
        start(Splash.class, new Intent(Intent.ACTION_MAIN));
        Intent home = nextStarted();

        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home gets the whole catalogue: category rows, exactly five top series, and non-empty
        // FLT, FAD and SS arrays.
        assertTrue(new JSONObject(home.getStringExtra("seriesList")).has("Drama"));
        assertEquals(5, new JSONArray(home.getStringExtra("top5")).length());
        for (String key : new String[] {"FLT", "FAD", "SS"}) {
            assertTrue(key, new JSONArray(home.getStringExtra(key)).length() > 0);
        }
        // With no link or notification, SERIES_ID is empty rather than absent.
        assertEquals("", home.getStringExtra("SERIES_ID"));
        String idfa = prefs().getString("idfa", "");
        // The first launch creates a 64-character idfa, stores the flag and reports it to the
        // backend; each opening raises rateus_count by one.
        assertEquals(64, idfa.length());
        assertEquals("4.0.7", prefs().getString("dflag", ""));
        assertNotNull(backend.report(idfa));
        assertEquals(1, prefs().getInt("rateus_count", 0));

        Robolectric.buildService(MyFirebaseMessagingService.class).create(); // a push id, so no wait for one
        String second = firstRequestOnOpening();
        assertEquals(2, prefs().getInt("rateus_count", 0));
        // On a second opening with a push id present, the first request is getSeries, and no
        // report is sent again.
        assertTrue(second.contains("me=getSeries"));
        assertFalse(second.contains("REPORT"));

        // the id's hash is stored, the report not yet sent and no push id came: it waits, then reports
        prefs().edit().remove("dflag").remove("regId").commit();
        assertTrue(firstRequestOnOpening().contains("REPORT"));
    }

    @Test
    public void aSharedLinkOpensThatSeriesOverHome() throws Exception {
        // The s query parameter of a shared link becomes SERIES_ID, and home then opens that
        // series as if it came from "recent".
        start(Splash.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-host.example/series/?s=104")));
        Intent home = nextStarted();
        assertEquals("104", home.getStringExtra("SERIES_ID"));

        start(MainActivity.class, home);
        Intent episodes = nextStarted();
        assertEquals(Episodes.class.getName(), episodes.getComponent().getClassName());
        assertEquals("recent", episodes.getStringExtra("from"));
        assertEquals("104", episodes.getStringExtra("SERIES_ID"));
    }

    @Test
    public void aNotificationNamesTheSeriesToOpen() throws Exception {
        // A notification's "series" extra is passed on as SERIES_ID.
        start(Splash.class, new Intent().putExtra("series", "105"));
        assertEquals("105", nextStarted().getStringExtra("SERIES_ID"));
    }

    @Test
    public void offlineShowsRetryAndTapOrReconnectFetchesAgain() throws Exception {
        setOnline(false);
        Splash splash = start(Splash.class, new Intent(Intent.ACTION_MAIN));
        // When offline, nothing is started and the retry snackbar waits for a tap or a reconnect.
        assertTrue(retrySnackbar(splash).isShown());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());

        setOnline(true);
        ((View) retrySnackbar(splash).getParent()).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A connectivity broadcast alone also fetches again and starts home again.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFailedFetchShowsRetry() throws Exception {
        HttpServer down = cannedServer(500, new JSONObject());
        try {
            Splash splash = start(Splash.class, new Intent(Intent.ACTION_MAIN));
            waitUntil(() -> retrySnackbar(splash) != null && retrySnackbar(splash).isShown());
        } finally {
            down.stop(0);
        }
    }

    private static AlertDialog updateDialogFor(JSONObject reply) throws Exception {
        HttpServer server = cannedServer(200, reply);
        try {
            start(Splash.class, new Intent(Intent.ACTION_MAIN));
            long[] polls = {0};
            // The counter lives in an array so the lambda can change it; after 250 polls with no
            // dialog the helper returns null.
            waitUntil(() -> ShadowDialog.getLatestDialog() != null || ++polls[0] > 250);
            return (AlertDialog) ShadowDialog.getLatestDialog();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anOldVersionIsSentToItsStorePage() throws Exception {
        BackendServer strict = BackendServer.start(0, "9.0.0");
        // The app finds its backend through the elmevik.backend system property, so this points it
        // at the server just started with port 0.
        System.setProperty("elmevik.backend", "http://127.0.0.1:" + strict.port());
        try {
            start(Splash.class, new Intent(Intent.ACTION_MAIN));
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The update dialog's positive button opens the store page for com.elmevik.
            assertEquals("market://details?id=com.elmevik", nextStarted().getDataString());
        } finally {
            strict.stop();
        }
    }

    @Test
    public void failCodesOtherThan1010AskForTheirOwnUpdateOrNothing() throws Exception {
        AlertDialog dialog = updateDialogFor(new JSONObject().put("status", "fail").put("error", "1011"));
        // Error 1011 asks for an update that opens the com.elmevik.app store page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.elmevik.app", nextStarted().getDataString());

        // Resetting the dialog shadow keeps the earlier dialog from being returned for the 1005
        // case, which must show no dialog and start nothing.
        ShadowDialog.reset();
        assertEquals(null, updateDialogFor(new JSONObject().put("status", "fail").put("error", "1005")));
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void backTwiceExitsAndThePushTokenSubscribesToGlobal() throws Exception {
        Splash splash = start(Splash.class, new Intent(Intent.ACTION_MAIN));
        int before = FirebaseMessaging.getInstance().getSubscriptions().size();
        assertEquals("", prefs().getString("regId", ""));
        // Creating the messaging service stores a push id and adds "global" as the next
        // subscription.
        Robolectric.buildService(MyFirebaseMessagingService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getString("regId", "").isEmpty());
        assertTrue(FirebaseMessaging.getInstance().getSubscriptions().size() > before);
        assertEquals("global", FirebaseMessaging.getInstance().getSubscriptions().get(before));

        // As on the home screen, a single back press does not exit; a second one does.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }
}

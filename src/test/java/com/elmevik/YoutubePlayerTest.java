/*
 * Starts the YoutubePlayer activity with hand-built intents and checks three outcomes: the text in
 * the player view's first child, the message of the latest dialog, and what the backend recorded
 * (episode page state or gvLog lines). The episode helper stores the UID in preferences before it
 * builds the intent, so it must run before start.
 */
package com.elmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class YoutubePlayerTest extends AppTestBase {

    /** The intent EpisodeAdapter sends for an episode row. */
    static Intent episode(String uid, String sid, String url, String eid) {
        // commit writes synchronously, so the UID is already stored when the activity starts.
        prefs().edit().putString("idfa", uid).commit();
        return new Intent().putExtra("from", "ep").putExtra("url", url).putExtra("sid", sid).putExtra("eid", eid);
    }

    static String playing(YoutubePlayer player) {
        // The first child is the label that the player view's loadVideo fills with "Playing video:
        // <id>".
        return ((TextView) ((ViewGroup) player.findViewById(R.id.youtube_player)).getChildAt(0)).getText().toString();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog was dismissed, so a closed dialog is never read.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void y1_playsTheLatestOrAnEpisodeAndRecordsTheEpisode() throws Exception {
        YoutubePlayer latest = start(YoutubePlayer.class, new Intent().putExtra("from", "latest").putExtra("url", "hL3cT7wNu02"));
        assertEquals("Playing video: hL3cT7wNu02", playing(latest));

        // Only this from=ep start records the episode. The page then shows Continue watching
        // because the backend holds a last-watched url for y1 and 103.
        YoutubePlayer ep = start(YoutubePlayer.class, episode("y1", "103", "hL3cT7wNu02", "Episode 2"));
        assertEquals("Playing video: hL3cT7wNu02", playing(ep));
        // AsyncTasks run one at a time: the page loads after the update
        assertEquals("Continue watching", EpisodesTest.text(EpisodesTest.open("y1", "103"), R.id.watch_latest_btn));
    }

    @Test
    public void y1_withoutAUsableFromItCannotPlay() throws Exception {
        String message = "Could not get episode to play. Please send us series name which you are trying to watch with episode number.";
        start(YoutubePlayer.class, new Intent().putExtra("from", "home").putExtra("url", "hL3cT7wNu02"));
        assertEquals(message, dialogMessage());

        // Forgets earlier dialogs so the next check cannot read the first activity's dialog.
        ShadowDialog.reset();
        start(YoutubePlayer.class, new Intent());
        assertEquals(message, dialogMessage());
    }

    @Test
    public void y1_anInitFailureIsLoggedAndExplained() throws Exception {
        setOnline(false);
        start(YoutubePlayer.class, episode("y1log", "103", "hL3cT7wNu01", "Episode 1"));
        assertEquals("There was an error connecting to the network, Please check internet connection.", dialogMessage());
        // The log is polled rather than asserted at once. Its line is the UID, the series id and
        // the VLOG text.
        waitUntil(() -> backend.logs().contains("y1log 103 NETWORK_ERROR|||false"));
    }
}

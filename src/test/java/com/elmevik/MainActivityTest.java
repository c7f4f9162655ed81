/*
 * Checks the home screen, which is built from the catalogue extras the splash screen hands over.
 * The screen shows a top-five pager, category rows, a featured row, ad cards, a stars row and a
 * genre list, and the tests also cover language reloads, the menu and links, the offline snackbar
 * and the back-press exit. The helpers find rows in rl_dynamic_container by their visible title.
 * They force a wide layout so every item in a row has a view holder, and they move the paused main
 * looper's clock forward to run timed work.
 */
package com.elmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elmevik.adapters.VerticalSeriesAdapter;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTestBase {
    /**
     * The row titles the screen must show once English is chosen.
     */
    private static final List<String> ENGLISH = List.of("Drama", "Comedy", "Crime", "SERIES STAR");

    /** Category rows, the featured row, ad cards and the stars row. */
    private static List<View> rows(MainActivity home) {
        // The featured row and the ad cards are children here too, but they have no visible
        // dynamic_text, so title() gives null for them and titles() skips them.
        ViewGroup box = home.findViewById(R.id.rl_dynamic_container);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) rows.add(box.getChildAt(i));
        return rows;
    }

    private static String title(View row) {
        TextView title = row.findViewById(R.id.dynamic_text);
        // Null both when the row has no title view and when that view is hidden.
        return title == null || title.getVisibility() != View.VISIBLE ? null : title.getText().toString();
    }

    private static List<String> titles(MainActivity home) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(home)) if (title(row) != null) titles.add(title(row));
        return titles;
    }

    private static RecyclerView list(MainActivity home, String title) {
        // Returns null when no row has that title, so a missing row fails at the caller with a
        // NullPointerException.
        for (View row : rows(home)) if (title.equals(title(row))) return row.findViewById(R.id.dynamic_rv);
        return null;
    }

    /** Item pos of a list laid out wide enough for all its items. */
    private static View item(RecyclerView list, int pos) {
        // An exact width of 20000 px with an unspecified height lets every item be laid out; a
        // narrower list would give a null holder for off-screen positions.
        list.measure(MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 20000, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static void pass(long ms) {
        // Runs main-looper tasks due within ms of simulated time; pass(0) runs only the tasks that
        // are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void topFivePagerAutoScrollsAndOpensASeries() throws Exception {
        // The controller is kept so the test can later pause, stop and destroy this same activity.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, startHome().getIntent()).setup();
        ViewPager pager = home.get().findViewById(R.id.recentViewPager);
        assertEquals(5, pager.getAdapter().getCount());
        // ViewPager's private mScroller field is read by reflection to prove the screen swapped in
        // its SlowScroller.
        Field scroller = ViewPager.class.getDeclaredField("mScroller");
        scroller.setAccessible(true);
        assertTrue(scroller.get(pager) instanceof MainActivity.SlowScroller);
        // page 0: the most viewed series
        assertEquals(".Episodes|series|106|Midnight Signal", tap(pager.getChildAt(0), "from", "SERIES_ID", "title"));
        waitUntil(() -> pager.getCurrentItem() == 1); // the timer moves it on after its first 5 s
        // After the activity is destroyed, the timer must no longer turn the page; the sleep and
        // pass(0) give it a chance, and the page must stay at 1.
        home.pause().stop().destroy();
        Thread.sleep(5500); // past the timer's next turn
        pass(0);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void categoryRowsOpenASeriesOrViewAll() throws Exception {
        MainActivity home = startHome();
        // Every category in the catalogue gets a row in catalogue order, and the stars row comes
        // last.
        assertEquals(List.of("Drama", "Comedy", "Thriller", "Romance", "Crime", "SERIES STAR"), titles(home));
        RecyclerView drama = list(home, "Drama");
        assertEquals(".Episodes|series|101|Harbour Lights|Maya Rao, Daniel Hart|http://streaming.example/images/harbour1.png",
                tap(item(drama, 0), "from", "SERIES_ID", "title", "cast", "thumb"));
        // The last item of a category row is its view-all card, which opens Search with the
        // category name.
        assertEquals(".Search|Drama", tap(item(drama, drama.getAdapter().getItemCount() - 1), "searchStr"));

        MainActivity rotated = Robolectric.buildActivity(MainActivity.class, home.getIntent()).setup().recreate().get();
        assertEquals(titles(home), titles(rotated));
    }

    @Test
    public void featuredRowAndAdAfterThirdRowAndNativeAd() throws Exception {
        MainActivity home = startHome();
        List<View> rows = rows(home);
        // Rows 0 to 2 are categories, row 3 is the featured row with vertical poster cards, and
        // row 4 is an ad card.
        assertEquals("Thriller", title(rows.get(2)));
        RecyclerView featured = rows.get(3).findViewById(R.id.dynamic_rv);
        assertTrue(featured.getAdapter() instanceof VerticalSeriesAdapter);
        assertEquals(4, featured.getAdapter().getItemCount());
        View poster = item(featured, 0);
        assertTrue(poster.findViewById(R.id.series_name) == null); // series_dynamic_vertical_card
        assertEquals(".Episodes|series|106", tap(poster, "from", "SERIES_ID"));
        assertTrue(rows.get(4).findViewById(R.id.ad_url) != null);
        ViewGroup nativeAd = home.findViewById(R.id.native_ad_container);
        // The native ad is added later, so the test waits for the container to get a child.
        waitUntil(() -> nativeAd.getChildCount() > 0);
    }

    @Test
    public void aStarAndAGenreOpenSearch() throws Exception {
        MainActivity home = startHome();
        assertEquals(".Search|Maya Rao", tap(item(list(home, "SERIES STAR"), 0), "searchStr"));
        View genre = item(home.findViewById(R.id.GenreList), 5);
        // The genre label is padded with two spaces on each side, but the search string sent is
        // the bare genre name.
        assertEquals("  Entertainment  ", ((TextView) genre.findViewById(R.id.cast_name)).getText().toString());
        assertEquals(".Search|Entertainment", tap(genre, "searchStr"));
    }

    @Test
    public void languagesReloadTheRows() throws Exception {
        MainActivity home = startHome();
        TextView label = home.findViewById(R.id.language);
        // The label changes at once, while the rows reload later, which is why the titles are
        // awaited.
        home.findViewById(R.id.english_ll).performClick();
        assertEquals("English", label.getText().toString());
        waitUntil(() -> titles(home).equals(ENGLISH));
        // English Comedy holds one series, so its row has two items with the view-all card.
        assertEquals(2, list(home, "Comedy").getAdapter().getItemCount()); // Office Hours, View all

        // Korean puts the label back to "Language" while its own three rows replace the English
        // ones.
        home.findViewById(R.id.korean).performClick();
        waitUntil(() -> titles(home).equals(List.of("Thriller", "Romance", "SERIES STAR")));
        assertEquals("Language", label.getText().toString());
    }

    @Test
    public void emptyReplyShowsRetryAndTapReloads() throws Exception {
        MainActivity home = startHome();
        // A success reply whose "series" is an empty object counts as no data and brings up the
        // retry snackbar.
        HttpServer empty = cannedServer(200, new JSONObject().put("status", "success").put("series", new JSONObject()));
        home.findViewById(R.id.english_ll).performClick();
        waitUntil(() -> home.findViewById(R.id.snakbar_ll) != null && home.findViewById(R.id.snakbar_ll).isShown());
        empty.stop(0);
        pointAppAtBackend();
        ((View) home.findViewById(R.id.snakbar_ll).getParent()).performClick();
        waitUntil(() -> titles(home).equals(ENGLISH));
    }

    @Test
    public void failedReloadKeepsRowsAndResetsLabel() throws Exception {
        MainActivity home = startHome();
        // On a 500 reply, the spinner hides, the label goes back to "Language" and all six rows
        // stay as they were.
        HttpServer down = cannedServer(500, new JSONObject());
        home.findViewById(R.id.hindi_ll).performClick();
        waitUntil(() -> home.findViewById(R.id.language_progress).getVisibility() == View.GONE);
        down.stop(0);
        assertEquals("Language", ((TextView) home.findViewById(R.id.language)).getText().toString());
        assertEquals(6, titles(home).size());
    }

    @Test
    public void menuOpensListsAndSearch() throws Exception {
        MainActivity home = startHome();
        ((ViewGroup) home.findViewById(R.id.top_bar)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.expa_ll).getVisibility());
        int[] entries = {R.id.favourite_ll, R.id.latest_ll, R.id.trending_ll};
        // Each entry's index in this array is the gt value it must pass to Flt.
        for (int gt = 0; gt < entries.length; gt++) assertEquals(".Flt|" + gt, tap(home.findViewById(entries[gt]), "gt"));
        assertEquals(".Search", tap(home.findViewById(R.id.search)));
    }

    @Test
    public void rateShareFeedbackAndPrivacy() throws Exception {
        MainActivity home = startHome();
        assertEquals(Intent.ACTION_VIEW + "|market://details?id=com.elmevik", tap(home.findViewById(R.id.rateus_ll), "data"));
        assertEquals(Intent.ACTION_CHOOSER, tap(home.findViewById(R.id.share_app_ll)));
        String page = tap(home.findViewById(R.id.feedback_ll), "data");
        // Feedback may open either the social app page or the web page, so either form passes.
        assertTrue(page, page.startsWith(Intent.ACTION_VIEW + "|fb://page/") || page.endsWith("|https://social.example/examplepage/"));

        home.findViewById(R.id.privacy_ll).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.p_dialog_action).performClick();
        assertFalse(privacy.isShowing());
    }

    @Test
    public void adCardsOpenSeriesUrlOrSearch() throws Exception {
        Intent intent = new Intent(startHome().getIntent());
        // Two empty categories bring the screen to seven category rows.
        JSONObject sevenRows = new JSONObject(intent.getStringExtra("seriesList"))
                .put("Sports", new JSONArray()).put("Kids", new JSONArray()); // an ad card after rows 3, 5 and 7
        MainActivity home = start(MainActivity.class, intent.putExtra("seriesList", sevenRows.toString()));
        List<View> ads = new ArrayList<>();
        for (View row : rows(home)) if (row.findViewById(R.id.ad_url) != null) ads.add(row);
        assertEquals(3, ads.size());
        // The three ad kinds open a series from "recent", run a piped search, and view a URL.
        assertEquals(".Episodes|recent|106", tap(ads.get(0), "from", "SERIES_ID"));
        assertEquals(".Search|t|Spring Letters", tap(ads.get(1), "searchStr"));
        assertEquals(Intent.ACTION_VIEW + "|https://streaming.example/promo", tap(ads.get(2), "data"));
    }

    @Test
    public void offlineMessageShowsAndReconnectHidesIt() throws Exception {
        MainActivity home = startHome();
        // Losing the network and broadcasting the change shows the offline snackbar.
        setOnline(false);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> home.snackbar != null && home.snackbar.isShown());
        View text = home.snackbar.getView().findViewById(R.id.snackbar_text);
        assertEquals("Hey, it looks like you are offline", ((TextView) text).getText().toString());

        setOnline(true);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // One simulated second after the reconnect broadcast, the snackbar must be hidden.
        pass(1000);
        assertFalse(home.snackbar.isShown());
    }

    @Test
    public void backClosesMenusThenTwoQuickPressesExit() throws Exception {
        MainActivity home = startHome();
        // Each back press first closes an open menu, the main menu and then the language menu,
        // together with the touch_transpatent overlay, and only then counts toward exiting.
        home.showPopup(null);
        home.onBackPressed();
        pass(500);
        home.findViewById(R.id.language).performClick();
        home.onBackPressed();
        pass(500);
        for (int menu : new int[] {R.id.expa_ll, R.id.language_expa_ll, R.id.touch_transpatent}) {
            assertEquals(View.GONE, home.findViewById(menu).getVisibility());
        }
        home.onBackPressed();
        pass(2100); // the first press no longer counts
        // This press counts as a fresh first press, so only the next quick press finishes the
        // activity.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}

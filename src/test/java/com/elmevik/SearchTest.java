/*
 * Drives the Search screen: typed and submitted queries, a piped searchStr extra passed in at
 * start, and the rules for short queries and empty results. Results are read with FltTest.titles
 * from the search1 list. holdBackgroundTasks lets the last test run each search's background work
 * by hand, so it can check what the list shows before and after a reply reaches the main thread.
 */
package com.elmevik;

import static com.elmevik.FltTest.titles;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class SearchTest extends AppTestBase {
    /**
     * Waits until the progress bar is GONE, which the tests take to mean the search has finished.
     */
    private static Search searched(Search search) throws InterruptedException {
        waitUntil(() -> search.progressBar.getVisibility() == View.GONE);
        return search;
    }

    private static Search submit(Search search, String text) throws InterruptedException {
        // Passing true submits the query, as pressing search on the keyboard does.
        search.searchView.setQuery(text, true);
        return searched(search);
    }

    @Test
    public void aTypedQueryListsMatchingSeriesThatOpenTheirPage() throws Exception {
        Search search = submit(start(Search.class, new Intent().putExtra("stype", "search")), "harbour");
        // The three matches share one title but are different series; the second card opens series
        // 102.
        assertEquals(List.of("Harbour Lights", "Harbour Lights", "Harbour Lights"), titles(search, R.id.search1));
        ((RecyclerView) search.findViewById(R.id.search1)).getChildAt(1).performClick();
        Intent episodes = nextStarted();
        assertEquals(Episodes.class.getName(), episodes.getComponent().getClassName());
        assertEquals("102", episodes.getStringExtra("SERIES_ID"));
    }

    @Test
    public void aPipedSearchStrShowsItsLastPartAndSendsAllOfIt() throws Exception {
        HttpServer server = cannedServer(200, new JSONObject().put("status", "success").put("series", new JSONArray()));
        try {
            Search search = searched(start(Search.class, new Intent().putExtra("searchStr", "t|Spring Letters")));
            assertEquals("Spring Letters", search.searchView.getQuery().toString());
            assertEquals(1, served.size());
            // The box shows only the text after the pipe, while the s parameter carries the whole
            // URL-encoded string; the trailing space in the recorded request marks the end of the
            // query.
            assertTrue(served.get(0), served.get(0).contains("me=searchWB&") && served.get(0).contains("&s=t%7CSpring%20Letters "));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void shortQueriesSendNothingAndNoResultShowsUntilTyping() throws Exception {
        List<Runnable> background = holdBackgroundTasks();
        Search search = start(Search.class, new Intent().putExtra("searchStr", "Thriller"));
        background.remove(0).run();
        List<String> thrillers = titles(searched(search), R.id.search1);
        assertEquals(2, thrillers.size());
        // A two-letter submit shows no spinner and queues no background task, and the earlier
        // results stay shown.
        search.searchView.setQuery("ha", true);
        assertEquals(View.GONE, search.progressBar.getVisibility());
        assertTrue(background.isEmpty());
        assertEquals(thrillers, titles(searched(search), R.id.search1));

        // while the next search runs, the adapter's list keeps the shown results
        RecyclerView.Adapter<?> shown = ((RecyclerView) search.findViewById(R.id.search1)).getAdapter();
        search.searchView.setQuery("zzzz", true);
        // The count stays at 2 even after the background task has run, so the list changes only
        // when the main thread takes the reply.
        assertEquals(2, shown.getItemCount());
        background.remove(0).run();
        assertEquals(2, shown.getItemCount());
        searched(search);
        assertTrue(search.noResultText.isShown());
        assertEquals(List.of(), titles(search, R.id.search1));
        // Changing the text without submitting hides the no-result message.
        search.searchView.setQuery("zzz", false);
        assertFalse(search.noResultText.isShown());
    }
}

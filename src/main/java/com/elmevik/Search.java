/*
 * Searches the backend for series by text and shows the matches in a grid. A search starts either
 * from a "searchStr" intent extra when the activity is first created, or from a submitted query in
 * the SearchView. Each search runs a SearchTask, which sends a checksummed request off the main
 * thread, collects the matches in its own list and then, on the UI thread, replaces the contents
 * of seriesList. The adapter shares seriesList, so that list is changed in place and never
 * reassigned.
 */
package com.elmevik;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.adapters.Series;
import com.elmevik.adapters.SeriesAdapter2;
import com.elmevik.adapters.Utils;
import com.elmevik.service.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Search extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Read by SearchTask.doInBackground when the task runs, and overwritten by the intent path and
     * by both query listener callbacks.
     */
    String query = "";
    ArrayList<Series> seriesList;
    SearchView searchView;
    private RecyclerView.Adapter adapter;
    ProgressBar progressBar;
    TextView noResultText;

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        RecyclerView searchRecycler = findViewById(R.id.search1);
        searchView = findViewById(R.id.searchView);
        progressBar = findViewById(R.id.search_progress);
        noResultText = findViewById(R.id.noresult_txt);
        seriesList = new ArrayList<>();
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            try {
                if (extras != null) {
                    // Example: "drama|love" gives ["drama", "love"], so "love" is shown in the
                    // box. A string of only pipes such as "||" splits to zero parts and takes the
                    // else branch. A missing extra makes split throw, which the catch below
                    // absorbs.
                    String queryParts[] = extras.getString("searchStr").split("\\|");
                    if(queryParts.length > 0){
                        // The query listener is attached only later in onCreate, so this submit
                        // reaches no listener and the SearchTask below runs the first search.
                        searchView.setQuery(queryParts[queryParts.length - 1],true);
                        // The request uses the whole extra, pipes included, not just the part
                        // shown in the box.
                        query = extras.getString("searchStr");
                        new SearchTask().execute();
                        searchView.setFocusable(false);
                    }
                    else{
                        searchView.setFocusable(true);
                    }
                } else {
                    searchView.requestFocus();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // The column count comes from Utils.getSpanCount for this activity.
        searchRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), Utils.getSpanCount(this)));
        // The adapter holds the same seriesList instance that SearchTask.onPostExecute clears and
        // refills.
        adapter = new SeriesAdapter2(Search.this, seriesList);
        searchRecycler.setAdapter(adapter);
        searchRecycler.setNestedScrollingEnabled(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                query = searchView.getQuery().toString();
                // Submitted queries need at least three characters: "ab" does nothing, "abc" runs
                // a search. The intent path above has no such check.
                if (query.length() > 2 ){
                    new SearchTask().execute();
                    searchView.clearFocus();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                query = searchView.getQuery().toString();
                // Any edit hides the no-result text left by the last search.
                if(noResultText.getVisibility() == View.VISIBLE){
                    noResultText.setVisibility(View.GONE);
                }
                return true;
            }
        });
    }

    /**
     * Starts on the UI thread with the progress bar shown, fetches matches in the background, then
     * hides the bar and swaps the results in on the UI thread.
     */
    private class SearchTask extends AsyncTask<Void, Void, Void> {
        // Filled in the background; the adapter's list changes only on the UI thread.
        final ArrayList<Series> found = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SharedPreferences prefs = getSharedPreferences("elmevik", Context.MODE_PRIVATE);
                // The stored hashed ID is the request's UID; it is "" if Splash has not stored one
                // yet.
                String idfa = prefs.getString("idfa","");
                String tokenStr = Utils.createToken();
                JSONObject requestJson = new JSONObject()
                        .put("token",tokenStr)
                        .put("UID", idfa);
                String parameters = requestJson.toString();
                // The checksum covers the exact body string that ApiClient sends, so the body must
                // not change after this line.
                String checksum = Utils.crc32Checksum(parameters);
                // Uri.encode escapes the query, so spaces and symbols in the typed text do not
                // break the URL.
                String url = "https://backend.example/app/web_series_4_9.php?me=searchWB&ps=4.0.10&v=4.0.10&checksum=" + checksum + "&s=" + Uri.encode(query);
                // verifyChecksum turns the reply into the JSON object read below.
                String jsonStr = ApiClient.request(url,2,parameters);
                JSONObject response = Utils.verifyChecksum(jsonStr);
                try {
                    // Matches are collected only when the status is "success"; any other status
                    // leaves found empty.
                    if (response.getString("status").equals("success")) {
                        JSONArray searchArr = response.getJSONArray("series");
                        for (int i = 0; i < searchArr.length(); i++) {
                            JSONObject series = searchArr.getJSONObject(i);
                            // A missing key throws here and ends the loop, but the series already
                            // added stay in found and are still shown.
                            Series sr = new Series(series.getString("ID"), series.getString("TITLE"), series.getString("CAST"), series.getString("THUMB1"));
                            found.add(sr);
                        }
                    }
                } catch (Exception s) {
                    s.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);
            // The old results are replaced, so a failed or empty search leaves none and the
            // no-result text appears.
            seriesList.clear();
            seriesList.addAll(found);
            // An empty list reveals the no-result text; onQueryTextChange hides it again on the
            // next edit.
            if(seriesList.size() == 0){
                noResultText.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
            try{
                super.onPostExecute(result);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}

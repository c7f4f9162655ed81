/*
 * Shows series for one filter type, taken from the "gt" launch extra, in a grid. onCreate attaches
 * SeriesAdapter2 to seriesList right away. LoadSeriesTask then clears that list, collects results
 * in the background into its own list, and on the UI thread appends them and notifies the adapter.
 * For filter "2" a successful reply is cached in preferences for the current day; other filters
 * are fetched every time.
 */
package com.elmevik;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.adapters.Series;
import com.elmevik.adapters.SeriesAdapter2;
import com.elmevik.adapters.Utils;
import com.elmevik.service.ApiClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Flt extends AppCompatActivity {

    ProgressBar progressBar;
    TextView noResultText;
   /**
    * Sent as the t query parameter. The value "2" turns on the daily cache, and "0" changes the
    * empty-list message.
    */
   String filterType = "";
    private RecyclerView.Adapter adapter;
    ArrayList<Series> seriesList;

    public void goBackToSeries(View v) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flt);

        // Read on every creation, so a recreated screen keeps its filter. When the extras bundle
        // is absent, the exception is caught and filterType stays empty.
       final Bundle extras = getIntent().getExtras();
        try {
            filterType = extras.getString("gt");
        } catch (Exception e) {
            e.printStackTrace();
        }

       final RecyclerView recyclerView = findViewById(R.id.flt_recycler_view);
        progressBar = findViewById(R.id.flt_progress);
        noResultText = findViewById(R.id.noresult_txt);

        seriesList = new ArrayList<>();
        LoadSeriesTask task = new LoadSeriesTask();
        task.execute();

        // The adapter is bound to the still-empty list at once; the task fills that same list
        // object later.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), Utils.getSpanCount(Flt.this)));
        adapter = new SeriesAdapter2(this, seriesList);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    private class LoadSeriesTask extends AsyncTask<Void, Void, Void> {
        // Filled in the background and handed to the adapter's list on the UI thread.
        final ArrayList<Series> found = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                final SharedPreferences prefs = getSharedPreferences("elmevik", MODE_PRIVATE);
                JSONObject response;
                // Trending list ("2") is cached for the current day
                if (filterType.equals("2") && prefs.getString("tranding_date", "").equals(Utils.utcDateStamp())) {
                    final String trending = prefs.getString("trending", null);
                    response = new JSONObject(trending);
                } else {
                   final String userId = prefs.getString("idfa", "");
                   final String token = Utils.createToken();
                   // Signed the same way as the other requests: a JSON body of token and "idfa"
                   // value, with its checksum in the query string.
                   final String plainTxt = new JSONObject().put("token", token).put("UID", userId).toString();
                   final String crc32Hash = Utils.crc32Checksum(plainTxt);
                   final String requestUrl = "https://app-host.example/app/web_series_4_9.php?me=getSeriesType&ps=4.0.10&v=4.0.10&checksum=" + crc32Hash + "&t=" + filterType;
                   final String result = ApiClient.request(requestUrl, 2, plainTxt);
                    response = Utils.verifyChecksum(result);
                    // Only the trending filter stores its raw reply and today's stamp, and only
                    // a successful one; other filters always go to the network.
                    if (filterType.equals("2") && response.getString("status").equals("success")) {
                       final SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("trending", result);
                        editor.putString("tranding_date", Utils.utcDateStamp());
                        editor.apply();
                    }
                }
                // A parsing error inside the loop keeps the series already added to found, so a
                // partial list can still appear.
                try {
                    if (response.getString("status").equals("success")) {
                       final JSONArray jsonArray = response.getJSONArray("series");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Series series = new Series(jsonObject.getString("ID"), jsonObject.getString("TITLE"), jsonObject.getString("CAST"), jsonObject.getString("THUMB1"));
                            found.add(series);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);
            // Appended on the UI thread because the adapter reads seriesList; onPreExecute emptied
            // the list first.
            seriesList.addAll(found);
            // An empty result, including any failure, shows the message. Filter "0" gets the
            // favourites-specific text, and other filters keep the layout's own text.
            if (seriesList.size() == 0) {
                if (filterType.equals("0")) {
                    noResultText.setText(R.string.fav_not_found_msg);
                }
                noResultText.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
            try {
                super.onPostExecute(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Clearing here, before the background work starts, keeps a rerun from duplicating
            // earlier results.
            seriesList.clear();
        }
    }
}

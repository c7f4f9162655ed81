/*
 * Shows one series' page. The activity reads a series id from its launch extras, plus a title and
 * thumbnail unless it was opened from the recent list. LoadEpisodesTask then fetches the series
 * details, episodes and other seasons, and fills the header views and three lists. The favourite
 * control keeps its state as text in favStatusView: toggleFavourite derives the new flag from that
 * text and FavouriteTask sends it, changing the icon only on success. RateUsTask runs alongside
 * the load and may show a rating dialog driven by two preference values. A failed load shows an
 * indefinite snackbar, and tapping it restarts the load.
 */
package com.elmevik;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.android.material.snackbar.Snackbar;
import com.elmevik.adapters.CastAdapter;
import com.elmevik.adapters.EpisodeAdapter;
import com.elmevik.adapters.Episode;
import com.elmevik.adapters.Season;
import com.elmevik.adapters.SeasonAdapter;
import com.elmevik.adapters.Utils;
import com.elmevik.service.ApiClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Episodes extends AppCompatActivity {

    private RecyclerView episodesRecycler;
    private RecyclerView seasonsRecycler;
    private RecyclerView castRecycler;
    ProgressBar progressBar;
    RelativeLayout mainLayout;
    ImageView promoImage;
    TextView titleView;
    TextView seasonView;
    TextView castView;
    TextView genreView;
    TextView ratingView;
    TextView viewsView;
    TextView descView;
    TextView castTitleView;
    Button watchLatestButton;
    ImageButton favIcon;
    LinearLayout shareLayout;
    LinearLayout favLayout;
    /**
     * Holds the favourite flag as text, "1" or "0" once a load has succeeded. It is the only
     * record of that flag; toggleFavourite reads it and FavouriteTask updates it.
     */
    TextView favStatusView;
    String thumbUrl = "";
    String seriesTitle = "";
    String seasonText = "";
    String castText = "";
    String genreText = "";
    /**
     * Empty until a successful load sets it from LATEST, and playLatest does nothing while it is
     * empty.
     */
    String latestEpisodeUrl = "";
    String descText = "";
    String seriesId = "";
    String ratingText = "";
    String viewsText = "";
    ArrayList<Episode> episodeList;
    ArrayList<Season> seasonList;
    /**
     * Set only by a successful background load. While it is null, the first access in
     * onPostExecute throws and the retry snackbar is shown instead of the page.
     */
    JSONObject seriesJson;

    // Enlarges the first character of the text
    private Spannable bigFirstLetter(String rawText) {
        SpannableString span = new SpannableString(rawText);
        float proportion = 1.5F;
        // The span covers index 0 to 1, so rawText must have at least one character. For "4.5"
        // only the "4" is drawn, at 1.5 times the normal size.
        span.setSpan(new RelativeSizeSpan(proportion), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void playLatest(View v) {
        // Before a successful load, and whenever LATEST came back empty, a tap on the button is
        // ignored.
        if (!latestEpisodeUrl.equals("")) {
            Intent ite = new Intent(Episodes.this, YoutubePlayer.class);
            ite.putExtra("from", "latest");
            ite.putExtra("url", latestEpisodeUrl);
            startActivity(ite);
        }
    }

    private void shareSeries(View v) {
       // Builds a plain-text ACTION_SEND whose text carries the series title and a link with
       // seriesId, and wraps it in a chooser so the user picks the target app.
       final Intent send = new Intent();
        send.setAction(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        send.putExtra(Intent.EXTRA_SUBJECT, "Watch "+seriesTitle+" online in HD for free on Web Series App.");
        send.putExtra(Intent.EXTRA_TEXT, "Watch "+seriesTitle+" online in HD for free on Web Series App.\nhttps://www.app-host.example/series/?s="+seriesId);

       final Intent openInChooser = Intent.createChooser(send, "Share with...");

        Episodes.this.startActivity(openInChooser);
    }

    private void toggleFavourite(View v) {
        // Maps "1" to "0", and maps "0" or an empty text to "1"; any other text is resent
        // unchanged. The server is asked for the new state, and the view changes only in
        // FavouriteTask.onPostExecute.
        String currentStatus = favStatusView.getText().toString();
        String selectedFavStatus;
        if (!currentStatus.equals("")) {
            if (currentStatus.equals("1")) {
                selectedFavStatus = "0";
            } else if (currentStatus.equals("0")) {
                selectedFavStatus = "1";
            } else {
                selectedFavStatus = currentStatus;
            }
        } else {
            selectedFavStatus = "1";
        }
        // A new task is created per tap, since an AsyncTask instance can run only once.
        // FavouriteTask disables favLayout until it finishes, so taps during a request do nothing.
        FavouriteTask favouriteTask = new FavouriteTask();
        favouriteTask.execute(selectedFavStatus);
    }

    private void retryLoad(final Snackbar snackbar, View v) {
        // Dismisses the indefinite snackbar first, so a failed retry can show a fresh one instead
        // of stacking on this one.
        snackbar.dismiss();
        new LoadEpisodesTask().execute();
    }

    public void showError(final Context context, RelativeLayout layout, String errorMsg) {
        // Also used for favourite confirmations. The Snackbar's own background is made transparent
        // and its text hidden, then the custom layout goes in at index 0 with errorMsg as its
        // title and the description row removed.
        final Snackbar snackbar = Snackbar.make(layout, "", Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(Color.parseColor("#00000000"));
       final Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
       final TextView textViewTop = snackbarLayout.findViewById(R.id.snackbar_text);
        textViewTop.setVisibility(View.INVISIBLE);

       final LayoutInflater mInflater = LayoutInflater.from(context);
        final View snackView = mInflater.inflate(R.layout.custom_snackbar_err, null);
        LinearLayout parent_layout = snackView.findViewById(R.id.snakbar_ll);
        parent_layout.setWeightSum(0F);
        TextView textViewTitle = snackView.findViewById(R.id.snackbar_title);
        textViewTitle.setText(errorMsg);
        TextView textViewDesc = snackView.findViewById(R.id.snackbar_title_desc);
        textViewDesc.setVisibility(View.GONE);

        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    public void showRetrySnackbar(final Context context, RelativeLayout layout) {
        // Unlike showError, this one stays until tapped and keeps the inflated layout's own texts.
        // A tap anywhere on it dismisses it and starts a fresh LoadEpisodesTask.
        final Snackbar snackbar = Snackbar.make(layout, "", Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(Color.parseColor("#00000000"));
       final Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
       final TextView textViewTop = snackbarLayout.findViewById(R.id.snackbar_text);
        textViewTop.setVisibility(View.INVISIBLE);

       final LayoutInflater mInflater = LayoutInflater.from(context);
        final View snackView = mInflater.inflate(R.layout.custom_snackbar_err, null);
        snackbarLayout.addView(snackView, 0);
        snackbarLayout.setOnClickListener(view -> retryLoad(snackbar, view));
        snackbar.show();
    }

    public void goBackToSeries(View v) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episodes);

        mainLayout = findViewById(R.id.main_episode_layout);

        promoImage = findViewById(R.id.series_promo_img);
        titleView = findViewById(R.id.elmevik_title);
        seasonView = findViewById(R.id.elmevik_season);
        castView = findViewById(R.id.elmevik_cast);
        genreView = findViewById(R.id.elmevik_genre);
        watchLatestButton = findViewById(R.id.watch_latest_btn);
        descView = findViewById(R.id.elmevik_desc);
        ratingView = findViewById(R.id.rating);
        viewsView = findViewById(R.id.views);
        shareLayout = findViewById(R.id.share_ll);
        favLayout = findViewById(R.id.fav_ll);
        favIcon = findViewById(R.id.fav_ic);
        favStatusView = findViewById(R.id.fav_status);
        castTitleView = findViewById(R.id.cast_tv);

        progressBar = findViewById(R.id.all_ep_progress);
        episodesRecycler = findViewById(R.id.episodes_list_recycler_view);
        seasonsRecycler = findViewById(R.id.other_seasons);
        castRecycler = findViewById(R.id.CastRecyclerView);

        // Started before the series load. It only touches its own preference keys, so its dialog
        // does not depend on the series data.
        RateUsTask rus = new RateUsTask();
        rus.execute();

        // Extras are read on every creation, so a recreated page reloads the same series. Every
        // launch must carry "from", since its value is compared directly.
       final Bundle extras = getIntent().getExtras();
        if (extras.getString("from").equals("recent")) {
            try {
                seriesId = extras.getString("SERIES_ID");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // From other screens the title and thumbnail arrive with the id, so the header can
            // show them before the load returns. From the recent list both stay empty until then.
            seriesId = extras.getString("SERIES_ID");
            seriesTitle = extras.getString("title");
            thumbUrl = extras.getString("thumb");
        }

        // An empty thumbnail, as in the recent-list case, skips the early image. The load later
        // sets THUMB1 if that is non-empty.
        if (!thumbUrl.equals("")) {
            try {
                Glide.with(this).load(thumbUrl).override(500, 500).priority(Priority.IMMEDIATE).into(promoImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only the title can be non-empty at this point; the other texts stay blank until the load
        // fills them.
        titleView.setText(seriesTitle);
        seasonView.setText(seasonText);
        castView.setText(castText);
        genreView.setText(genreText);
        descView.setText(descText);

        LoadEpisodesTask task = new LoadEpisodesTask();
        task.execute();

        watchLatestButton.setOnClickListener(this::playLatest);
        shareLayout.setOnClickListener(this::shareSeries);
        favLayout.setOnClickListener(this::toggleFavourite);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches the series and then builds the page on the UI thread. Its results stay in task
     * fields, except seriesJson, which is kept on the activity.
     */
    protected class LoadEpisodesTask extends AsyncTask<Void, Void, Void> {
        JSONObject response;
       String status;
       String latestEpisode;
        JSONArray episodes;
        JSONArray seasons;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
               final SharedPreferences prefs = getSharedPreferences("elmevik", MODE_PRIVATE);
               final String userId = prefs.getString("idfa", "");
               final String token = Utils.createToken();
               // The request body is a JSON object holding a fresh token and the stored "idfa"
               // value, or an empty string if it is unset. Its checksum goes into the query string
               // next to the series id.
               final String plainTxt = new JSONObject().put("token", token).put("UID", userId).toString();
               final String crc32Hash = Utils.crc32Checksum(plainTxt);
               final String requestUrl = "https://app-host.example/app/web_series_4_9.php?me=getEpi&ps=4.0.10&v=4.0.10&checksum=" + crc32Hash + "&sid=" + seriesId;
               final String result = ApiClient.request(requestUrl, 2, plainTxt);
                // An empty reply or a non-success status leaves everything unset. Exceptions here
                // are only logged, so failures show up later in onPostExecute.
                if (!result.equals("")) {
                    response = Utils.verifyChecksum(result);
                   status = response.getString("status");
                    if (status.equals("success")) {
                        seriesJson = response.getJSONObject("series");
                        episodes = response.getJSONArray("episodes");
                        try {
                            // A reply without a "season" array counts as having no other seasons,
                            // not as a failure.
                            seasons = response.getJSONArray("season");
                        } catch (Exception e) {
                            seasons = new JSONArray();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress bar is hidden before parsing, so it disappears on success and failure
            // alike.
            progressBar.setVisibility(View.GONE);
            try {
                // Throws when the background step failed because seriesJson is null, which sends
                // control to the catch below. An empty series object leaves the page unchanged and
                // shows no retry.
                if (seriesJson.length() > 0) {
                    titleView.setText(seriesJson.getString("TITLE"));
                    seasonView.setText(Html.fromHtml(seriesJson.getString("SEASON")));
                    castView.setText(seriesJson.getString("CAST"));
                    genreView.setText(seriesJson.getString("GENRE"));
                    descView.setText(seriesJson.getString("DESC"));
                   final String thumb = seriesJson.getString("THUMB1");
                   final String level = seriesJson.getString("LEV");
                    latestEpisodeUrl = seriesJson.getString("LATEST");
                    // LEV "1" switches the button to continue-watching and passes the LATEST url
                    // to the episode adapter. Otherwise latestEpisode stays null.
                    if (level.equals("1")) {
                        watchLatestButton.setText(R.string.continue_watch);
                        latestEpisode = latestEpisodeUrl;
                    }
                    ratingText = seriesJson.getString("RATING");
                    viewsText = seriesJson.getString("VIEWS");
                   final String favStatus = seriesJson.getString("FAV");
                    // Any FAV value other than "1" is stored as "0", so toggleFavourite normally
                    // sees only these two values.
                    if (favStatus.equals("1")) {
                        favStatusView.setText("1");
                        favIcon.setImageResource(R.mipmap.ic_action_fav_red);
                    } else {
                        favStatusView.setText("0");
                        favIcon.setImageResource(R.mipmap.ic_action_fav_red_plus);
                    }
                    if (!thumb.equals("")) {
                        try {
                            Glide.with(Episodes.this).load(thumb).override(500, 500).priority(Priority.IMMEDIATE).into(promoImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Both texts must be non-empty, or setting the span throws and the whole build
                    // ends in the retry snackbar.
                    ratingView.setText(bigFirstLetter(ratingText));
                    viewsView.setText(bigFirstLetter(viewsText));
                    episodeList = new ArrayList<>();
                    // A missing key in any episode throws and ends the build through the catch.
                    // Views set above this point keep their new values.
                    for (int i = 0; i < episodes.length(); i++) {
                        JSONObject episodeJson = episodes.getJSONObject(i);
                        Episode episode = new Episode(episodeJson.getString("TITLE"), episodeJson.getString("EPISODE"), episodeJson.getString("DURATION"), episodeJson.getString("url"));
                        episodeList.add(episode);
                    }
                    episodesRecycler.setHasFixedSize(true);
                    final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(Episodes.this);
                    episodesRecycler.setLayoutManager(layoutManager);
                    RecyclerView.Adapter episodesAdapter = new EpisodeAdapter(Episodes.this, episodeList, mainLayout, latestEpisode, seriesId);
                    episodesRecycler.setAdapter(episodesAdapter);
                    episodesRecycler.setNestedScrollingEnabled(false);

                    seasonList = new ArrayList<>();
                    if (seasons.length() > 0) {
                        for (int i = 0; i < seasons.length(); i++) {
                            JSONObject seasonJson = seasons.getJSONObject(i);
                            Season season = new Season(seasonJson.getString("ID"), seasonJson.getString("TITLE"), seasonJson.getString("SEASON"), seasonJson.getString("THUMB1"));
                            seasonList.add(season);
                        }
                    }
                    seasonsRecycler.setHasFixedSize(true);
                    // Uses one column more than the count Utils.getSpanCount gives, which the
                    // series grid in Flt uses as is, so season tiles come out narrower.
                    final RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), Utils.getSpanCount(Episodes.this) + 1);
                    seasonsRecycler.setLayoutManager(gridLayoutManager);
                    RecyclerView.Adapter seasonsAdapter = new SeasonAdapter(Episodes.this, seasonList);
                    seasonsRecycler.setAdapter(seasonsAdapter);
                    seasonsRecycler.setNestedScrollingEnabled(false);

                   // Re-read from seriesJson and trimmed; a blank CAST leaves the cast title and
                   // list as the layout has them. Names are split on every comma without trimming,
                   // so "A, B" gives "A" and " B".
                   final String castString = seriesJson.getString("CAST").trim();
                    if (!castString.equals("")) {
                        castTitleView.setVisibility(View.VISIBLE);
                        final String[] castArray = castString.split(",");
                        castRecycler.setHasFixedSize(true);
                        // A single-row horizontal grid, so the cast entries scroll sideways.
                        RecyclerView.LayoutManager castLayout = new GridLayoutManager(Episodes.this, 1, GridLayoutManager.HORIZONTAL, false);
                        castRecycler.setLayoutManager(castLayout);
                        castLayout.requestLayout();
                        RecyclerView.Adapter castAdapter = new CastAdapter(Episodes.this, castArray);
                        castRecycler.setAdapter(castAdapter);
                        castRecycler.setNestedScrollingEnabled(false);
                    }
                }
            } catch (Exception e) {
                // Also reached when a key is missing, so a partly filled page can appear together
                // with the retry snackbar.
                showRetrySnackbar(Episodes.this, mainLayout);
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected class FavouriteTask extends AsyncTask<String, Void, Void> {
        JSONObject response = null;
       String selectedFlag;

        @Override
        protected Void doInBackground(String... flags) {
            try {
                selectedFlag = flags[0];
               final SharedPreferences prefs = getSharedPreferences("elmevik", MODE_PRIVATE);
               final String userId = prefs.getString("idfa", "");
               final String token = Utils.createToken();
               final JSONObject jsonObj = new JSONObject();
                jsonObj.put("token", token);
                jsonObj.put("UID", userId);
                // ITS carries the new flag, and SERIESID the current series. The body is signed
                // the same way as the episode load.
                jsonObj.put("ITS", selectedFlag);
                jsonObj.put("INTEREST","F");
                jsonObj.put("SERIESID",seriesId);
               final String plainTxt = jsonObj.toString();
               final String crc32Hash = Utils.crc32Checksum(plainTxt);
               final String requestUrl = "https://app-host.example/app/web_series_4_9.php?me=addInterest&ps=4.0.10&v=4.0.10&checksum=" + crc32Hash;
               final String result = ApiClient.request(requestUrl, 2, plainTxt);
                // If any step fails, response stays null and the first access in onPostExecute
                // throws into its catch.
                response = Utils.verifyChecksum(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The stored flag and icon change only on a success reply. Any other status
                // changes nothing and shows no message.
                if (response.getString("status").equals("success")) {
                    favStatusView.setText(selectedFlag);
                    if (selectedFlag.equals("0")) {
                        favIcon.setImageResource(R.mipmap.ic_action_fav_red_plus);
                        showError(Episodes.this, mainLayout, "Series removed from your favourite");
                    } else if (selectedFlag.equals("1")) {
                        favIcon.setImageResource(R.mipmap.ic_action_fav_red);
                        showError(Episodes.this, mainLayout, "Series added to your favourite");
                    }
                }
               favLayout.setClickable(true);
            } catch (Exception e) {
                // On failure the retry snackbar reloads the whole series rather than repeating the
                // favourite request. The control is re-enabled on both paths.
                showRetrySnackbar(Episodes.this, mainLayout);
               favLayout.setClickable(true);
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           // Blocks further taps until onPostExecute re-enables it, so a new favourite request
           // cannot start while one is still running.
           favLayout.setClickable(false);
        }
    }

    // Asks for a rating once at least six days have passed and the app was opened more than five times
    protected class RateUsTask extends AsyncTask<Void, Void, Void> {
       /**
        * Both are set in onPreExecute, which runs before doInBackground, so they are ready when
        * the dates are read.
        */
       SharedPreferences prefs;
       SharedPreferences.Editor editor;
       boolean shouldRate = false;

        private void openStore(final Dialog dialog, View v) {
            // Storing "S" stops all later prompts, because doInBackground then neither compares
            // dates nor restamps.
            editor.putString("rateus_date","S");
            editor.apply();

            final String appPackageName = getPackageName();
            try {
               final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                startActivity(intent);
            } catch (Exception anfe) {
               // If no activity handles the market: scheme, the thrown exception falls back to the
               // store's web page.
               final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                startActivity(intent);
            }
            dialog.dismiss();
        }

        private void remindLater(final Dialog dialog, View v) {
            // Restamps today's date, so the six-day wait starts over; the opening count is left as
            // it is.
            editor.putString("rateus_date", Utils.utcDateStamp());
            editor.apply();
            dialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... voids) {
           // The value is empty if never stamped, "S" once the user chose to rate, and otherwise a
           // stamp parsed with the yyyyMMdd pattern.
           final String rateUsDate = prefs.getString("rateus_date", "");
            try {
                if (!rateUsDate.equals("") && !rateUsDate.equals("S")) {
                   final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                   final Date date1 = sdf.parse(Utils.utcDateStamp());
                   final Date date2 = sdf.parse(rateUsDate);
                   final long difference = date1.getTime() - date2.getTime();
                   // Two stamps six calendar days apart differ by 518,400,000 ms, which divides
                   // down to days = 6 and qualifies. Integer division drops any remainder.
                   final long days = difference / 1000L / 60L / 60L / 24L;
                   // rateus_count (counted by Splash at each opening) is read here and must be above 5.
                   final int appOpeningCount = prefs.getInt("rateus_count", 0);
                    if (days >= 6 && appOpeningCount > 5) {
                        shouldRate = true;
                    }
                } else {
                    // Only the empty case is stamped, so the six-day wait starts the first time
                    // this screen runs the task.
                    if (!rateUsDate.equals("S")) {
                        editor.putString("rateus_date", Utils.utcDateStamp());
                        editor.apply();
                    }
                }
            } catch (ParseException e) {
                // A stamp that fails to parse is only logged, and no dialog is shown.
                e.printStackTrace();
            }
            return null;
        }

        @Override  
        protected void onPostExecute(Void result) {
            if (shouldRate) {
               // The rate button opens the store and the later button restamps the date; both
               // dismiss the dialog.
               final Dialog dialog = new Dialog(Episodes.this);
                dialog.setContentView(R.layout.custom_dialog);
               final Button rateButton = dialog.findViewById(R.id.p_dialog_action);
                rateButton.setOnClickListener(v -> openStore(dialog, v));
               final Button laterButton = dialog.findViewById(R.id.n_dialog_action);
                laterButton.setOnClickListener(v -> remindLater(dialog, v));
                dialog.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prefs = getSharedPreferences("elmevik", MODE_PRIVATE);
            editor = prefs.edit();
        }
    }
}

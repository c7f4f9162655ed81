/*
 * Runs the home screen: it builds the series rows from JSON handed over in the launching Intent,
 * auto-scrolls a pager of top series, and lets the user reload the rows for another language or
 * jump to search, list screens, store pages or an ad target. onCreate parses the extras into
 * fields, and populateSeriesList turns them into inflated rows inside dynamicContainer, adding a
 * featured row and ad cards between categories. Choosing a language sets languageId and starts
 * SeriesLoadTask, which posts to the backend off the main thread and hands the reply's series
 * object back to populateSeriesList. Lost connectivity, failed loads and the back key are answered
 * with snackbars, a retry path and a two-press exit.
 */
package com.elmevik;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.elmevik.adapters.Utils;
import com.elmevik.adapters.SeriesAdapter;
import com.elmevik.adapters.VerticalSeriesAdapter;
import com.elmevik.adapters.StarAdapter;
import com.elmevik.adapters.GenreAdapter;
import com.elmevik.adapters.RecentPagerAdapter;
import com.elmevik.adapters.Series2;
import com.elmevik.service.ConnectivityReceiver;
import com.elmevik.service.ApiClient;
import com.elmevik.service.MyApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener {
    /**
     * Page the auto-scroll runnable moves recentPager to next; it goes up by one each tick and
     * wraps to 0 once it equals topSeries.length().
     */
    int pageIndex = 0;
    /**
     * Intent extras read on each onCreate; the JSON fields below and the optional SERIES_ID all
     * come from here.
     */
    Bundle extras;
    /**
     * Pager data from the "top5" extra; its length is also the wrap point for pageIndex in the
     * auto-scroll runnable.
     */
    JSONArray topSeries;
    /**
     * Maps each category name to an array of series, first from the "seriesList" extra and later
     * replaced by each successful SeriesLoadTask reply.
     */
    JSONObject seriesJson = null;
    /**
     * Ad entries from the "FAD" extra, used in order by populateSeriesList; each entry needs AD,
     * SERIES_ID and SERIES_THUM.
     */
    JSONArray adsJson = null;
    /**
     * Featured entries from the "FLT" extra; each needs SERIES_ID, TITLE and SERIES_THUM, and
     * together they form one row after the third category.
     */
    JSONArray featuredJson = null;
    /**
     * Star entries from the "SS" extra; each needs NAME and THUMB, and they form the last row.
     */
    JSONArray starsJson = null;
    /**
     * Holds only the offline snackbar from showOfflineMessage, so onConnectivityChanged can
     * dismiss it; showErrorSnackbar keeps its retry snackbar in a local variable, so this field
     * does not hold it.
     */
    Snackbar snackbar;
    RelativeLayout mainLayout;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * exits.
     */
    boolean backPressed = false;
    Interpolator scrollInterpolator;
    ViewPager recentPager;
    /**
     * Vertical parent for every generated row and ad card; populateSeriesList empties it before
     * rebuilding.
     */
    LinearLayout dynamicContainer;
    /**
     * Parent whose height Utils.animateHeight adjusts when expandScroll, the popup panel, or
     * languageScroll, the language list, opens or closes.
     */
    RelativeLayout expandLayout;
    ScrollView expandScroll;
    ScrollView languageScroll;
    /**
     * Full-screen touch catcher shown while either panel is open; tapping it closes both panels.
     */
    LinearLayout overlayLayout;
    /**
     * Reused reference: first the genre strip from onCreate, then reassigned to each row's
     * RecyclerView while rows are built, so after a rebuild it points at the last row created.
     */
    RecyclerView dynamicRecycler;
    LinearLayoutManager layoutManager;
    LinearLayout favouriteLayout;
    LinearLayout latestLayout;
    LinearLayout trendingLayout;
    LinearLayout rateUsLayout;
    LinearLayout shareAppLayout;
    LinearLayout feedbackLayout;
    LinearLayout privacyLayout;
    LinearLayout hindiLayout;
    LinearLayout englishLayout;
    LinearLayout marathiLayout;
    LinearLayout gujaratiLayout;
    LinearLayout teluguLayout;
    LinearLayout tamilLayout;
    LinearLayout bengaliLayout;
    LinearLayout urduLayout;
    ImageButton searchButton;
    TextView languageText;
    TextView koreanText;
    LinearLayout punjabiLayout;
    LinearLayout turkishLayout;
    /**
     * The most recent NativeAd requested by loadNativeAd; onAdLoaded compares against it to drop
     * callbacks from earlier instances.
     */
    private NativeAd nativeAd;

    /**
     * Container from the activity layout that showNativeAd clears and fills with the ad view.
     */
    private NativeAdLayout nativeAdLayout;

    private LinearLayout nativeAdView;

    /**
     * Placement id given to every NativeAd created in loadNativeAd.
     */
    private String adUnitId = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final String logTag = MainActivity.class.getSimpleName();

    /**
     * Called through the listener registered in onResume. Regaining the connection dismisses the
     * offline snackbar only if one is showing; losing it builds and shows a new indefinite offline
     * snackbar each time, replacing the reference in snackbar. A connected callback with no
     * snackbar on screen does nothing.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected && snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        } else {
            // Creating and Configuring Snackbar to
            // display the message
            if (!isConnected) {
                showOfflineMessage("Hey, it looks like you are offline");
            }
        }

    }

    /**
     * Wires the screen in a fixed order: views are looked up first because every later step uses
     * them, the extras are parsed next because the pager, the rows and the SERIES_ID jump all read
     * them, and click listeners are attached after the content is in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Subscribes this install to the "global" messaging topic on each creation.
        FirebaseMessaging.getInstance().subscribeToTopic("global");

        // Reference all View items
        mainLayout = findViewById(R.id.main_activity_layout);
        dynamicContainer = findViewById(R.id.rl_dynamic_container);
        expandLayout = findViewById(R.id.perent_expand);
        overlayLayout = findViewById(R.id.touch_transpatent);
        expandScroll = findViewById(R.id.expa_ll);
        languageScroll = findViewById(R.id.language_expa_ll);
        favouriteLayout = findViewById(R.id.favourite_ll);
        latestLayout = findViewById(R.id.latest_ll);
        trendingLayout = findViewById(R.id.trending_ll);
        rateUsLayout = findViewById(R.id.rateus_ll);
        shareAppLayout = findViewById(R.id.share_app_ll);
        feedbackLayout = findViewById(R.id.feedback_ll);
        privacyLayout = findViewById(R.id.privacy_ll);
        recentPager = findViewById(R.id.recentViewPager);
        NestedScrollView scrollView = findViewById(R.id.seriesScroll);
        searchButton = findViewById(R.id.search);
        hindiLayout = findViewById(R.id.hindi_ll);
        englishLayout = findViewById(R.id.english_ll);
        marathiLayout = findViewById(R.id.marathi_ll);
        gujaratiLayout = findViewById(R.id.gujarati_ll);
        teluguLayout = findViewById(R.id.telugu_ll);
        tamilLayout = findViewById(R.id.tamil_ll);
        bengaliLayout = findViewById(R.id.bengali_ll);
        urduLayout = findViewById(R.id.urdu_ll);
        punjabiLayout = findViewById(R.id.punjabi_ll);
        turkishLayout = findViewById(R.id.turkish_ll);
        languageText = findViewById(R.id.language);
        koreanText = findViewById(R.id.korean);
        progressBar = findViewById(R.id.language_progress);

        //extract the data, on every creation so that a recreated screen shows it again
        extras = getIntent().getExtras();
        // All five extras share one try, so a JSONException on one key leaves that field and every
        // later field in this block at its previous value, which is null on a first creation.
        try {
            topSeries = new JSONArray(extras.getString("top5"));
            seriesJson = new JSONObject(extras.getString("seriesList"));
            featuredJson = new JSONArray(extras.getString("FLT"));
            adsJson = new JSONArray(extras.getString("FAD"));
            starsJson = new JSONArray(extras.getString("SS"));


        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The pager and the auto-scroll timer are set up only for a non-empty array, so topSeries
        // is non-null whenever the timer's runnable reads its length.
        if (topSeries != null && topSeries.length() > 0) {
            // Keeps three pages on each side of the current one alive, so nearby pages are not
            // rebuilt while the timer moves through them.
            recentPager.setOffscreenPageLimit(3);
            RecentPagerAdapter adapter = new RecentPagerAdapter(MainActivity.this, topSeries);
            recentPager.setAdapter(adapter);
            // startAutoScroll catches its reflection errors itself; this catch covers any other
            // exception so the rest of onCreate still runs.
            try {
                startAutoScroll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each listener below only forwards to a private method, which keeps the view wiring in
        // one place.
        searchButton.setOnClickListener(v -> openSearch(v));

        // A tap on the overlay closes both panels.
        overlayLayout.setOnClickListener(v -> hideLanguageMenu(v));

        // Fixed genre labels handed to GenreAdapter as they stand, padding spaces included; their
        // order is the order of the horizontal strip.
        String[] genre = new String[]{"Comedy", "Minis", "Drama", "Romance", "Thriller", "  Entertainment  ", "Anime", "  Stand Up  ", "Classic", "Talk Show",
                "Travel", "Sports", "Horror", "Action", "Crime", "Sci-Fi", "Mystery", "History", " Animation ", "Kids", "Family", " Reality TV ", "Musical",
                " Biography ", "  Documentary  ", "Political"};
        // The genre strip uses a horizontal LinearLayoutManager, unlike the category rows, which
        // use a one-span horizontal grid.
        dynamicRecycler = findViewById(R.id.GenreList);
        dynamicRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(MainActivity.this);
        dynamicRecycler.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        GenreAdapter adapter = new GenreAdapter(MainActivity.this, genre);
        dynamicRecycler.setAdapter(adapter);
        dynamicRecycler.setNestedScrollingEnabled(false);

        // Builds the category rows from the extras. A null seriesJson draws nothing, and an empty
        // object shows no error here because languageId is still 100.
        populateSeriesList(seriesJson);

        favouriteLayout.setOnClickListener(v -> openFavourites(v));
        latestLayout.setOnClickListener(v -> openLatest(v));
        trendingLayout.setOnClickListener(v -> openTrending(v));
        rateUsLayout.setOnClickListener(v -> rateApp(v));
        shareAppLayout.setOnClickListener(view -> shareApp(view));
        feedbackLayout.setOnClickListener(v -> openFacebookPage(v));
        privacyLayout.setOnClickListener(v -> showPrivacyPolicy(v));
        languageText.setOnClickListener(v -> toggleLanguageMenu(v));
        koreanText.setOnClickListener(v -> selectKorean(v));
        hindiLayout.setOnClickListener(v -> selectHindi(v));
        englishLayout.setOnClickListener(v -> selectEnglish(v));
        marathiLayout.setOnClickListener(v -> selectMarathi(v));
        gujaratiLayout.setOnClickListener(v -> selectGujarati(v));
        teluguLayout.setOnClickListener(v -> selectTelugu(v));
        tamilLayout.setOnClickListener(v -> selectTamil(v));
        bengaliLayout.setOnClickListener(v -> selectBengali(v));
        urduLayout.setOnClickListener(v -> selectUrdu(v));
        punjabiLayout.setOnClickListener(v -> selectPunjabi(v));
        turkishLayout.setOnClickListener(v -> selectTurkish(v));

        try {
            // A missing key gives null, so equals throws and the outer catch logs it; the screen
            // then just shows the home rows.
            String SERIES_ID = extras.getString("SERIES_ID");
            // A non-empty SERIES_ID opens Episodes straight away on top of this screen, marked as
            // coming from "recent", on a fresh start only. An empty one means stay on the home list.
            if (savedInstanceState == null && !SERIES_ID.equals("")) {
                try {
                    Intent seriesIntent = new Intent(MainActivity.this, Episodes.class);
                    seriesIntent.putExtra("from", "recent");
                    seriesIntent.putExtra("SERIES_ID", SERIES_ID);
                    MainActivity.this.startActivity(seriesIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spinner for language loads; shown by SeriesLoadTask.onPreExecute and hidden in onPostExecute
     * and at the end of any non-empty populateSeriesList.
     */
    ProgressBar progressBar;
    /**
     * Fetches the series for the current languageId off the main thread. doInBackground only
     * stores status and response, and every view change happens in onPreExecute and onPostExecute
     * on the main thread. Each language choice or retry starts a new instance, because an
     * AsyncTask can be executed only once.
     */
    protected class SeriesLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null if the request or its parsing throws, and onPostExecute treats that as a
         * failure.
         */
        String status;
        JSONObject response;

        /**
         * Builds a JSON body from a fresh token and the stored "idfa" value, an empty string when
         * none is saved, computes a checksum over that exact body string and puts it in the query
         * together with languageId. The body sent through ApiClient is the same string the
         * checksum was taken from. Any exception is logged and leaves status null.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SharedPreferences pref = getSharedPreferences("elmevik", Context.MODE_PRIVATE);
                String idfa = pref.getString("idfa", "");

                String token = Utils.createToken();
                JSONObject jsonObject = new JSONObject().put("token", token).put("UID", idfa);

                String body = jsonObject.toString();
                String checksum = Utils.crc32Checksum(body);
                String url = "https://backend.example/app/web_series_4_9.php?me=getSeries&ps=" + "4.0.10" +
                        "&v=" + "4.0.10" + "&checksum=" + checksum + "&l=" + languageId;
                // The raw reply goes through Utils.verifyChecksum before its status is read.
                response = Utils.verifyChecksum(ApiClient.request(url, 2, body));
                status = response.getString("status");
            } catch (Exception ect) {
                ect.printStackTrace();
            }
            return null;
        }

        /**
         * On "success" the reply's series object replaces seriesJson and rebuilds the rows. A
         * non-success status resets the language label, and a null status or a reply without
         * "series" throws into the catch, which also resets it. Example: a failed request leaves
         * status null, status.equals throws, and the label returns to R.string.language.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // Shown in onPreExecute, hidden here whatever the reply.
            progressBar.setVisibility(View.GONE);
            try {
                if (status.equals("success")) {
                    // selectKorean does not change the label, so after a successful load with id 8
                    // the generic language label is set.
                    if (languageId == 8) {
                        languageText.setText(R.string.language);
                    }
                    seriesJson = response.getJSONObject("series");
                    // An empty series object leaves the rows already on screen unchanged and shows
                    // the retry snackbar.
                    if (seriesJson != null) {
                        populateSeriesList(seriesJson);
                    }
                } else {
                    languageText.setText(R.string.language);
                }
            } catch (Exception ea) {
                languageText.setText(R.string.language);
                progressBar.setVisibility(View.GONE);
                ea.printStackTrace();
            }
        }

        /**
         * Runs on the main thread before doInBackground, so the spinner is visible for the whole
         * request.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tries the store app through a market URI and, only when no activity handles that, opens the
     * same listing over https.
     */
    private void rateApp(View v) {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Opens a plain-text share chooser whose message ends with the store link built from this
     * package name.
     */
    private void shareApp(View view) {
        ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(this);
        intentBuilder.setType("text/plain");
        intentBuilder.setChooserTitle("Share ElmeVik App...");
        intentBuilder.setSubject("Web Series App");
        intentBuilder.setText("All web series at one place - Unlock the world of entertainment. Download now \n" +
                "https://play.google.com/store/apps/details?id=" + getPackageName());
        intentBuilder.startChooser();
    }

    /**
     * Tries the Facebook app's page URI first; any exception from starting it, not only a missing
     * handler, falls back to the web page.
     */
    private void openFacebookPage(View v) {
        try {
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
            startActivity(facebookIntent);
        } catch (Exception e) {
            Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/examplepage/"));
            startActivity(openBrowser);
        }
    }

    /**
     * A new dialog is built on each call; its button closes it.
     */
    private void showPrivacyPolicy(View view) {
        Dialog privacyDialog = new Dialog(this);
        privacyDialog.setContentView(R.layout.custom_privacy_policy);
        Button closeButton = privacyDialog.findViewById(R.id.p_dialog_action);
        closeButton.setOnClickListener(v -> privacyDialog.dismiss());
        privacyDialog.show();
    }

    /**
     * Called from the retry snackbar: dismisses it, then starts a fresh SeriesLoadTask that reads
     * the current languageId.
     */
    private void retryLoad(Snackbar snackbar, View view) {
        snackbar.dismiss();
        new SeriesLoadTask().execute();
    }

    /**
     * Rebuilds dynamicContainer from a category map: one titled horizontal row per key, in the
     * order the keys iterator yields them, then the star row. After the third category it adds the
     * featured row and one ad card, and after each odd-numbered category from the fifth on one
     * more ad card. A null map does nothing, and an empty one only shows the retry snackbar once a
     * language has been picked.
     */
    private void populateSeriesList(JSONObject response) {
        if (response != null && response.length() > 0) {
            // Clearing first makes a reload replace the rows instead of adding below them.
            if (dynamicContainer.getChildCount() > 0) {
                dynamicContainer.removeAllViews();
            }
            Iterator<String> iterator = response.keys();
            // Index of the next entry in adsJson; it starts at 0 on every rebuild, so each rebuild
            // shows ads from the first entry again.
            int adIndex = 0;
            // Increased before the try, so a category that fails to load still counts toward the
            // featured and ad positions.
            int sectionCount = 0;

            while (iterator.hasNext()) {
                sectionCount++;
                try {
                    String category = iterator.next();
                    // A key whose value is not an array throws here, and the outer catch skips
                    // that whole category.
                    JSONArray jsonArray = response.getJSONArray(category);
                    ArrayList<Series2> dataList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each item is parsed on its own, so an item missing ID, TITLE, CAST or
                        // THUMB1 is dropped while the rest of the row stays; a row is still added
                        // when every item failed.
                        try {
                            JSONObject seriesObject = jsonArray.getJSONObject(i);
                            dataList.add(new Series2(seriesObject.getString("ID"), seriesObject.getString("TITLE"),
                                    seriesObject.getString("CAST"), seriesObject.getString("THUMB1")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Inflated with the container for its layout params but not attached, so
                    // addView below is the one place it joins the container.
                    View view = LayoutInflater.from(this).inflate(R.layout.series_dynamic_list, dynamicContainer, false);
                    TextView textView = view.findViewById(R.id.dynamic_text);

                    textView.setText(category);
                    dynamicRecycler = view.findViewById(R.id.dynamic_rv);
                    dynamicRecycler.setHasFixedSize(true);
                    // A GridLayoutManager with one span and horizontal orientation lays the items
                    // out as a single horizontal line.
                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(MainActivity.this, 1, RecyclerView.HORIZONTAL, false);
                    dynamicRecycler.setLayoutManager(mLayoutManager);
                    mLayoutManager.requestLayout();

                    SeriesAdapter adapter = new SeriesAdapter(MainActivity.this, dataList, category);
                    dynamicRecycler.setAdapter(adapter);
                    dynamicRecycler.setNestedScrollingEnabled(false);
                    dynamicContainer.addView(view);


                    // sectionCount counts category sections from 1, including the one just added. So
                    // the featured row comes right after the third category, followed by one ad
                    // card when ads exist. The & operators evaluate every operand, with no
                    // short-circuit.
                    if (sectionCount == 3 & featuredJson != null & featuredJson.length() > 0) {
                        ArrayList<Series2> featuredList = new ArrayList<>();

                        for (int i = 0; i < featuredJson.length(); i++) {
                            try {
                                JSONObject seriesObject = featuredJson.getJSONObject(i);
                                featuredList.add(new Series2(seriesObject.getString("SERIES_ID"), seriesObject.getString("TITLE"),
                                        "", seriesObject.getString("SERIES_THUM")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        addFeaturedSection(featuredList);
                        // add an ad card if ads are available
                        if (adsJson.length() > 0) {
                            // adIndex is shared by both ad-card branches, so each card takes the
                            // next entry of adsJson in order. Once it runs past the last entry,
                            // getJSONObject throws and the outer catch logs it. The category row
                            // was already added by then, so only that card is dropped.
                            JSONObject seriesObject = adsJson.getJSONObject(adIndex++);
                            View adCard = LayoutInflater.from(this).inflate(R.layout.ads_card, dynamicContainer, false);
                            TextView sid = adCard.findViewById(R.id.series_id);
                            TextView aUrl = adCard.findViewById(R.id.ad_url);
                            // The AD text and SERIES_ID are stored in the card's own TextViews,
                            // and adClick reads them back from there to decide where a tap goes.
                            aUrl.setText(seriesObject.getString("AD"));
                            ImageView seriesImg = adCard.findViewById(R.id.ad_img);
                            sid.setText(seriesObject.getString("SERIES_ID"));
                            Glide.with(MainActivity.this).load(seriesObject.getString("SERIES_THUM")).centerCrop().priority(Priority.IMMEDIATE).into(seriesImg);
                            dynamicContainer.addView(adCard);
                            // Requested only with the featured-row ad card, so once per rebuild at
                            // most; the native ad is shown in native_ad_container, not inside this
                            // card.
                            loadNativeAd();
                        }
                    } else if ((sectionCount >= 5 & sectionCount % 2 != 0) && adsJson.length() > 0) {
                        JSONObject seriesObject = adsJson.getJSONObject(adIndex++);
                        View adCard = LayoutInflater.from(this).inflate(R.layout.ads_card, dynamicContainer, false);
                        TextView sid = adCard.findViewById(R.id.series_id);
                        TextView aUrl = adCard.findViewById(R.id.ad_url);
                        aUrl.setText(seriesObject.getString("AD"));
                        ImageView seriesImg = adCard.findViewById(R.id.ad_img);
                        sid.setText(seriesObject.getString("SERIES_ID"));
                        Glide.with(MainActivity.this).load(seriesObject.getString("SERIES_THUM")).centerCrop().priority(Priority.IMMEDIATE).into(seriesImg);
                        dynamicContainer.addView(adCard);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The star row always comes after every category and ad card, and only when starsJson
            // has entries; NAME goes in the third Series2 slot, where category rows put CAST, and
            // id and title are empty.
            if (starsJson != null && starsJson.length() > 0) {
                ArrayList<Series2> dataList = new ArrayList<>();
                for (int i = 0; i < starsJson.length(); i++) {
                    try {
                        JSONObject seriesObject = starsJson.getJSONObject(i);
                        dataList.add(new Series2("", "",
                                seriesObject.getString("NAME"), seriesObject.getString("THUMB")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                View view = LayoutInflater.from(this).inflate(R.layout.series_dynamic_list, dynamicContainer, false);
                TextView textView = view.findViewById(R.id.dynamic_text);
                textView.setText("SERIES STAR");
                dynamicRecycler = view.findViewById(R.id.dynamic_rv);
                dynamicRecycler.setHasFixedSize(true);
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(MainActivity.this, 1, RecyclerView.HORIZONTAL, false);
                dynamicRecycler.setLayoutManager(mLayoutManager);
                mLayoutManager.requestLayout();

                StarAdapter adapter = new StarAdapter(MainActivity.this, dataList, "");
                dynamicRecycler.setAdapter(adapter);
                dynamicRecycler.setNestedScrollingEnabled(false);
                dynamicContainer.addView(view);
            }
            // Hides the spinner after any non-empty rebuild, whether started by a language load or
            // by onCreate.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        } else if (response != null && response.length() == 0 && languageId != 100) {
            showErrorSnackbar(this, mainLayout);
        }

    }

    /**
     * Creates a new NativeAd on each call and stores it in the field before loading, so a later
     * call makes any earlier request stale. The listener only logs, except onAdLoaded, which shows
     * the ad if it is still the current one.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, adUnitId);

        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e(logTag, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(logTag, "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(logTag, "Native ad is loaded and ready to be displayed!");

                // Ignores a load that finished for an ad this activity has since replaced.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                showNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(logTag, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(logTag, "Native ad impression logged!");
            }
        };

        // Request an ad
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
    }

    /**
     * Adds a row built like the category rows but with its title hidden and VerticalSeriesAdapter
     * items; it is appended at the current end of dynamicContainer, so the caller sets its
     * position by when it calls.
     */
    private void addFeaturedSection(ArrayList<Series2> dataList) {
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.series_dynamic_list, dynamicContainer, false);
        TextView textView = view.findViewById(R.id.dynamic_text);
        textView.setVisibility(View.GONE);
        dynamicRecycler = view.findViewById(R.id.dynamic_rv);
        dynamicRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(MainActivity.this, 1, RecyclerView.HORIZONTAL, false);

        dynamicRecycler.setLayoutManager(mLayoutManager);
        mLayoutManager.requestLayout();

        VerticalSeriesAdapter adapter = new VerticalSeriesAdapter(MainActivity.this, dataList, "");
        dynamicRecycler.setAdapter(adapter);
        dynamicRecycler.setNestedScrollingEnabled(false);
        dynamicContainer.addView(view);
    }

    ///////// Simulate Slow ViewPager Animation
    public class SlowScroller extends Scroller {
        private int scrollDuration = 5000;

        SlowScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * ViewPager passes its own duration here; replacing it with scrollDuration sets the slow
         * speed.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }

    /** Runs the auto-scroll; cancelled when the screen is destroyed. */
    Timer swipeTimer;

    /**
     * Installs SlowScroller, then schedules a Timer that first fires after 500 ms and then every
     * 5000 ms. The TimerTask runs on the timer's own thread, so it only posts update to a Handler
     * created here on the main thread, where the pager may be changed.
     */
    private void startAutoScroll() {
        try {
            Field mScroller;
            // This replaces the ViewPager's declared field "mScroller" with a SlowScroller so that page
            // changes animate over 5000 ms. If the field is absent or cannot be set, the exception
            // is logged and the pager keeps its default scrolling.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(recentPager, new SlowScroller(recentPager.getContext(), scrollInterpolator));
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
        final Handler handler = new Handler();
        // Trace with three top series: ticks move to pages 0, 1 and 2 while pageIndex becomes 1, 2
        // and 3. On the fourth tick the first call asks for page 3, one past the last, then
        // pageIndex wraps to 0, the second call moves to page 0 and pageIndex becomes 1.
        final Runnable update = () -> {
            recentPager.setCurrentItem(pageIndex, true);
            if (pageIndex == topSeries.length()) {
                pageIndex = 0;
            }
            recentPager.setCurrentItem(pageIndex++, true);
        };
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, 500, 5000);
    }

    /**
     * Detaches the ad from views it was registered with, then replaces the content of
     * native_ad_container with a newly inflated ad layout and fills it from the ad's text. The ad
     * choices lookup goes through the activity after the new layout is attached, so it also
     * reaches views inside that layout. Only the title and the call-to-action button are
     * registered as clickable; media and icon are passed as their own views.
     */
    private void showNativeAd(NativeAd nativeAd) {
        nativeAd.unregisterView();
        nativeAdLayout = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.fb_native_ad_layout, nativeAdLayout, false);
        nativeAdLayout.removeAllViews();
        nativeAdLayout.addView(nativeAdView);
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        // Set the Text.
        MediaView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE, so the button keeps its space when the ad has no call to
        // action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(
                nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Opens Search with stype "search"; adClick also opens Search, with a searchStr extra instead.
     */
    private void openSearch(View v){
        Intent searchIntent = new Intent(MainActivity.this, Search.class);
        searchIntent.putExtra("stype", "search");
        startActivity(searchIntent);
    }

    /**
     * Collapses both the popup panel and the language panel, since either one may be open.
     */
    private void hideLanguageMenu(View v) {
        overlayLayout.setVisibility(View.GONE);
        Utils.animateHeight(expandLayout, expandScroll, false);
        Utils.animateHeight(expandLayout, languageScroll, false);
    }

    /**
     * Opens the popup panel when hidden and collapses it when visible; either way the overlay is
     * made visible, and a tap on it closes both panels.
     */
    public void showPopup(View v1) {
        Utils.animateHeight(expandLayout, expandScroll, expandScroll.getVisibility() != View.VISIBLE);
        overlayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same toggle as showPopup, applied to the language panel.
     */
    private void toggleLanguageMenu(View view) {
        Utils.animateHeight(expandLayout, languageScroll, languageScroll.getVisibility() != View.VISIBLE);
        overlayLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Language code sent as the l query parameter; SeriesLoadTask reads it when doInBackground
     * runs. It starts at 100, the select methods set it to 0 through 10, and populateSeriesList
     * and onPostExecute branch on 100 and 8.
     */
    int languageId = 100;
    /**
     * Unlike the other language choices it leaves the label, the overlay and the language panel as
     * they are; onPostExecute sets the label after a successful load.
     */
    private void selectKorean(View view) {
        languageId = 8;
        new SeriesLoadTask().execute();
    }

    /**
     * Every other select method follows this order: update the label at once, store the id, start
     * the load, then close the overlay and the language panel. The label changes before the reply
     * arrives, and a failed load resets it in onPostExecute.
     */
    private void selectHindi(View view) {
        languageText.setText(R.string.hindi);
        languageId = 0;
        new SeriesLoadTask().execute();
        overlayLayout.setVisibility(View.GONE);
        Utils.animateHeight(expandLayout, languageScroll, false);
    }

    private void selectEnglish(View view) {
        languageText.setText(R.string.english);
        languageId = 3;
        new SeriesLoadTask().execute();
        overlayLayout.setVisibility(View.GONE);
        Utils.animateHeight(expandLayout, languageScroll, false);
    }

    private void selectMarathi(View view) {
        languageText.setText(R.string.marathi);
        languageId = 1;
        new SeriesLoadTask().execute();
        overlayLayout.setVisibility(View.GONE);
        Utils.animateHeight(expandLayout, languageScroll, false);
    }

    private void selectGujarati(View view) {
        languageText.setText(R.string.gujarati);
        languageId = 2;
        new SeriesLoadTask().execute();
        overlayLayout.setVisibility(View.GONE);
        Utils.animateHeight(expandLayout, languageScroll, false);
    }

    private void selectTelugu(View view) {
        languageText.setText(R.string.telugu);
        languageId = 4;
        new SeriesLoadTask().execute();
        overlayLayout.setVisibility(View.GONE);
        Utils.animateHeight(expandLayout, languageScroll, false);
    }

    private void selectTamil(View view) {
        languageText.setText(R.string.tamil);
        languageId = 5;
        new SeriesLoadTask().execute();
        overlayLayout.setVisibility(View.GONE);
        Utils.animateHeight(expandLayout, languageScroll, false);
    }

    private void selectBengali(View view) {
        languageText.setText(R.string.bengali);
        languageId = 6;
        new SeriesLoadTask().execute();
        overlayLayout.setVisibility(View.GONE);
        Utils.animateHeight(expandLayout, languageScroll, false);
    }

    private void selectUrdu(View view) {
        languageText.setText(R.string.urdu);
        languageId = 7;
        new SeriesLoadTask().execute();
        overlayLayout.setVisibility(View.GONE);
        Utils.animateHeight(expandLayout, languageScroll, false);
    }

    /**
     * Opens Flt with gt "0"; openLatest and openTrending open the same screen with "1" and "2".
     */
    private void openFavourites(View view) {
        Intent favouriteIntent = new Intent(MainActivity.this, Flt.class);
        favouriteIntent.putExtra("gt", "0");
        startActivity(favouriteIntent);
    }

    private void selectPunjabi(View view) {
        languageText.setText(R.string.punjabi);
        languageId = 9;
        new SeriesLoadTask().execute();
        overlayLayout.setVisibility(View.GONE);
        Utils.animateHeight(expandLayout, languageScroll, false);
    }

    private void selectTurkish(View view) {
        languageText.setText(R.string.turkish);
        languageId = 10;
        new SeriesLoadTask().execute();
        overlayLayout.setVisibility(View.GONE);
        Utils.animateHeight(expandLayout, languageScroll, false);
    }

    private void openLatest(View view) {
        Intent latestIntent = new Intent(MainActivity.this, Flt.class);
        latestIntent.putExtra("gt", "1");
        startActivity(latestIntent);
    }

    private void openTrending(View view) {
        Intent trendingIntent = new Intent(MainActivity.this, Flt.class);
        trendingIntent.putExtra("gt", "2");
        startActivity(trendingIntent);
    }

    /**
     * Builds an indefinite snackbar on the main layout and stores it in snackbar, so
     * onConnectivityChanged can dismiss it once the connection returns.
     */
    protected void showOfflineMessage(String message) {
        snackbar = Snackbar.make(findViewById(R.id.main_activity_layout), message, Snackbar.LENGTH_INDEFINITE);
        // Changing the color of Snackbar
        snackbar.getView().setBackgroundColor(Color.rgb(104, 122, 128));
        // Changing message text color
        TextView textView = snackbar.getView()
                .findViewById(R.id.snackbar_text);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setTextColor(Color.WHITE);

        textView.setOnClickListener(v -> {
        });
        // Showing message to user
        snackbar.show();
    }

    /**
     * Shows an indefinite snackbar whose own text and background are hidden and whose content is
     * the custom_snackbar_err layout placed first in it. A tap anywhere on the snackbar layout
     * calls retryLoad, which dismisses it and reloads.
     */
    protected void showErrorSnackbar(final Context context, RelativeLayout relativeLayout) {
        // take view id from which layout you want to show snackbar
        final Snackbar snackBar = Snackbar.make(relativeLayout, "", Snackbar.LENGTH_INDEFINITE);
        snackBar.getView().setBackgroundColor(Color.parseColor("#00000000")); //make background transparent
        Snackbar.SnackbarLayout snackBarLayout = (Snackbar.SnackbarLayout) snackBar.getView();

        //hide default snackbar text
        TextView snackTextView = snackBarLayout.findViewById(R.id.snackbar_text);
        snackTextView.setVisibility(View.INVISIBLE);

        //add new layout to snackbar
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's layout attributes are not applied when it is
        // added to the snackbar.
        View snackView = mInflater.inflate(R.layout.custom_snackbar_err, null);
        snackBarLayout.addView(snackView, 0);
        snackBarLayout.setOnClickListener(v -> {
            retryLoad(snackBar, v);
        });
        snackBar.show();
    }

    /**
     * Reads the series id and link an ad card holds and routes by the link: empty opens that
     * series in Episodes, text starting with www, https or market opens with ACTION_VIEW, and
     * anything else goes to Search as "t|" plus the text. Example: a link "action" opens Search
     * with "t|action". findViewById searches the given view and its children, so the view must be
     * the card or contain it.
     */
    public void adClick(View view) {
        String sid = ((TextView) view.findViewById(R.id.series_id)).getText().toString();
        String url = ((TextView) view.findViewById(R.id.ad_url)).getText().toString();
        try {
            if (url.equals("")) {
                try {
                    Intent seriesIntent = new Intent(MainActivity.this, Episodes.class);
                    seriesIntent.putExtra("from", "recent");
                    seriesIntent.putExtra("SERIES_ID", sid);
                    MainActivity.this.startActivity(seriesIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(url.startsWith("www") || url.startsWith("https") || url.startsWith("market")) {
                try {
                    // A "www" address has no scheme of its own, so it is opened as an https page.
                    Intent adIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.startsWith("www") ? "https://" + url : url));
                    startActivity(adIntent);
                } catch (Exception ex) {
                    // Any failure to start the view intent, such as no app for the URI, ends in
                    // this toast.
                    Toast.makeText(MainActivity.this, "Please install browser", Toast.LENGTH_LONG).show();
                }
            }else{
                if(!url.equals("")) {
                    Intent searchIntent = new Intent(MainActivity.this, Search.class);
                    searchIntent.putExtra("searchStr", "t|" + url);
                    MainActivity.this.startActivity(searchIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Double back to exit pressed
    @Override
    public void onBackPressed() {
        // Handle system back press
        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
            // Back pops a fragment first when the back stack has any entry; the panels and the
            // two-press exit below run only with an empty stack.
            getSupportFragmentManager().popBackStack();
        }else if (expandScroll.getVisibility() == View.VISIBLE) {
            Utils.animateHeight(expandLayout, expandScroll, false);
            overlayLayout.setVisibility(View.GONE);
        } else if (languageScroll.getVisibility() == View.VISIBLE) {
            Utils.animateHeight(expandLayout, languageScroll, false);
            overlayLayout.setVisibility(View.GONE);
        } else if (backPressed) {
            // super finishes the activity, and finishAndRemoveTask also removes its task.
            super.onBackPressed();
            finishAndRemoveTask();
        } else {
            // Example: a press at 0 ms shows the toast, a press at 1500 ms exits, while a press at
            // 2500 ms finds the flag cleared and shows the toast again.
            this.backPressed = true;
            Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        }
    }




    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * Registers this activity with MyApplication on every resume, so connectivity changes reach
     * onConnectivityChanged while it is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Cancels the auto-scroll timer so no more page changes are posted; the timer exists only when
     * the pager had top series.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
    }
}

/*
 * Full-screen activity that plays one video, named in its launch intent, through the YouTube
 * Android Player API. onCreate reads the "from" extra: "latest" plays the given url, "ep" also
 * starts UpdateSeriesTask with the series and episode ids, and any other value shows a dialog and
 * closes. initPlayer initialises the player view. On success it loads the video full screen; on
 * failure it sends the result name to the server through LogViewTask and lets showErrorDialog
 * choose a message. Both tasks send the same token-and-UID JSON body and put its CRC32 checksum
 * from Utils in the query string.
 */
package com.elmevik;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.elmevik.adapters.Utils;
import com.elmevik.service.ApiClient;

import org.json.JSONObject;

public class YoutubePlayer extends YouTubeBaseActivity {

    private YouTubePlayerView playerView;
    /**
     * Passed to player.loadVideo; when it is null, initOrFinish closes the activity instead of
     * starting the player.
     */
    String videoUrl;
    /**
     * Copied from the intent extras in onCreate; either background task replaces episodeId with
     * its last space-separated word.
     */
    String from, episodeId, seriesId;
    RelativeLayout rootLayout;
    /**
     * Set from the failure result and only used in the text sent by LogViewTask.
     */
    boolean recoverable;

    /**
     * Shows an indefinite snackbar with a transparent background, hides its own text, and puts the
     * custom_snackbar_err layout at index 0. Tapping anywhere on it dismisses it and calls
     * initPlayer again for another attempt.
     */
    public void showErrorSnackbar(final Context context, final RelativeLayout relativeLayout) {
        final Snackbar snackbar = Snackbar.make(relativeLayout, "", Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackgroundColor(Color.parseColor("#00000000"));
        Snackbar.SnackbarLayout snackbarLayoutErr = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayoutErr.findViewById(R.id.snackbar_text).setVisibility(View.INVISIBLE);
        View mSnackView = LayoutInflater.from(context).inflate(R.layout.custom_snackbar_err, null);
        snackbarLayoutErr.addView(mSnackView, 0);
        snackbarLayoutErr.setOnClickListener(view -> {

            snackbar.dismiss();

            initPlayer();
        });


        snackbar.show();
    }


    @Override
    public void onBackPressed() {
        // Closes the activity directly rather than running the default back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_youtubeplayer);

        playerView = findViewById(R.id.youtube_player);
        rootLayout = findViewById(R.id.Rl_youtubePlayer);


        // Extras are read only on a fresh launch. When the activity is recreated with saved state,
        // none of these branches runs, the new instance's fields stay null, and nothing in
        // onCreate starts the player.
        if (bundle == null) {
            Bundle extra = getIntent().getExtras();
            try {
                if (extra != null) {
                    from = extra.getString("from");

                    // A null "from" fails both checks and reaches the dialog branch.
                    if (from != null && from.equals("latest")) {
                        videoUrl = extra.getString("url");

                        initOrFinish();
                    } else if (from != null && from.equals("ep")) {
                        videoUrl = extra.getString("url");
                        seriesId = extra.getString("sid");
                        episodeId = extra.getString("eid");

                        // The report runs on a background thread while initOrFinish starts the
                        // player straight away, so playback does not wait for it. The task reads
                        // seriesId and episodeId, so both are assigned before execute.
                        new UpdateSeriesTask().execute();
                        initOrFinish();

                    } else {

                        // Unknown source: the Ok button first tries the app deep link and falls
                        // back to the web page if starting it throws, then closes the activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setMessage("Could not get episode to play. Please send us series name which you are trying to watch with episode number.");
                        builder.setPositiveButton("Ok", (dialog, which) -> {
                            try {
                                startActivity(
                                        new Intent(android.content.Intent.ACTION_VIEW,
                                                Uri.parse("fb://page/100000000000000")));
                            } catch (Exception e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/")));

                            }
                            finish();
                        });

                        builder.show();


                    }

                } else if (videoUrl == null || videoUrl.equals("")) {


                    // Reached only when there are no extras at all; on a fresh launch videoUrl is
                    // still null here, so this same dialog is shown.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setMessage("Could not get episode to play. Please send us series name which you are trying to watch with episode number.");

                    builder.setPositiveButton("Ok", (dialog, which) -> {
                        try {
                            startActivity(
                                    new Intent(android.content.Intent.ACTION_VIEW,
                                            Uri.parse("fb://page/100000000000000")));
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/")));

                        }
                        finish();
                    });

                    builder.show();
                }
            } catch (Exception e) {
                // Any exception while reading extras is only printed, and the activity stays open
                // with nothing playing.
                e.printStackTrace();
            }

        }

    }

    private void initOrFinish() {

        // Only null closes the activity; an empty string still goes on to initPlayer.
        if (videoUrl != null) {
            initPlayer();
        } else {
            finish();
        }
    }

    /**
     * The listener below receives the result of initialize asynchronously. If initialize itself
     * throws, the error snackbar is shown and the activity is finished.
     */
    private void initPlayer() {
        try {
            YouTubePlayer.OnInitializedListener listener = new YouTubePlayer.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(
                        YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                    // Sticky immersive flags hide both the status bar and the navigation bar; a
                    // swipe shows them only for a moment.
                    playerView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LOW_PROFILE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    player.loadVideo(videoUrl);
                    // The fullscreen button is hidden and full screen is forced, so the user
                    // cannot switch the player out of full screen.
                    player.setShowFullscreenButton(false);
                    player.setFullscreen(true);

                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                    // name() gives the enum constant's name, which showErrorDialog matches as a
                    // string.
                    String error = result.name();

                    recoverable = result.isUserRecoverableError();


                    // The text sent is the error name, then "|||", then true or false.
                    new LogViewTask(error + "|||" + recoverable).execute();


                    showErrorDialog(error);

                }

            };


            // The first argument is a string decoded from Base64 at runtime; the result arrives in
            // the listener above.
            playerView.initialize(new String(Base64.decode("QUl6YVN5Q1ZJYk10N0hzSlJBMWhKMWJOcjBqX1VrWXpPSHFIV0hB", Base64.DEFAULT)), listener);


            // Tapping the player applies a lighter set of flags through setImmersiveMode.
            playerView.setOnClickListener(view -> setImmersiveMode(view));
        } catch (Exception e) {

            e.printStackTrace();

            showErrorSnackbar(YoutubePlayer.this, rootLayout);

            finish();
        }
    }

    /**
     * The view argument is ignored. These flags leave out the hide-navigation flags, so the
     * navigation bar can show again after a tap.
     */
    private void setImmersiveMode(View view) {
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();

            // Runs on every resume, so the window's status bar is hidden again after returning to
            // the activity.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Maps a YouTubeInitializationResult name to a message. Every Ok button finishes the activity;
     * the first three cases also open the store listing or the app settings first. Names not
     * listed here fall through to the default message.
     */
    private void showErrorDialog(String error) {
        switch (error) {
            case "SERVICE_MISSING":
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Please install YouTube App from play store.");
                builder.setPositiveButton("Ok", (dialog, which) -> {
                    try {
                        // The market: scheme needs a store app. ActivityNotFoundException is
                        // thrown when none is installed, and the web listing opens instead.
                        startActivity(
                                new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.google.android.youtube")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube")));
                    }
                    finish();
                });

                builder.show();
                break;
            case "SERVICE_DISABLED":
                AlertDialog.Builder disabledBuilder = new AlertDialog.Builder(this);
                disabledBuilder.setMessage("Please enable the YouTube app.");
                disabledBuilder.setPositiveButton("Ok", (dialog, which) -> {
                    // Opens the system app-details screen for the YouTube package, where the user
                    // can enable it.
                    startActivity(
                            new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:com.google.android.youtube")));
                    finish();
                });
                disabledBuilder.show();
                break;
            case "SERVICE_INVALID":
                AlertDialog.Builder invalidBuilder = new AlertDialog.Builder(this);
                invalidBuilder.setMessage("Please update YouTube App to latest version.");
                invalidBuilder.setPositiveButton("Ok", (dialog, which) -> {
                    try {
                        startActivity(
                                new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.google.android.youtube")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube")));
                    }
                    finish();
                });

                invalidBuilder.show();
                break;
            case "ERROR_CONNECTING_TO_SERVICE":
                AlertDialog.Builder connectingBuilder = new AlertDialog.Builder(this);
                connectingBuilder.setMessage("An error while connecting to server. Please check internet connection.");
                connectingBuilder.setPositiveButton("Ok", (dialog, which) -> {
                    finish();
                });
                connectingBuilder.show();
                break;
            case "INTERNAL_ERROR":
                AlertDialog.Builder internalBuilder = new AlertDialog.Builder(this);
                internalBuilder.setMessage("Internal error occurred. Please try again.");
                internalBuilder.setPositiveButton("Ok", (dialog, which) -> {
                    finish();
                });
                internalBuilder.show();
                break;
            case "NETWORK_ERROR":
                AlertDialog.Builder networkBuilder = new AlertDialog.Builder(this);
                networkBuilder.setMessage("There was an error connecting to the network, Please check internet connection.");
                networkBuilder.setPositiveButton("Ok", (dialog, which) -> {
                    finish();
                });
                networkBuilder.show();
                break;
            case "UNKNOWN_ERROR":
            default:
                AlertDialog.Builder unknownBuilder = new AlertDialog.Builder(this);
                unknownBuilder.setMessage("Unknown error. Try again!");
                unknownBuilder.setPositiveButton("Ok", (dialog, which) -> {
                    finish();
                });
                unknownBuilder.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends an updateSeries request carrying the current seriesId and episodeId. The response is
     * not read, and any exception is only printed.
     */
    protected class UpdateSeriesTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SharedPreferences preferences = getSharedPreferences("elmevik", Context.MODE_PRIVATE);
                // An empty string is sent as UID when the "idfa" preference is absent.
                String uid = preferences.getString("idfa", "");

                String token = Utils.createToken();
                JSONObject postJson = new JSONObject()
                        .put("token", token)
                        .put("UID", uid);
                String finishedJson = postJson.toString();

                // The checksum is taken over the exact JSON text that is sent as the body, so the
                // hashed string and the body must stay identical.
                String checksum = Utils.crc32Checksum(finishedJson);

                // keep only the last word of the episode id
                String[] ep = episodeId.split(" ");
                // For example "Episode 12" becomes "12", and an id with no spaces is kept as it
                // is. A null episodeId throws here, the catch below handles it, and no request is
                // sent.
                episodeId = ep[ep.length - 1];

                String url = "https://streaming.example/app/web_series_4_9.php?me=updateSeries&ps=4.0.10&v=4.0.10&checksum=" + checksum + "&t=0&sid=" + seriesId + "&eid=" + episodeId;

                ApiClient.sendRequest(url, 2, finishedJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {


        }
    }

    /**
     * Sends the player's failure text to the gvLog endpoint; as with the other task, the result is
     * ignored.
     */
    protected class LogViewTask extends AsyncTask<Void, Void, Void> {

        String vlog;

        public LogViewTask(String vlog) {
            this.vlog = vlog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SharedPreferences preferences = getSharedPreferences("elmevik", Context.MODE_PRIVATE);
                String uid = preferences.getString("idfa", "");

                String token = Utils.createToken();
                JSONObject postJson = new JSONObject()
                        .put("token", token)
                        .put("UID", uid);
                String finishedJson = postJson.toString();

                String checksum = Utils.crc32Checksum(finishedJson);

                // no episode id is set on the "latest" path
                String str = episodeId == null ? "" : episodeId;
                // A null id becomes "", and "".split(" ") gives [""], so episodeId ends up as ""
                // instead of throwing.
                String[] ep = str.split(" ");
                episodeId = ep[ep.length - 1];

                // Uri.encode percent-encodes vlog, including the "|||" separators. On the "latest"
                // path seriesId is null, and string concatenation writes it as the text "null".
                String url = "https://streaming.example/app/web_series_test_4_9.php?me=gvLog&ps=4.0.10&v=4.0.10&checksum=" + checksum + "&SERIESID=" + seriesId + "&VLOG=" + Uri.encode(vlog);

                ApiClient.sendRequest(url, 2, finishedJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {


        }
    }
}

/*
 * Starts the app: counts launches, sets up ads, reads a series ID from an intent extra or a link,
 * then loads the start data. FetchTask runs once a connection is seen. It hashes and stores the
 * advertising ID if none is stored, may add an encoded device report, and posts a checksummed
 * request. It then waits until the splash has lasted at least three seconds. On success it opens
 * MainActivity with the response arrays. Two failure codes show an update dialog, and any error
 * shows a retry snackbar. Connectivity changes and snackbar taps start the fetch again.
 */
package com.elmevik;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.elmevik.adapters.NotificationHelper;
import com.elmevik.adapters.Utils;
import com.elmevik.service.ApiClient;
import com.elmevik.service.ConnectivityReceiver;
import com.elmevik.service.MyApplication;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends androidx.appcompat.app.AppCompatActivity implements ConnectivityReceiver.ConnectivityListener {
    BroadcastReceiver receiver;
    /**
     * Static, so the time of the last back press outlives this activity instance within the
     * process.
     */
    private static long lastBackPressTime;
    ProgressBar progressBar;
    RelativeLayout mainLayout;
    JSONArray top5, flt, ss, fad;
    JSONObject seriesObject;
    String seriesId = "";
    Snackbar snackbar;

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. Example: a press at 10000 ms only shows the toast; a
        // press at 11500 ms passes 12000 > 11500, closes the task.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            finishAndRemoveTask();
        } else {
            Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
        }
        lastBackPressTime = System.currentTimeMillis();
    }


    /**
     * Runs the device report and start-data request off the main thread and acts on the result in
     * onPostExecute. Its fields carry values between those two steps.
     */
    protected class FetchTask extends AsyncTask<Void, Void, Void> {
        private int splashDelay = 3000;
        /**
         * storedVersion starts as "" so the report branch is taken unless the stored flag matches.
         * mnc starts as "" and mcc as null when no operator is known.
         */
        String status, advertisingId, deviceModel, deviceManufacturer, storedVersion = "", mcc, mnc = "", idfa;
        JSONObject requestBody, response;
        SharedPreferences prefs;
        SharedPreferences.Editor prefsEditor;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            requestBody = new JSONObject();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                prefs = getSharedPreferences("elmevik", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
                idfa = prefs.getString("idfa", "");
                // Only the SHA-256 hex hash is stored and used as UID; the raw ID lives in
                // advertisingId for this run's report only. AdvertisingIdClient blocks, so this
                // must stay off the main thread.
                if (idfa.equals("")) {
                    AdvertisingIdClient.Info  idInfo = AdvertisingIdClient.getAdvertisingIdInfo(Splash.this);
                    advertisingId = idInfo.getId();
                    idfa = Utils.sha256Hex(idInfo.getId());
                    prefsEditor.putString("idfa", idfa);
                    prefsEditor.apply();
                }
                storedVersion = prefs.getString("dflag", "");
                // The device report is built on each launch until onPostExecute saves "4.0.7"
                // under "dflag".
                if(!storedVersion.equals("4.0.7")) {
                    deviceModel = Build.MODEL;
                    deviceManufacturer = Build.MANUFACTURER;
                    try {
                        TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        String networkOperator = (tel != null) ? tel.getNetworkOperator(): null;
                        if (!TextUtils.isEmpty(networkOperator)) {
                            // The operator string is the MCC's three digits followed by the MNC,
                            // e.g. "310260" gives mcc "310" and mnc "260".
                            mcc = networkOperator.substring(0, 3);
                            mnc = networkOperator.substring(3);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    long waitTime = 0;
                    // Polls every 500 ms, for at most 3000 ms or six checks, while neither a push
                    // ID nor an advertising ID is available. The advertising ID is null when only
                    // its stored hash was read above.
                    while (prefs.getString("regId", "").equals("") && TextUtils.isEmpty(advertisingId)) {
                        Thread.sleep(500);
                        // The wait ends at the sixth 500 ms sleep, when waitTime reaches 3000.
                        waitTime += 500;
                        if (waitTime >= 3000) {
                            // gave up waiting: leave the flag unsaved so the report is sent again next time
                            storedVersion = "4.0.7";
                            break;
                        }
                    }
                    // org.json drops a key whose value is null, so IDFA and MCC are left out of
                    // the report when they were never set.
                    JSONObject json = new JSONObject()
                            .put("IDFA", advertisingId)
                            .put("DEVICENAME", deviceModel)
                            .put("DEVICEMANU", deviceManufacturer)
                            .put("MCC", mcc)
                            .put("MNC", mnc)
                            .put("PUSHID", prefs.getString("regId", ""));
                    String reportJson = json.toString();
                    byte[] reportBytes = reportJson.getBytes(StandardCharsets.UTF_8);
                    // Base64.DEFAULT inserts line breaks into the encoded report.
                    String base64 = Base64.encodeToString(reportBytes, Base64.DEFAULT);
                    requestBody.put("REPORT", base64);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Only the request time counts against the splash delay; time spent on the report and
            // its polling comes before this point.
            long startTime = System.currentTimeMillis(); // Start time
            try {
                String tokenStr = Utils.createToken();
                requestBody.put("token",tokenStr).put("UID",idfa);
                String urlString = "https://backend.example/app/web_series_4_9.php?me=getSeries&ps=4.0.10&v=4.0.10&checksum="+ Utils.crc32Checksum(requestBody.toString());
                String jsonStr = ApiClient.request(urlString,2,requestBody.toString());
                response = Utils.verifyChecksum(jsonStr);
                status = response.getString("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
            long elapsedTime = System.currentTimeMillis() - startTime;
            // Example: a 1200 ms request leaves a 1800 ms sleep; a 3500 ms request gives a
            // negative value and no sleep.
            long remainingTime = splashDelay - elapsedTime;
            if (remainingTime > 0) {
                try {
                    Thread.sleep(remainingTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try{
                // If the request failed, status is still null and this throws, so the catch shows
                // the retry snackbar.
                if (status.equals("success")) {
                    // The flag is saved only after a successful request.
                    if(!storedVersion.equals("4.0.7")) {
                        prefsEditor.putString("dflag", "4.0.7");
                        prefsEditor.apply();
                    }
                    seriesObject = response.getJSONObject("series");
                    top5 = response.getJSONArray("top5");
                    flt = response.getJSONArray("FLT");
                    ss = response.getJSONArray("SS");
                    fad = response.getJSONArray("FAD");
                    // MainActivity opens only if top5 has more than one entry or the series object
                    // more than one key; otherwise the activity stays as it is.
                    if(top5.length() > 1 || seriesObject.length() > 1){
                        openMainActivity();
                    }
                } else if (status.equals("fail")) {
                    String error = response.getString("error");
                    // Only these two codes lead to a dialog; any other failure code does nothing.
                    if(error.equals("1010") || error.equals("1011")) {
                        showUpdateDialog(error);
                    }
                }
            }catch (Exception e){
                showNoInternetSnackbar(Splash.this,mainLayout);
                e.printStackTrace();
            }
        }
    }

    private void checkConnectivity() {
        if (!ConnectivityReceiver.isConnected()) {
            progressBar.setVisibility(View.GONE);
            showNoInternetSnackbar(this, mainLayout);
        } else {
            // A shown or queued retry snackbar is dismissed before the fetch starts again; both
            // branches run FetchTask.
            if (snackbar != null && snackbar.isShownOrQueued()) {
                snackbar.dismiss();
                new FetchTask().execute();
            } else {
                new FetchTask().execute();
            }
        }
    }

    /**
     * Called when the retry snackbar is tapped, so each tap checks the connection again.
     */
    private void retryConnection(Snackbar snackbar, View view) {
        snackbar.dismiss();
        checkConnectivity();
    }

    private void showUpdateDialog(final String error) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Splash.this);
        builder.setMessage("New Version available.\n\n" + "We want to make sure you have the best experience with our app, You will need to update the latest version.\n\n" + "Update the app.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                String packageName = "";
                // "1010" points the store at this app's own package and "1011" at the fixed
                // "com.elmevik.app" package.
                if (error.equals("1010")) {
                    packageName = getPackageName();
                } else if (error.equals("1011")) {
                    packageName = "com.elmevik.app";
                }
                try {
                    // The store app's market URI is tried first; if no activity handles it, the
                    // store web page opens instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                // The splash closes whichever page opened, so the app does not go on past the
                // dialog.
                finish();
            }
        });
        builder.show();
    }

    public void openMainActivity() {
        Intent i = new Intent(Splash.this, MainActivity.class);
        i.putExtra("top5",top5.toString());
        i.putExtra("seriesList",seriesObject.toString());
        i.putExtra("SERIES_ID",seriesId);
        i.putExtra("FLT",flt.toString());
        i.putExtra("FAD",fad.toString());
        i.putExtra("SS",ss.toString());
        // Clearing the task leaves MainActivity as the only screen, so back does not return to the
        // splash.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Builds an indefinite snackbar that stays until dismissed and is kept in the field, so
     * checkConnectivity and onConnectivityChanged can dismiss it.
     */
    protected void showNoInternetSnackbar(final Context context, final RelativeLayout layout) {
        Snackbar snackbar = Snackbar.make(layout, "", Snackbar.LENGTH_INDEFINITE);
        this.snackbar = snackbar;
        // The standard snackbar background and text are made transparent and hidden, and the
        // custom error view is put in at index 0 to show instead.
        snackbar.getView().setBackgroundColor(Color.parseColor("#00000000"));
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView tv = snackbarLayout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        View snackbarView = LayoutInflater.from(context).inflate(R.layout.custom_snackbar_err, null);
        snackbarLayout.addView(snackbarView, 0);
        snackbarLayout.setOnClickListener(view -> retryConnection(snackbar,view));
        snackbar.show();

    }

    @Override
    public void onConnectivityChanged(final boolean isConnected) {
        if (isConnected) {
            new FetchTask().execute();
            try{
                // If no snackbar was ever shown the field is null, and the resulting exception is
                // caught and only logged.
                if(snackbar.isShown()){
                    snackbar.dismiss();
                }
            }catch (Exception s){
                s.printStackTrace();
            }
        } else {
            showNoInternetSnackbar(this, mainLayout);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SharedPreferences openings = getSharedPreferences("elmevik", Context.MODE_PRIVATE);
        // The launch count goes up by one on each creation, starting from 0.
        openings.edit().putInt("rateus_count", openings.getInt("rateus_count", 0) + 1).apply();
        AudienceNetworkAds.initialize(this);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        this.progressBar = findViewById(R.id.splash_progress);
        this.progressBar.setVisibility(View.VISIBLE);
        this.mainLayout = findViewById(R.id.splash_main_layout);
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if ("registrationComplete".equals(intent.getAction())) {
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                } else if ("pushNotification".equals(intent.getAction())) {
                    // Nothing is done for a push message.
                }
            }
        };
        // The extra is read first, and a link's data below takes its place when present.
        if(getIntent().getExtras() != null){
            try {
                seriesId = getIntent().getExtras().getString("series");
            }catch (Exception e){

            }
        }

        try {
            if(Splash.this.getIntent().getData() != null) {
                seriesId = getIntent().getData().toString().split("s=")[1];
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        checkConnectivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registrations made in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connectivity changes go to onConnectivityChanged only while this activity is in the
        // foreground.
        MyApplication.getInstance().setConnectivityListener(this);
        // Both actions go to one receiver, and onReceive tells them apart by action. Registration
        // happens on every resume and is undone on pause.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("pushNotification"));
        // Notifications already posted are cleared each time the splash comes to the foreground.
        NotificationHelper.cancelNotifications(this.getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

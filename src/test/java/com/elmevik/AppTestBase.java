package com.elmevik;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.elmevik.adapters.Utils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Runs the app's activities under Robolectric against the backend stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static BackendServer backend;
    /** The intent Splash sent to open the home screen, kept for the tests that start there. */
    private static Intent homeIntent;
    /** The requests the latest cannedServer got. */
    static final List<String> served = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void pointAppAtBackend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0, "4.0.0");
        }
        System.setProperty("elmevik.backend", "http://127.0.0.1:" + backend.port());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("elmevik", Context.MODE_PRIVATE);
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds (10 s at most). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** The next activity the app started, waiting for it. */
    static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps the view: the screen (or action) it opened and the given extras, joined by "|". */
    static String tap(View view, String... extras) throws InterruptedException {
        assertTrue(view.performClick());
        Intent next = nextStarted();
        String out = next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName();
        for (String key : extras) out += "|" + (key.equals("data") ? next.getDataString() : next.getStringExtra(key));
        return out;
    }

    /** From now on, background tasks wait in the returned list until the test runs them. */
    static List<Runnable> holdBackgroundTasks() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().get();
    }

    /** The home screen as the app opens it: Splash's own intent to MainActivity. */
    static MainActivity startHome() throws InterruptedException {
        if (homeIntent == null) {
            start(Splash.class, new Intent(Intent.ACTION_MAIN));
            homeIntent = nextStarted();
        }
        return start(MainActivity.class, new Intent(homeIntent));
    }

    /**
     * Points the app at a server that answers every request with this HTTP status and reply, signed
     * as the backend signs its replies; for the replies the backend stand-in never gives. Each
     * request it gets is noted in {@link #served} as "METHOD query body".
     */
    static HttpServer cannedServer(int status, JSONObject reply) throws Exception {
        reply.put("checksum", Utils.crc32Checksum(reply.toString()));
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        served.clear();
        server.createContext("/", exchange -> {
            served.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("elmevik.backend", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }
}

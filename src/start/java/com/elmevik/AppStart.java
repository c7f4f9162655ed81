/*
 * Drives the app screen by screen. Each pass builds the activity named by the current intent,
 * waits for the next activity it starts, then prints the screen. The loop ends when a wait passes
 * without a new activity. Network calls reach the local server because ApiClient rewrites every
 * URL to the address set in elmevik.backend. Splash is handled apart: the push service is created
 * right after it, and it gets a longer wait before its topic subscriptions are printed.
 */
package com.elmevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevik.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The app's start on this machine, with Robolectric as its Android host: starts the backend
 * stand-in, points ApiClient at it, opens Splash from the launcher (or from the link given as
 * -Dlink=...), creates the app's push service as the system does, follows each activity the app starts, and writes what each screen shows, with a
 * PNG of it in target/start/. Run by the README's start command; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server pick a free port, which port() reports back.
        BackendServer backend = BackendServer.start(0, "4.0.0");
        System.setProperty("elmevik.backend", "http://127.0.0.1:" + backend.port());
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Setting the class gives the intent a component, which the loop reads to find the
        // screen's class.
        intent.setClass(RuntimeEnvironment.getApplication(), Splash.class);
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            if (screen == Splash.class) {
                // the push service starts with the app and hands it its token
                Robolectric.buildService(MyFirebaseMessagingService.class).create();
            }
            // Splash gets 8 seconds and other screens 3. A screen that starts nothing within its
            // time ends the run.
            intent = waitForNextActivity(screen == Splash.class ? 8000 : 3000);
            if (screen == Splash.class) {
                System.out.println("Subscribed topics: " + FirebaseMessaging.getInstance().getSubscriptions());
            }
            // Shown after the wait, so what the screen loaded in the meantime is printed and
            // drawn.
            show(activity);
        }
        backend.stop();
    }

    private static Intent waitForNextActivity(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            // Idling the main looper runs posted work, such as results handed back by background
            // tasks, between 100 ms sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("=== " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may belong to an earlier screen, so it is printed only while it is
        // still showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        // A view that has not been laid out has zero size, and Bitmap.createBitmap rejects zero
        // dimensions, so no picture is made then.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Named by the activity's simple name, so a screen opened twice overwrites its earlier
            // picture.
            File png = new File("target/start/" + name + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (picture: " + png + ")");
        }
    }

    private static void printTexts(View view, String indent) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons extend TextView, so their labels print too. The indent stays the same at every
        // depth.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

/*
 * Runs the app from its launcher intent, either as a JUnit test or through main(). idleUntil and
 * runStartedServices are also used by FeedScreensTest. start() brings up FeedServer, launches the
 * activity, runs the services it requested, and waits for tiles and then a further ten seconds. It
 * then prints the visible texts and draws the whole window into target/start.png, stopping the
 * server in the finally block even if a step fails.
 */
package com.mivorio.dev676892.app969445;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app as a user does, under Robolectric: the stand-in feed server, then the launcher
 * activity. Robolectric only records the services that the app starts, so this runs each of them
 * with its intent, as Android would. Prints the texts shown and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        // The exit status is 0 only when every test in Start passed.
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Each of the 200 rounds advances the looper clock by 50 ms and then sleeps 50 ms of real
        // time. The sleep gives background work such as network reads time to progress, so the
        // wait is about ten seconds of wall time.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(50);
        }
        // Returns false on timeout instead of failing; FeedScreensTest asserts the result, while
        // Start ignores it.
        return false;
    }

    /** Runs each started service that Robolectric recorded, as Android would, until it stops. */
    static void runStartedServices() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each started service gets the next start id: 1, 2, and so on.
        int startId = 0;
        // getNextStartedService removes the intent it returns, so the loop also picks up services
        // requested while earlier ones ran, and ends once none are left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            final ServiceController<RssService> service = Robolectric.buildService(RssService.class, intent).create().startCommand(0, ++startId);
            // Waits until the service calls stopSelf; if it never does, the wait gives up after
            // about ten seconds and the service is destroyed anyway.
            idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
        }
    }

    private static void printTexts(View view) {
        // Only shown, non-empty texts are printed, so hidden views and empty labels stay out of
        // the output.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    @Test
    public void start() throws Exception {
        HttpServer server = FeedServer.start(FeedServer.PORT, new File("stubs/feeds"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class named by the launch intent must be an Activity, or asSubclass throws.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            runStartedServices();
            final ViewGroup list = (ViewGroup) activity.findViewById(R.id.recycler_view);
            idleUntil(() -> list.getChildCount() > 0);
            // The condition is never true, so this always idles the full ten seconds to let late
            // work such as image loads finish before the screenshot.
            idleUntil(() -> false);
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // setup() has measured and laid out the decor view, so its width and height are the
            // window size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // FileOutputStream does not create directories, so target must already exist.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            server.stop(0);
        }
    }
}

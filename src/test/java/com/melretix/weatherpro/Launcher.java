/*
 * Runs under Robolectric with native graphics, so views draw real pixels into bitmaps. start
 * copies the stored file into the app's preferences before MainActivity exists, then walks the
 * activity through its lifecycle. It follows a started search screen if there is one and writes
 * the preferences back at the end. Robolectric's main looper is paused, so nothing the app posts
 * runs until waitFor idles it. open, isLoading and waitFor are package-visible because WeatherTest
 * drives its screens with them.
 */
package com.melretix.weatherpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import com.melretix.app.Application;
import com.melretix.util.SharePreferenceUtil;

import yahoo.WeatherServer;

/**
 * The start, not a test: plays the host's part. It starts the replacement server, launches the app's
 * launcher activity and, with no stored city, types -Dcity into the search screen and taps the first
 * suggestion; then it shows the city's weather. The app's data is kept in target/ between runs, so a
 * second run shows the cached weather first, then the fetched one. Each screen's visible text is
 * printed and a picture of it written to target/<screen>.png.
 * Run: mvn -q test -Dtest=Launcher -Dcity=Par
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * The path is relative to the working directory, so running from the module root puts the file
     * beside the pictures in target/.
     */
    private static final Path APP_DATA = Paths.get("target/app-data.properties");

    @Test
    public void start() throws Exception {
        // Started before any activity exists, so every request from create() onwards has a server
        // to reach.
        WeatherServer.start();
        // Non-null because Robolectric creates the Application before the test method runs.
        SharePreferenceUtil data = Application.getInstance().getSharePreferenceUtil();
        // Must run before create(), so MainActivity sees the saved woeid and cached reply when it
        // is created.
        restore(data);
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).create();
        // Printing between create() and start() captures what the cached reply alone puts on
        // screen, before the later lifecycle steps refresh it.
        if (!data.getWoeid().isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== cached weather, before the fetch (MainActivity)");
            print(start.get().getWindow().getDecorView());
        }
        Activity main = start.start().resume().visible().get();
        // Waits until the title progress bar is no longer visible, or about five seconds pass.
        waitFor(() -> !isLoading(start.get()));
        Intent next = shadowOf(main).getNextStartedActivity();
        // Only a started search screen is followed; with any other result the weather screen
        // already shown is used.
        if (next != null && next.getComponent().getClassName().equals(SelectCtiyActivity.class.getName())) {
            // Setting the search text below, from -Dcity or "Par", is what starts the lookup.
            Activity search = Robolectric.buildActivity(SelectCtiyActivity.class, next).setup().get();
            ((TextView) search.findViewById(R.id.search_city_tv)).setText(System.getProperty("city", "Par"));
            ListView list = search.findViewById(R.id.sug_list);
            // Stops at whichever comes first: rows appear, or the empty-city view is shown.
            waitFor(() -> list.getChildCount() > 0 || search.findViewById(R.id.empty_city).isShown());
            show(search, "search");
            // With no match, the search screen is pictured and start returns before save, so the
            // stored file keeps its earlier content.
            if (list.getChildCount() == 0) {
                return;
            }
            // Clicking the first row makes the search screen start MainActivity, and open rebuilds
            // MainActivity from that intent.
            list.getChildAt(0).performClick();
            main = open(shadowOf(search).getNextStartedActivity());
        }
        show(main, "weather");
        // Saved last, so the next run's restore sees the city and reply fetched by this run.
        save(data);
    }

    /** The host keeps the app's data between runs: target/app-data.properties holds it. */
    private static void restore(SharePreferenceUtil data) throws IOException {
        // With no file, the preferences keep what the app already holds, which on a first run
        // means the defaults.
        if (Files.exists(APP_DATA)) {
            Properties p = new Properties();
            try (Reader in = Files.newBufferedReader(APP_DATA)) {
                p.load(in);
            }
            // Files written by save always hold all five keys. A missing unit or time would make
            // parseInt or parseLong throw.
            data.setCity(p.getProperty("city"));
            data.setWoeid(p.getProperty("woeid"));
            data.setTempUnit(Integer.parseInt(p.getProperty("unit")));
            data.setWeather(p.getProperty("weather"));
            data.setUpdateTime(Long.parseLong(p.getProperty("time")));
        }
    }

    private static void save(SharePreferenceUtil data) throws IOException {
        Properties p = new Properties();
        p.setProperty("city", data.getCity());
        p.setProperty("woeid", data.getWoeid());
        p.setProperty("unit", String.valueOf(data.getTempUnit()));
        p.setProperty("weather", data.getWeather());
        p.setProperty("time", String.valueOf(data.getUpdateTime()));
        try (Writer out = Files.newBufferedWriter(APP_DATA)) {
            p.store(out, "the app's stored data, kept by the launcher between runs");
        }
    }

    /**
     * setup() runs create through visible, so the activity begins loading before waitFor starts
     * idling.
     */
    static Activity open(Intent intent) throws InterruptedException {
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> !isLoading(main));
        return main;
    }

    static boolean isLoading(Activity main) {
        // Loading means exactly that the title progress bar is VISIBLE; INVISIBLE and GONE both
        // count as finished.
        return main.findViewById(R.id.title_update_progress).getVisibility() == View.VISIBLE;
    }

    /** Lets the main thread run, for at most five seconds, until the condition holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each of the 250 rounds idles 20 ms of looper time and sleeps 20 ms of real time, about
        // five seconds at most. The sleeps give the app's background threads real time to finish.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after idling, so results the app has posted back are already applied.
            if (done.getAsBoolean()) {
                break;
            }
            Thread.sleep(20);
        }
        // Runs after a success and after a timeout alike, letting follow-up work settle. A timeout
        // never fails here; the caller's next assertion sees whatever state was reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        print(root);
        // The root must already be laid out, because createBitmap throws for a width or height of
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Overwrites target/<name>.png on each run; the target directory must already exist, or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, so nothing under an INVISIBLE or GONE view is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with no text, including empty buttons, print nothing.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

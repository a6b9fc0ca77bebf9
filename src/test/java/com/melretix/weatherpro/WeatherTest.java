/*
 * Each test seeds preferences or types into a screen, lets the app fetch from the local
 * WeatherServer, and then reads what the views show. setUp takes the shared preferences so tests
 * can write and check stored values directly. Waits go through Launcher.waitFor, so a condition
 * that never holds falls through after about five seconds and the next assertion reports it.
 * offline() sets the shadow ConnectivityManager's active network to null, which
 * NetUtil.getNetworkState reads as 0.
 */
package com.melretix.weatherpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.melretix.app.Application;
import com.melretix.bean.City;
import com.melretix.util.SharePreferenceUtil;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import yahoo.WeatherServer;

/** The jobs that fetch, each through the app's own screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private Application app;
    /**
     * The same SharePreferenceUtil the app uses, so a value set here is what the activities read.
     */
    private SharePreferenceUtil prefs;

    @Before
    public void setUp() throws Exception {
        WeatherServer.start();
        // Cleared so handlers registered by activities from earlier tests don't receive this
        // test's connectivity broadcasts.
        Application.mListeners.clear();
        app = Application.getInstance();
        prefs = app.getSharePreferenceUtil();
    }

    @Test
    public void searchListsSuggestionsOrSaysNoMatchOrOffline() throws Exception {
        SelectCtiyActivity search = Robolectric.buildActivity(SelectCtiyActivity.class).setup().get();
        // A single "p" must give three suggestion rows, with Paris first in the row's
        // "city,region,country" form.
        ListView list = type(search, "p", () -> rows(search) == 3);
        assertEquals(3, list.getCount());
        assertEquals("Paris,Ile-de-France,France", text(list.getChildAt(0), R.id.sug_item));

        // "Zzz" matches no city, so the empty-city view must appear.
        type(search, "Zzz", () -> search.findViewById(R.id.empty_city).isShown());
        assertTrue(search.findViewById(R.id.empty_city).isShown());

        // Once offline the wait condition is true at once, so waitFor runs one 20 ms step plus its
        // 100 ms tail before the error tip is checked.
        offline();
        type(search, "L", () -> true);
        assertTrue(search.findViewById(R.id.net_err_tip).isShown());
    }

    @Test
    public void aTextSeenBeforeIsListedAgainFromTheCache() throws Exception {
        SelectCtiyActivity search = Robolectric.buildActivity(SelectCtiyActivity.class).setup().get();
        // "P" gives three rows and "Pa" narrows them to one.
        ListView list = type(search, "P", () -> rows(search) == 3);
        type(search, "Pa", () -> list.getCount() == 1);
        // Clearing the text hides the list entirely (GONE), not just empties it.
        type(search, "", () -> true);
        assertEquals(View.GONE, list.getVisibility());

        // Typing "P" again must bring the list back with three rows.
        type(search, "P", () -> list.isShown() && list.getCount() == 3);
        assertTrue(list.isShown());
        assertEquals(3, list.getCount());

        // A reply that comes in while the old rows are shown changes nothing under them until shown.
        ((TextView) search.findViewById(R.id.search_city_tv)).setText("Pr");
        // Polls in real time without idling the main looper. The "Pr" reply can land in cacheMap,
        // but the main thread can't apply it, so the list still shows P's rows when row 1 is
        // clicked. There is no timeout.
        while (!search.cacheMap.containsKey("Pr")) {
            Thread.sleep(10);
        }
        // Row 1 of the "P" list must store Portland, so the row under the click is still P's.
        list.getChildAt(1).performClick();
        assertEquals("Portland", prefs.getCity());
    }

    @Test
    public void pickingACityStoresItAndShowsItsWeather() throws Exception {
        SelectCtiyActivity search = Robolectric.buildActivity(SelectCtiyActivity.class).setup().get();
        // "tok" must narrow the list to one row. Clicking it stores woeid 1118370 and the name
        // Tokyo before MainActivity opens.
        type(search, "tok", () -> rows(search) == 1).getChildAt(0).performClick();
        assertEquals("1118370", prefs.getWoeid());
        assertEquals("Tokyo", prefs.getCity());

        // Replays the intent the search screen started as a real MainActivity and waits until it
        // has loaded.
        Activity main = Launcher.open(shadowOf(search).getNextStartedActivity());
        assertEquals("Tokyo", text(main, R.id.title_city_name));
        assertEquals("Tokyo", text(main, R.id.city));
        assertEquals("11°", text(main, R.id.temperature));
        assertEquals("Sunny", text(main, R.id.climate));
        assertEquals("9 mph", text(main, R.id.wind));
        assertEquals("45%", text(main, R.id.humidity));
        assertEquals("9.9mi", text(main, R.id.visibility));
        assertEquals("1024", text(main, R.id.pressure));
        // Only the hh:mm shape is checked, not the value.
        assertTrue(text(main, R.id.time).matches("\\d\\d:\\d\\d"));
        // The drawable is identified by the resource it was created from, not by comparing pixels.
        assertEquals(R.drawable.climate_32, shadowOf(((ImageView) main.findViewById(R.id.weather_img)).getDrawable()).getCreatedFromResId());
        ListView forcast = main.findViewById(R.id.forcast_list);
        // Five rows, the first labelled Today and showing the low°~high° range.
        assertEquals(5, forcast.getCount());
        assertEquals("Today", text(forcast.getChildAt(0), R.id.forcast_day));
        assertEquals("5°~12°", text(forcast.getChildAt(0), R.id.forcast_temp));
        // getBroadcastIntents records every broadcast the app sent, so one carrying MainActivity's
        // widget-update action must be among them.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> MainActivity.UPDATE_WIDGET_WEATHER_ACTION.equals(i.getAction())));
    }

    @Test
    public void theNextStartShowsTheCachedReplyAndOfflineSaysSo() throws Exception {
        // A successful fetch must leave the raw reply in preferences.
        open("44418", "London");
        assertTrue(prefs.getWeather().contains("London"));

        // A new MainActivity started offline can only get London and Foggy from the stored reply,
        // and it must also toast net_err.
        offline();
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("London", text(again, R.id.city));
        assertEquals("Foggy", text(again, R.id.climate));
        assertEquals(app.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshRefetchesOrAsksForACityOrSaysOffline() throws Exception {
        // Robolectric gives each test fresh preferences, so no city is stored and refresh must
        // toast the select-city hint.
        Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        start.findViewById(R.id.title_update_btn).performClick();
        assertEquals(app.getString(R.string.select_city_hint), ShadowToast.getTextOfLatestToast());

        Activity main = open("4118", "Toronto");
        main.findViewById(R.id.title_update_btn).performClick();
        // Checked before any idling, so the progress bar must appear synchronously on click.
        assertTrue(Launcher.isLoading(main));
        Launcher.waitFor(() -> !Launcher.isLoading(main));
        // The new reply sets the temperature to -4°.
        assertEquals("-4°", text(main, R.id.temperature));

        offline();
        main.findViewById(R.id.title_update_btn).performClick();
        assertEquals(app.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theUnitButtonSwitchesToFahrenheit() throws Exception {
        Activity main = open("615702", "Paris");
        // Clicking the unit button must store 0 and refetch. The wait ends as soon as the
        // Fahrenheit reading 46° is drawn.
        main.findViewById(R.id.temp_unit).performClick();
        Launcher.waitFor(() -> "46°".equals(text(main, R.id.temperature)));
        assertEquals(0, prefs.getTempUnit());
        assertEquals("46°", text(main, R.id.temperature));
        // The unit button's background must change to the Fahrenheit drawable.
        assertEquals(R.drawable.unit_f, shadowOf(main.findViewById(R.id.temp_unit).getBackground()).getCreatedFromResId());
    }

    @Test
    public void cityManagerAndAFailedLocationOpenTheSearchScreenAndAFixStopsTheClient() throws Exception {
        Activity main = open("615702", "Paris");
        // The city manager must start the search screen for a result with request code 0.
        main.findViewById(R.id.title_city_manager).performClick();
        Intent search = assertSearchRequested(main);
        // The search screen's part is played by hand: the woeid is stored directly, and the result
        // carries a City whose name is set by reflection, as City has no setter.
        prefs.setWoeid("1118370");
        City tokyo = new City();
        ReflectionHelpers.setField(tokyo, "city", "Tokyo");
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("city", tokyo));
        // Receiving the result must make MainActivity show Tokyo and refetch with the stored
        // woeid.
        Launcher.waitFor(() -> "Tokyo".equals(text(main, R.id.city)) && !Launcher.isLoading(main));
        assertEquals("11°", text(main, R.id.temperature));

        // With the property unset, the location client's fix carries no city, so a dialog must
        // show. Its ok button must start the search screen for a result.
        main.findViewById(R.id.title_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        assertSearchRequested(main);

        // With a city in the fix, MainActivity must stop the location client. The finally block
        // clears the property so later tests again get no city.
        System.setProperty("baidu.location.city", "Paris");
        try {
            main.findViewById(R.id.title_location).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(((LocationClient) ReflectionHelpers.getField(main, "mLocationClient")).isStarted());
        } finally {
            System.clearProperty("baidu.location.city");
        }
    }

    @Test
    public void aNetworkChangeToOfflineAndAStaleResumeAreHandled() throws Exception {
        // Preferences are seeded after buildActivity but before setup, so create() already sees
        // Prague.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        prefs.setWoeid("796597");
        prefs.setCity("Prague");
        controller.setup();
        Launcher.waitFor(() -> !Launcher.isLoading(controller.get()));

        // An update time of 0 makes pause and resume trigger a fetch, which must store a newer
        // time.
        prefs.setUpdateTime(0);
        controller.pause().resume();
        Launcher.waitFor(() -> prefs.getUpdateTime() > 0);
        assertTrue(prefs.getUpdateTime() > 0);

        // The broadcast reaches MainActivity through Application's receiver and mListeners, and it
        // must toast net_err.
        offline();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedFetchWithNothingCachedShowsNA() throws Exception {
        // The property is set so the fetch for Sydney fails with nothing cached. N/A must then
        // fill the temperature and climate, the city comes from preferences, and the default image
        // and the app's failure toast appear.
        System.setProperty("http.proxyPort", "1");
        Activity main = open("1105779", "Sydney");
        assertEquals("N/A", text(main, R.id.temperature));
        assertEquals("Sydney", text(main, R.id.city));
        assertEquals("N/A", text(main, R.id.climate));
        assertEquals(R.drawable.biz_plugin_weather_qing, shadowOf(((ImageView) main.findViewById(R.id.weather_img)).getDrawable()).getCreatedFromResId());
        assertEquals("获取天气信息失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyWithoutVisibilityShowsDashes() throws Exception {
        // The server's reply for woeid 1 carries no visibility, so that field must show "--".
        Activity main = open("1", "Nowhere");
        assertEquals("--", text(main, R.id.visibility));
    }

    /**
     * Seeds woeid and city, then starts MainActivity through Launcher.open, which waits until
     * loading ends.
     */
    private Activity open(String woeid, String city) throws InterruptedException {
        prefs.setWoeid(woeid);
        prefs.setCity(city);
        return Launcher.open(new Intent(app, MainActivity.class));
    }

    /**
     * Setting the text is what starts the lookup; then it waits up to about five seconds for done.
     */
    private static ListView type(Activity search, String text, BooleanSupplier done) throws InterruptedException {
        ((TextView) search.findViewById(R.id.search_city_tv)).setText(text);
        Launcher.waitFor(done);
        return search.findViewById(R.id.sug_list);
    }

    /**
     * Counts child views the list has actually laid out, not adapter items, so it rises only after
     * the list has drawn.
     */
    private static int rows(Activity search) {
        return ((ListView) search.findViewById(R.id.sug_list)).getChildCount();
    }

    /**
     * NetUtil.getNetworkState reads a null active network as 0, so the app treats the device as
     * offline from here on.
     */
    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Consumes the next intent started for a result, so each call needs its own start.
     */
    private Intent assertSearchRequested(Activity main) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        assertEquals(SelectCtiyActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

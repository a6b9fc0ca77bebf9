/*
 * Robolectric checks of the first start and of AdManager. The first starts MainActivity with
 * nothing stored and expects it to start the search screen and nothing else. It builds that screen
 * from the same intent, compares both backgrounds with the weekday's drawable in GMT+8, and checks
 * that only the back key finishes MainActivity. The second check calls showAd twice in a row and
 * records the code each call reports.
 */
package com.melretix.weatherpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startWithNoCityOpensSearchOnTheWeekdayBackgroundAndBackFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectCtiyActivity.class.getName(), next.getComponent().getClassName());
        // Null here proves MainActivity started only that one activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        SelectCtiyActivity search = Robolectric.buildActivity(SelectCtiyActivity.class, next).setup().get();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        int[] byDay = {R.drawable.bg7, R.drawable.bg8, R.drawable.bg11, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg1};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so minus 1 indexes byDay: Sunday
        // expects bg7, Monday bg8 and Saturday bg1.
        int today = byDay[c.get(Calendar.DAY_OF_WEEK) - 1];
        assertEquals(today, shadowOf(main.findViewById(R.id.Weather_info).getBackground()).getCreatedFromResId());
        assertEquals(today, shadowOf(search.findViewById(R.id.search_city_layout).getBackground()).getCreatedFromResId());

        // A key other than back must be left unhandled and must not finish the activity.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void adManagerShowsAtMostOneAdEvery120Seconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Integer> codes = new ArrayList<Integer>();
        AdManager.init(main, "ad-unit");
        AdManager.showAd(main, codes::add);
        AdManager.showAd(main, codes::add);
        // Only the first of two back-to-back calls may show an ad; the second must report that no
        // ad was shown.
        assertEquals(Arrays.asList(AdManager.CODE_AD_CLOSED, AdManager.CODE_AD_NOT_SHOWED), codes);
    }
}

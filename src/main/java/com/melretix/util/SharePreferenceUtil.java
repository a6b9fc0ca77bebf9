/*
 * Wraps one private SharedPreferences file with a typed getter and setter per key. Each setter
 * commits synchronously, blocking until the write is done, and ignores commit's success flag.
 */
package com.melretix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored city, its woeid, the temperature unit (1 = Celsius, 0 = Fahrenheit), the last raw
 * weather reply and the time it was fetched.
 */
public class SharePreferenceUtil {

    private static final String FILE_NAME = "weather_settings";
    private final SharedPreferences sp;

    public SharePreferenceUtil(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key that was never written reads as "", so a fresh install has no city and no woeid.
     */
    public String getCity() {
        return sp.getString("city", "");
    }

    public void setCity(String city) {
        sp.edit().putString("city", city).commit();
    }

    public String getWoeid() {
        return sp.getString("woeid", "");
    }

    public void setWoeid(String woeid) {
        sp.edit().putString("woeid", woeid).commit();
    }

    /**
     * Defaults to 1, so a fresh install asks for Celsius.
     */
    public int getTempUnit() {
        return sp.getInt("temp_unit", 1);
    }

    public void setTempUnit(int unit) {
        sp.edit().putInt("temp_unit", unit).commit();
    }

    public String getWeather() {
        return sp.getString("weather", "");
    }

    public void setWeather(String weather) {
        sp.edit().putString("weather", weather).commit();
    }

    /**
     * 0 until a fetch time is stored, which is earlier than any real fetch time.
     */
    public long getUpdateTime() {
        return sp.getLong("update_time", 0);
    }

    public void setUpdateTime(long time) {
        sp.edit().putLong("update_time", time).commit();
    }
}

/*
 * Static network helpers: one reduces the active connection to a code, the other builds a request
 * URL from MainActivity.WEATHER_URL, a unit switch and a woeid.
 */
package com.melretix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melretix.weatherpro.MainActivity;

public class NetUtil {

    /**
     * 0 with no connection, 1 on Wi-Fi, 2 on any other network.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A missing active network and one that exists but is not connected both give 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * The feed's URL for a woeid in the stored unit: 1 asks for Celsius, 0 for Fahrenheit.
     */
    public static String getWeatherUrl(String woeid, Context context) {
        // The unit is read on every call, so a change applies to the next URL. Any value other
        // than 1 gives Fahrenheit: woeid "615702" with unit 1 gives WEATHER_URL + "u=c&w=615702".
        String unit = new SharePreferenceUtil(context).getTempUnit() == 1 ? "u=c&w=" : "u=f&w=";
        return MainActivity.WEATHER_URL + unit + woeid;
    }
}

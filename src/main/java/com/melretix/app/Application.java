/*
 * The app's process-wide Application. onCreate stores the instance for the static getInstance and
 * opens one SharePreferenceUtil for all callers to share. It also registers a connectivity
 * receiver that passes each broadcast on to every handler in mListeners. getInstance returns null
 * until onCreate has run.
 */
package com.melretix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.melretix.bean.Weatherinfo;
import com.melretix.util.NetUtil;
import com.melretix.util.SharePreferenceUtil;

import java.util.ArrayList;

/**
 * Holds the shared preferences and the current weather, and tells the registered screens when the
 * network changes.
 */
public class Application extends android.app.Application {

    public interface EventHandler {
        void onCityComplite();

        void onNetChange();
    }

    /**
     * Static and public, so other classes add and remove handlers directly. It is walked on the
     * main thread, so a handler that adds or removes itself inside onNetChange makes the for-each
     * throw ConcurrentModificationException.
     */
    public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();
    private static Application mApplication;
    private SharePreferenceUtil mSpUtil;
    private Weatherinfo mCurWeatherinfo;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        mSpUtil = new SharePreferenceUtil(this);
        // Registered with no matching unregister, so it stays active for the life of the process.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (EventHandler handler : mListeners) {
                    handler.onNetChange();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static Application getInstance() {
        return mApplication;
    }

    public SharePreferenceUtil getSharePreferenceUtil() {
        return mSpUtil;
    }

    public void setmCurWeatherinfo(Weatherinfo weatherinfo) {
        mCurWeatherinfo = weatherinfo;
    }

    /**
     * An interstitial can only be loaded while a network is up.
     */
    public boolean canShowAd() {
        // 0 is NetUtil's code for no connection, so Wi-Fi (1) and any other network (2) both
        // return true.
        return NetUtil.getNetworkState(this) != 0;
    }
}

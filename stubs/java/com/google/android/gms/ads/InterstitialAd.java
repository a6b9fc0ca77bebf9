/*
 * Stand-in for Google Mobile Ads' interstitial (an ad service: that SDK is not served as a jar).
 * Loading always succeeds at once; showing opens and closes the ad, which is then spent. Nothing
 * is drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Unlike the SDK, which loads over the network and reports back later, loading here always
        // succeeds and calls onAdLoaded at once.
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onAdOpened();
        listener.onAdClosed();
    }
}

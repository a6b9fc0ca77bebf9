/*
 * Shows one AdMob interstitial through a lazily created shared instance that every static entry
 * point uses. init stores the activity and ad unit id and starts loading. showAd swaps in the
 * current activity and an optional listener, then shows the ad only once it has loaded and
 * intervalTime seconds have passed since the last show. Closing an ad starts loading the next one.
 */
package com.melretix.weatherpro;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * 广告管理类
 */
public class AdManager
{
    public interface AdShowListener
    {
        public void showFinish(int resultCode);
    }

    public static final int CODE_AD_CLOSED = 10000;
    public static final int CODE_AD_NOT_SHOWED = 10001;

    private InterstitialAd interstitial = null;
    private AdShowListener adShowListener = null;
    /**
     * Starting at zero lets the first loaded ad show right away; initAdManager resets it the same
     * way.
     */
    private long showTime = 0;// 广告展现的时间，单位为秒
    private Activity mContext;
    private String intervalTime = "120";// 每次展现广告的时间差，单位为秒
    private String mAdmobid;

    private static AdManager adManager = null;

    private static synchronized AdManager getInstance()
    {
        if (adManager == null)
        {
            adManager = new AdManager();
        }
        return adManager;
    }

    private void initAdManager(Activity context, String admobid)
    {
        mContext = context;
        mAdmobid = admobid;
        showTime = 0;
    }

    private void setContext(Activity context, AdShowListener l)
    {
        mContext = context;
        adShowListener = l;
    }

    private void loadAdmob()
    {
        interstitial = null;
        interstitial = new InterstitialAd(mContext);
        // Set the ad unit ID
        interstitial.setAdUnitId(mAdmobid);
        interstitial.setAdListener(new AdListener()
        {
            public void onAdLoaded()
            {
            }

            public void onAdFailedToLoad(int errorCode)
            {
                // Clearing the reference makes the next showAdmob start a fresh load instead of
                // waiting on this failed one.
                interstitial = null;
            }

            public void onAdOpened()
            {
            }

            public void onAdClosed()
            {
                loadAdmob();
                if (adShowListener != null)
                {
                    adShowListener.showFinish(CODE_AD_CLOSED);
                }
            }

            public void onAdLeftApplication()
            {
            }
        });

        // Create ad request.
        AdRequest.Builder builder = new AdRequest.Builder();
        // Begin loading your interstitial.
        interstitial.loadAd(builder.build());
    }

    private void showAdmob()
    {
        boolean isShow = false;
        if (interstitial != null)
        {
            if (interstitial.isLoaded())
            {
                long curTime = System.currentTimeMillis() / 1000;
                // For example, if an ad was shown at second 1000 and showAd is called at 1100, the
                // 100-second gap is under 120, so nothing shows and the listener gets
                // CODE_AD_NOT_SHOWED.
                if (curTime - showTime >= Integer.parseInt(intervalTime))
                {
                    showTime = curTime;// 重置展现的时间，防止刷新广告的频率过快
                    isShow = true;
                    interstitial.show();
                }
            }
        }
        else
        {
            loadAdmob();
        }
        // Also reached when no ad has loaded yet or a load was just started, so a non-null
        // listener gets a result at once unless the ad actually showed.
        if (!isShow && adShowListener != null)
        {
            adShowListener.showFinish(CODE_AD_NOT_SHOWED);
        }
    }

    /**
     * 展示插屏广告，不回调结果
     */
    public static void showAd(Activity context)
    {
        // Passing null replaces any listener from an earlier call, so that caller is no longer
        // told when its ad closes.
        getInstance().setContext(context, null);
        getInstance().showAdmob();
    }

    /**
     * 展示插屏广告，结果通过监听器回调
     */
    public static void showAd(Activity context, AdShowListener l)
    {
        getInstance().setContext(context, l);
        getInstance().showAdmob();
    }

    /**
     * 初始化并预加载插屏广告
     */
    public static void init(Activity context, String admobid)
    {
        getInstance().initAdManager(context, admobid);
        getInstance().loadAdmob();
    }
}

package com.renbetra.radionuevavida977fm;

import android.content.Context;

/**
 * Stand-in for the interstitial ad service: no ad network is linked, so no ad ever loads and
 * showInterstitialAd runs its callback at once.
 */
public class AppInterstitialAd {
    private static final AppInterstitialAd instance = new AppInterstitialAd();

    public static AppInterstitialAd getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    /**
     * Runs afterAd on the calling thread before returning, so whatever follows it runs at once.
     */
    public void showInterstitialAd(Runnable afterAd) {
        afterAd.run();
    }
}

package com.dortara.freetactix;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

// Stores the loaded AppLovin ad on the game activity, or clears it when loading fails.
class InterstitialAdLoadListener implements AppLovinAdLoadListener {

    final GameActivity activity;

    InterstitialAdLoadListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        activity.interstitialAd = ad;
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // Clearing on failure keeps loadedAd from holding an ad left over from an earlier load.
        activity.interstitialAd = null;
    }
}

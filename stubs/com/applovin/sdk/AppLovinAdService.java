// Stand-in for the AppLovin ad SDK's ad service (com.applovin.sdk.AppLovinAdService): every load
// succeeds at once with a stand-in ad.
package com.applovin.sdk;

public class AppLovinAdService {
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        listener.adReceived(new AppLovinAd());
    }
}

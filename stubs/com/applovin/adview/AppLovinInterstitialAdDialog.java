// Stand-in for the AppLovin ad SDK's interstitial dialog (com.applovin.adview.AppLovinInterstitialAdDialog):
// showing an ad does nothing.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;

public class AppLovinInterstitialAdDialog {
    public void showAndRender(AppLovinAd ad) {
    }
}

// Stand-in for the AppLovin ad SDK's ad sizes (com.applovin.sdk.AppLovinAdSize).
package com.applovin.sdk;

public enum AppLovinAdSize {
    INTERSTITIAL
}

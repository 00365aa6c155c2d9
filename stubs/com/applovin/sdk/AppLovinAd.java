// Stand-in for the AppLovin ad SDK's loaded ad (com.applovin.sdk.AppLovinAd); it holds nothing.
package com.applovin.sdk;

public class AppLovinAd {
}

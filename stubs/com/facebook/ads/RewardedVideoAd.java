/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.RewardedVideoAd, which cannot be had here. The
 * app only holds the type and asks isAdLoaded() (FacebookManager never creates one).
 */
package com.facebook.ads;

public abstract class RewardedVideoAd {

    public abstract boolean isAdLoaded();
}

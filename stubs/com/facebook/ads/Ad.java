/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.Ad, which cannot be had here. Only the member
 * the app calls.
 */
package com.facebook.ads;

public interface Ad {

    String getPlacementId();
}

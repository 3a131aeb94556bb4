/*
 * Callbacks the connection and ad code makes to the home screen: four for tunnel states and two
 * for ad outcomes.
 */
package app.listener;

/**
 * VPN state and ad results reported to the home screen.
 */
public interface ConnectionListener {
    void onIdle();

    void onConnected();

    void disconnect();

    void onPermissionDenied();

    /**
     * An interstitial or a skipped video ad was closed.
     */
    void onAdClosed();

    /**
     * A reward video was watched to the end.
     */
    void onVideoWatched();
}

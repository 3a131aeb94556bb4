/*
 * Stand-in for the VPN engine's Application (com.bige0.shadowsocksr.SpddeyVpnApplication), which cannot be
 * had here. The manifest names it; SplashManager calls SpddeyVpnApplication.instance.initialize().
 */
package com.bige0.shadowsocksr;

import android.app.Application;

public class SpddeyVpnApplication extends Application {

    public static SpddeyVpnApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Readies the engine: brings back the per-app choice the tunnel kept from the last run.
     */
    public void initialize() {
        Tunnel.restore(this);
    }
}

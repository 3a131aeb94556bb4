/*
 * Relays broadcasts whose action is "bai.DataReceiver" to VpnController, reading either traffic
 * counters or a VPN state code from the extras. Traffic wins: when both total keys are present,
 * vpn_state is ignored. Broadcasts with another action or with no extras are dropped.
 */
package bai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.Logger;
import vpn.VpnController;

public class DataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent){
        String action = intent.getAction();
        if("bai.DataReceiver".equals(action)){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                if(bundle.containsKey("tx_total")
                        && bundle.containsKey("rx_total")){
                    long tx_total = bundle.getLong("tx_total");
                    long rx_total = bundle.getLong("rx_total");
                    // rx_speed is not checked, so it arrives as null when the sender leaves it
                    // out.
                    String rx_speed = bundle.getString("rx_speed");
                   VpnController.onTrafficUpdate(tx_total,rx_total,rx_speed);
                }
                else if(bundle.containsKey("vpn_state")){
                    int vpnState = bundle.getInt("vpn_state");
                    Logger.info("vpnState: " + vpnState);
                    VpnController.onVpnStateChanged(vpnState);
                }
            }
        }
    }
}

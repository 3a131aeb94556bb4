/*
 * Probes a fixed set of API hosts in parallel and switches the app's API base URL to the first one
 * that answers. checkAllHosts starts one thread per host. Each non-empty reply goes to the
 * synchronized onSpeedResult, where speedChecked lets only the first success set the base URL and
 * save that probe URL to preferences. attach supplies the activity used for saving, and release
 * drops it along with the shared instance.
 */
package app.vpn;

import android.app.Activity;
import android.content.Context;

import app.Logger;
import app.config.ApiEndpoints;
import app.net.UploadClient;

public class SpeedTestHelper {
    private static SpeedTestHelper instance = null;
    private Activity activity;
    /**
     * Set by the first successful probe and never reset on this object, so a later checkAllHosts
     * on the same instance does not change the base URL. release followed by getInstance gives a
     * fresh flag.
     */
    private boolean speedChecked = false;

    public static SpeedTestHelper getInstance() {
        if (instance == null) {
            instance = new SpeedTestHelper();
        }
        return instance;
    }

    /**
     * 检测服务器域名是否可以访问
     */
    private void checkHost(final String host) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Any non-empty reply from /V1/checkSpeed counts as reachable, and no timing is
                // taken here, so "fastest" means first to answer.
                String destUrl = "https://" + host + "/V1/checkSpeed";
                String result = UploadClient.fetch(destUrl);
                if (!"".equals(result)) {
                    onSpeedResult(false, destUrl);
                } else {
                    Logger.info(destUrl + "---- fail");
                }
            }
        };
        thread.start();
    }

    /**
     * 缓存最快的域名地址
     */
    private void saveLastFastHost(String lastFastHost) {
        // A probe that answers after release() has no activity to save with.
        Activity activity = this.activity;
        if (activity != null) {
            activity.getSharedPreferences("last_fast_host_file", Context.MODE_PRIVATE)
                    .edit().putString("last_fast_host_key", lastFastHost).commit();
        }
    }

    private synchronized void onSpeedResult(boolean hasErr, String destUrl) {
        if (hasErr) {
            Logger.info(destUrl + "---- local host");
            if (destUrl.contains("/V1")) {
                String tempUrl = destUrl.split("/V1")[0];
                ApiEndpoints.getInstance().setBaseUrl(tempUrl);
            }
        } else {
            Logger.info(destUrl + "---- success");
            if (!speedChecked) {
                speedChecked = true;
                if (destUrl.contains("/V1")) {
                    String tempUrl = destUrl.split("/V1")[0];
                    ApiEndpoints.getInstance().setBaseUrl(tempUrl);
                    saveLastFastHost(destUrl);
                }
            }
        }
    }


    public void checkAllHosts(){
        checkHost("us1api.service.example");
        checkHost("us2api.service.example");

        checkHost("hkapi.service.example");

        checkHost("indapi.service.example");

        checkHost("krapi.service.example");
        checkHost("sgapi.service.example");
        checkHost("ausapi.service.example");

        checkHost("jpnapi.service.example");
        checkHost("canapi.service.example");
        checkHost("gerapi.service.example");
        checkHost("irlapi.service.example");

        checkHost("ukapi.service.example");
        checkHost("fraapi.service.example");
        checkHost("seapi.service.example");
        checkHost("meapi.service.example");
    }

    /**
     * Clears the static instance so the next getInstance builds a new one. Probe threads that are
     * still running keep the old object and find its activity null.
     */
    public void release() {
        if (instance != null) {
            if (activity != null) {
                activity = null;
            }
            instance = null;
        }
    }

    /**
     * Returns the static instance rather than this, so after release it returns null until
     * getInstance is called again.
     */
    public SpeedTestHelper attach(Activity act) {
        this.activity = act;
        return instance;
    }
}

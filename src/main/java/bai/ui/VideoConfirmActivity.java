/*
 * Builds the free-time popup for the page type read from the launch intent, and routes its main
 * button by that type. onCreate records the instance, reads page_type, logs an event named after
 * it, then builds the text and sets the listeners; any failure closes the popup. The text takes a
 * time from the server config and divides it by 60 for display. onDestroy clears the static
 * instance only while it still points at this popup.
 */
package bai.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.Logger;
import app.ads.AdManager;
import app.analytics.Analytics;
import app.model.NetConfig;
import app.vpn.ApiManager;

/**
 * Free-time popup, by the "page_type" extra: 2 the free time is used up and a reward video gives
 * more; 3 no video is ready, try later; 4 no video is ready and the default free time was given
 * instead.
 */
public class VideoConfirmActivity extends PopupActivity {
    /**
     * Set while the popup is open, so a purchase elsewhere can close it.
     */
    public static Activity instance;
    /**
     * Defaults to 2, so the reward-video page shows when the extra is missing; onCreate overwrites
     * it before buildLayout reads it.
     */
    private int pageType = 2;

    public void buildLayout() {
        NetConfig config = ApiManager.getInstance().getConfig(this);
        String tip;
        if (pageType == 3) {
            tip = getString(R.string.video_not_available);
        } else if (pageType == 4) {
            // This is integer division: a default time of 1800 shows 30, 90 shows 1, and anything
            // under 60 shows 0. The reward-time branch below divides the same way.
            tip = getString(R.string.video_time_given, config.getDefaultTime() / 60);
        } else {
            tip = getString(R.string.free_time_used_up, config.getRewardTime() / 60);
        }
        // A VIP has no time limit: the store is the other way on.
        buildPopup(tip, getString(pageType == 2 ? R.string.watch_video : R.string.got_it), true);
    }

    public void setListeners() {
        // Page 2 shows the reward video; the reward reaches the home screen through its state
        // listener. Pages 3 and 4 only tell, so the button closes them.
        goButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageType != 2) {
                    finish();
                    return;
                }
                Analytics.getInstance().logEvent(VideoConfirmActivity.this, "click_watch_video");
                // When no reward is loaded, the popup stays open and shows a toast, so the user
                // can tap again once a video is ready.
                if (AdManager.getInstance().isRewardReady(VideoConfirmActivity.this)) {
                    AdManager.getInstance().showRewardVideo(VideoConfirmActivity.this);
                    // The popup closes right after the video starts, so it is gone from the stack
                    // whether or not the video is watched to the end.
                    finish();
                } else {
                    Toast.makeText(VideoConfirmActivity.this, getString(R.string.video_not_ready), Toast.LENGTH_SHORT).show();
                }
            }
        });

        premiumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the main button and ServerBusyActivity, this path does not finish, so the
                // popup stays beneath the store screen and stays reachable through instance.
                Intent intent = new Intent(VideoConfirmActivity.this, SupperActivity.class);
                intent.putExtra("page_from", "video_confirm");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            instance = this;
            pageType = getIntent().getIntExtra("page_type", 2);
            // The event name carries the page: for example, enter_video_confirm_3 for the no-video
            // page, or enter_video_confirm_2 when the extra is missing.
            Analytics.getInstance().logEvent(this, "enter_video_confirm_" + pageType);
            buildLayout();
            setListeners();
        } catch (Exception ex) {
            Logger.error(ex);
            finish();
        } catch (Error e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer popup may already have replaced instance before this one is destroyed; clearing
        // it unconditionally would drop that newer reference.
        if (instance == this) {
            instance = null;
        }
    }
}

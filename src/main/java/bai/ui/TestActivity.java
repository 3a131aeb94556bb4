/*
 * Loads one native ad with the Google Mobile Ads SDK and shows it in a placeholder frame,
 * reloading whenever the refresh button is pressed. loadNativeAd builds an AdLoader whose callback
 * inflates an ad view, fills it through populateAdView and swaps it into the frame. A failed load
 * shows a toast with the error code. The nativeAd field holds the ad on screen; each new ad
 * destroys the previous one, and onDestroy destroys the last.
 */
package bai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.hotspot.vpn.free.vpn.proxy.master.R;

public class TestActivity extends AppCompatActivity {
    private Button refreshButton;
    /**
     * The ad now on screen; it is destroyed when replaced or when the activity is destroyed.
     */
    private UnifiedNativeAd nativeAd;

    /**
     * Registers each asset view with the ad view, fills the ones the ad supplies and hides the
     * ones it lacks, then binds the ad.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Asset views must be registered before setNativeAd so the SDK knows which views belong to
        // the ad.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // A missing body, call to action, rating or advertiser makes the view INVISIBLE so the
        // layout keeps its space. A missing icon uses GONE, which removes the space.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Binding comes last, after every asset view is filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Each call starts a new request with its own loader, so pressing refresh several times can
     * deliver several ads in turn; each one replaces the last.
     */
    private void loadNativeAd() {
        String adUnitId = "YOUR_AD_UNIT_ID";
        AdLoader.Builder builder = new AdLoader.Builder(this, adUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // an ad that arrives after the screen is gone is released at once
                if (isDestroyed()) {
                    nativeAd.destroy();
                    return;
                }
                // release the previously shown ad before replacing it
                if (TestActivity.this.nativeAd != null) {
                    TestActivity.this.nativeAd.destroy();
                }
                TestActivity.this.nativeAd = nativeAd;
                // A fresh ad view is inflated for each ad, and the frame is emptied first so it
                // only ever holds one.
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder);
                UnifiedNativeAdView adView =
                        (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_unified, null);
                populateAdView(nativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        // On failure the ad already on screen stays; only a toast reports the error code.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Toast.makeText(TestActivity.this, "Failed to load native ad: "
                        + errorCode, Toast.LENGTH_SHORT).show();
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        refreshButton = findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNativeAd();
            }
        });
        // The first ad is requested as soon as the screen is built; refresh requests more later.
        loadNativeAd();
    }

    @Override
    protected void onDestroy() {
        // Releases the ad on screen before the base class finishes destroying the activity.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}

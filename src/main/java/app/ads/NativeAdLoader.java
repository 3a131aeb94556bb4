/*
 * Singleton that loads one AdMob unified native ad at a time into a FrameLayout given to show.
 * show records the target container and starts a request. When an ad arrives, the loader destroys
 * the previously held ad, inflates R.layout.ad_unified, fills it through populateAdView, and
 * replaces the container's children with it. destroy releases the held ad, empties the container
 * and, if it is the current target, forgets it, so a response arriving later is not displayed.
 * Load failures leave everything as it was.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.hotspot.vpn.free.vpn.proxy.master.R;

public class NativeAdLoader {


    /**
     * The ad currently displayed. It is destroyed when a newer ad replaces it or when destroy is
     * called.
     */
    private UnifiedNativeAd nativeAd;


    /**
     * Target for the next ad to arrive. While it is null, an arriving ad is neither shown nor
     * kept.
     */
    private FrameLayout container;

    private String adUnitId = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";

    private static NativeAdLoader instance;


    private NativeAdLoader() {
    }

    public static NativeAdLoader getInstance() {
        if (instance == null) {
            instance = new NativeAdLoader();
        }
        return instance;
    }


    /**
     * Registers each asset view with the ad view, fills it from the ad, and calls setNativeAd
     * last, after every asset view is in place.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body, call to action, star rating or advertiser is made INVISIBLE and keeps
        // its space. A missing icon is made GONE instead, so its space collapses.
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
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);

    }


    /**
     * Destroys the held ad and empties the given container; a load still pending no longer fills
     * that container. Any exception is swallowed.
     */
    public void destroy(FrameLayout adContainer) {
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            // The target is cleared only when it is the container being destroyed. Destroying some
            // other container leaves a pending target in place.
            if (container == adContainer) {
                container = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void loadAd(final Activity activity) {
        Log.d("Native ad", "Admob Native ad start!");
        AdLoader.Builder builder = new AdLoader.Builder(activity, adUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // The container is read when the ad arrives, not when it was requested. If show
                // was called again meanwhile, the ad goes to the newest container.
                if (container != null) {
                    // The previous ad is destroyed before it is replaced, so only one ad is held
                    // at a time.
                    if (NativeAdLoader.this.nativeAd != null) {
                        NativeAdLoader.this.nativeAd.destroy();
                    }
                    NativeAdLoader.this.nativeAd = nativeAd;
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);

                    populateAdView(nativeAd, adView);

                    container.removeAllViews();
                    container.addView(adView);
                    container.setVisibility(View.VISIBLE);
                }
            }

        });

        // Failures are ignored: the container keeps whatever it showed before, and no retry is
        // made.
        AdListener adLoaderListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };
        builder.withAdListener(adLoaderListener);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdLoader adLoader= builder.build();
        adLoader.loadAd(adRequest);
    }

    public void show(Activity activity, FrameLayout container) {
        try {
            // The container must be set before loadAd, because the load callback reads the field.
            // Exceptions from building or sending the request are swallowed.
            this.container = container;
            loadAd(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Decides when to show a full-screen interstitial ad and loads one from the platform named in the
 * settings preferences. showInterstial counts article-originated calls in a static counter and
 * acts only when that counter is a multiple of the configured interval. It then takes the "mopub"
 * or "gdfp" path, each building a fresh ad object kept in a static field, or the "admob" path,
 * which reuses one lazily created InterstitialAd. In every path the ad is shown from its load
 * callback rather than right after the load request, so display happens asynchronously once
 * loading finishes.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class AdsController {
    /**
     * Private and static, so only this class changes it and the count is shared by every caller;
     * nothing here resets it.
     */
    private static int insterstialCounter = 0;
    public static PublisherInterstitialAd gGDFPInter;
    public static MoPubInterstitial gMopubInter;
    public static InterstitialAd interstitalAdInstance = null;

    /**
     * Creates the interstitial once and caches it in interstitalAdInstance, so the listener is
     * attached only on the first call and later calls get the same object. The ad is built with
     * the application context rather than the passed activity.
     */
    public static InterstitialAd getInterstitalAdInstance(Activity activity)
    {
        if (interstitalAdInstance == null) {
            // The unit id is read only when the instance is created, so a later change to this
            // preference does not reach the cached ad.
            String interstiialUnitID = Utils.SettingsUtils.getSettingsPreference(activity).getString("android_interstitial_unit_id", "");
            interstitalAdInstance = new InterstitialAd(activity.getApplicationContext());
            interstitalAdInstance.setAdUnitId(interstiialUnitID);
            interstitalAdInstance.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Any exception from show() inside the load callback is swallowed, so a failed
                    // display does not propagate out of the callback.
                    try {
                        interstitalAdInstance.show();
                    }
                    catch (Exception ex)
                    {

                    }
                }
            });
        }
        return interstitalAdInstance;
    }

    /**
     * With fromArticle false the counter is not advanced, but an ad still shows if the current
     * count is already a multiple of the interval. Example with interval 3 and counter 0: a
     * non-article call shows an ad since 0 % 3 == 0; article calls then raise the counter to 1, 2,
     * 3, and only the third of them shows again.
     */
    public static void showInterstial(Activity activity, boolean fromArticle)
    {
        if(fromArticle)
            insterstialCounter++;

        SharedPreferences settings = Utils.SettingsUtils.getSettingsPreference(activity);
        int insterstialInterval = settings.getInt("android_interstitial_interval", 0);

        // An interval of 0, which is also the default when the preference is missing, turns
        // interstitials off and keeps the modulo from dividing by zero.
        if (insterstialInterval!=0 && insterstialCounter%insterstialInterval==0) {
            String advertisingPlatform = settings.getString("advertising_platform", "");
            if (advertisingPlatform.equals("mopub") || advertisingPlatform.equals("gdfp"))
            {
                String interstiialUnitID = settings.getString("android_interstitial_unit_id", "");

                // An empty unit id skips both the mopub and gdfp paths without showing anything.
                if (interstiialUnitID.length() > 0) {
                    if (advertisingPlatform.equals("mopub")) {
                        // The previous MoPub interstitial is destroyed before the static field is
                        // overwritten.
                        if (gMopubInter != null)
                            gMopubInter.destroy();

                        gMopubInter = new MoPubInterstitial(activity, interstiialUnitID);
                        gMopubInter.load();

                        gMopubInter.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                            @Override
                            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                                if (gMopubInter.isReady()) {
                                    gMopubInter.show();
                                }
                            }

                            @Override
                            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

                            }

                            @Override
                            public void onInterstitialShown(MoPubInterstitial interstitial) {

                            }

                            @Override
                            public void onInterstitialClicked(MoPubInterstitial interstitial) {

                            }

                            @Override
                            public void onInterstitialDismissed(MoPubInterstitial interstitial) {

                            }
                        });
                    } else { // gdfp

                        // The listener is attached before loadAd, so the callback that shows the
                        // ad is in place when the request completes.
                        gGDFPInter = new PublisherInterstitialAd(activity.getApplicationContext());
                        gGDFPInter.setAdUnitId(interstiialUnitID);
                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                        gGDFPInter.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {

                                try {
                                    gGDFPInter.show();
                                } catch (Exception ex) {
                                }
                            }
                        });
                        gGDFPInter.loadAd(adRequest);
                    }
                }
            }
            else if(advertisingPlatform.equals("admob"))
            {
                // Reuses the cached instance; the listener set in getInterstitalAdInstance shows
                // the ad once this load completes.
                AdRequest adRequest = new AdRequest.Builder().build();
                getInterstitalAdInstance(activity).loadAd(adRequest);
            }

        }

    }

}

// Stand-in for Google Play services' interstitial ad (not served here): loadAd reports onAdLoaded
// on the main thread, and show() only records that an ad was shown; no ad server is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /** How many interstitials show() has put on screen in this process. */
    public static int shownCount;

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        shownCount++;
        System.out.println("[ad stand-in] interstitial " + adUnitId + " shown");
    }
}

/*
 * Holds state shared across the app's activities. It creates the analytics tracker once in
 * onCreate and keeps the home post list and selected category that BlogPostActivity pages through.
 * It also has two flags that gate interstitial ads. Both flags are cleared at start-up, on a
 * home-button touch, and whenever the activity count rises from zero to one.
 */
package com.pelsavik.dicasdemulher;

import android.app.Application;

import com.pelsavik.dicasdemulher.basicas.BlogPost;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class BlogApplication extends Application {
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    private boolean adDidShow;
    public boolean getAdDidShow() {
        return adDidShow;
    }
    public void setAdDidShow(boolean value) {
        adDidShow = value;
    }

    private boolean canShowAd;
    public boolean getCanShowAd() {
        return canShowAd;
    }
    public void setCanShowAd(boolean value) {
        canShowAd = value;
    }

    public ArrayList<BlogPost> inicioBlogPost;
    /**
     * Zero means recent posts; higher values select a category at this index minus one.
     */
    public int currentCategoryIndex;

    /**
     * Counts calls to incrementActivity minus calls to decrementActivity; a step from 0 to 1
     * counts as returning to the foreground.
     */
    private int activityCount;
    public void incrementActivity() {
        activityCount++;
        if (activityCount == 1) {
            applicationDidEnterInForeground();
        }
    }
    public void decrementActivity() {
        activityCount--;
    }

    public void homeButtonDidTouch() {
        adDidShow = false;
        canShowAd = false;
    }

    @Override
    public void onCreate() {
        adDidShow = false;
        canShowAd = false;

        analytics = GoogleAnalytics.getInstance(this);
        // Queued hits are sent in batches every 1800 seconds, that is, every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);

        super.onCreate();
    }

    private void applicationDidEnterInForeground() {
        adDidShow = false;
        canShowAd = false;
    }
}

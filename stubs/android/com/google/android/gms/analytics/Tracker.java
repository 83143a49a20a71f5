// Stand-in for Google Play services' analytics tracker (not served here): it keeps the screen
// names of the screen views it is sent instead of sending them anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<String> screenViews = new ArrayList<String>();
    private String screenName;

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        if ("screenview".equals(hit.get("&t"))) {
            screenViews.add(screenName);
        }
    }
}

// Stand-in for the old Google Analytics tracker: no analytics server can be reached, so nothing
// is tracked or sent.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void start(String accountId, Context context) {
    }

    public void trackPageView(String page) {
    }

    public void dispatch() {
    }
}

/*
 * Stand-in for the analytics service's Tracker (the real library is not served).
 * Keeps the current screen name and logs each hit under the tag "AnalyticsStub".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    static final String TAG = "AnalyticsStub";

    private final String trackingId;

    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, trackingId + " screen=" + screenName + " " + params);
    }
}

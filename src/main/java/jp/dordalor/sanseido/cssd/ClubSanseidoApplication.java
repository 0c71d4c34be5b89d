package jp.dordalor.sanseido.cssd;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class ClubSanseidoApplication extends Application {
    // The following line should be changed to include the correct property ID.
    private static final String PROPERTY_ID = "UA-000000-0";

    // The tracker is instance used to dispatch a hit to Google Analytics.
    Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */

    synchronized public Tracker getTracker() {
        // Synchronized, so threads racing on the first call still create only one tracker; every
        // later call returns that same instance.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
        }
        return mTracker;
    }
}

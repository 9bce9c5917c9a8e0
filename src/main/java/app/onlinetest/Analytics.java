/*
 * Stand-in for the analytics service, which this build doesn't have: it writes each screen and
 * event to the log (android.util.Log, tag "Analytics") and sends nothing anywhere.
 */
package app.onlinetest;

import android.util.Log;

final class Analytics {

    static void trackScreen(String screenName, Event event) {
        Log.i("Analytics", "screen " + screenName + " " + event);
    }

    static void trackEvent(String eventName, Event event) {
        Log.i("Analytics", "event " + eventName + " " + event);
    }
}

// Stand-in for Facebook's AppEventsLogger (an analytics service, not served by any registry):
// the members the app calls, writing what it logs to the Android log.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "activateApp " + context.getClass().getName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i("AppEventsLogger", packageName + ": " + eventName + " " + valueToSum);
    }
}

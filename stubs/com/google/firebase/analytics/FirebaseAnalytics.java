// Stand-in for Firebase Analytics, which no registry here serves: each event is written, with its
// parameters, to the log under the tag FirebaseAnalytics instead of being sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics INSTANCE;

    public static class Param {
        public static final String ITEM_ID = "item_id";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new FirebaseAnalytics();
        }
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name);
        for (String key : params.keySet()) {
            event.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, event.toString());
    }
}

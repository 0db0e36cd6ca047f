// Stand-in for the Facebook SDK's FacebookSdk: remembers the application context; there is no Facebook to reach.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}

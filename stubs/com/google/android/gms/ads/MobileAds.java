// Stand-in for the ad SDK, not the SDK itself: it serves no ad and talks to no server.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}

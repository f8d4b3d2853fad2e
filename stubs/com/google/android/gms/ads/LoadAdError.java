// Stand-in for the ad SDK, not the SDK itself: it serves no ad and talks to no server.
package com.google.android.gms.ads;

public class LoadAdError {
}

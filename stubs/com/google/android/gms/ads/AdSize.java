// Stand-in for the ad SDK's AdSize: the ad network is not served here (see README).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {}
}

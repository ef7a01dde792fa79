// Stand-in for Google Mobile Ads' MobileAds: initialization just completes; no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}

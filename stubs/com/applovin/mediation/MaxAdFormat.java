// Stand-in for AppLovin MAX's MaxAdFormat: the banner format and its adaptive size (a plain 50 dp high strip).
package com.applovin.mediation;

import android.app.Activity;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(50);

    private final int heightDp;

    private MaxAdFormat(int heightDp) {
        this.heightDp = heightDp;
    }

    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        return new AppLovinSdkUtils.Size(heightDp);
    }
}

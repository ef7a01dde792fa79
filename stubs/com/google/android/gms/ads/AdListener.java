// Stand-in for Google Mobile Ads' AdListener: open no-op callbacks for banners and native loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** The older integer form; overridden by the older loader, never called by these stand-ins. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}

// Stand-in for Google Mobile Ads' LoadAdError: an AdError with no response info (nothing was fetched).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    public ResponseInfo getResponseInfo() {
        return null;
    }
}

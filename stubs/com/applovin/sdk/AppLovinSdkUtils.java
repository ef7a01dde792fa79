// Stand-in for AppLovin's AppLovinSdkUtils: dp to px conversion and the banner size type.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    public static int dpToPx(Context context, int dp) {
        return (int) Math.ceil(dp * context.getResources().getDisplayMetrics().density);
    }

    public static class Size {
        private final int height;

        public Size(int height) {
            this.height = height;
        }

        /** Height in dp. */
        public int getHeight() {
            return height;
        }
    }
}

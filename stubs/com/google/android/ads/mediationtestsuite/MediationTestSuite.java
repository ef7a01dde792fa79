// Stand-in for the Google mediation test suite: launching it does nothing; no network.
package com.google.android.ads.mediationtestsuite;

import android.content.Context;

public class MediationTestSuite {
    public static void launch(Context context) {
    }
}

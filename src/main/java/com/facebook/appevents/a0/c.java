package com.facebook.appevents.a0;

import com.facebook.LoggingBehavior;
import com.facebook.internal.f_2;
import com.facebook.internal.g_2;
import com.facebook.internal.t;

import h.f.e;

import java.util.HashSet;

/**
 * 自动隐私敏感信息过滤
 */
public final class c implements f_2 {

    @Override
    public void a(boolean enabled) {
        if (!enabled) {
            return;
        }
        // Only registered when a.java has loaded this key.
        d.a.get("DATA_DETECTION_ADDRESS").a(new Runnable() {
            @Override
            public void run() {
                com.facebook.appevents.b0.a.a = true;
                HashSet<LoggingBehavior> hashSet = e.a_4;
                t.d();
                // Sampling stays off unless the stored setting turns it on.
                com.facebook.appevents.b0.a.b = g_2.b("FBSDKFeatureAddressDetectionSample", e.c, false);
            }
        });
    }

}

/*
 * When the feature check reports enabled, hands a Runnable to the a method of the
 * DATA_DETECTION_ADDRESS entry in d.a. That Runnable sets b0.a.a to true, requires the SDK to be
 * initialised, and then stores in b0.a.b the gatekeeper value read for the current application id,
 * which defaults to false.
 */
package com.facebook.appevents.a0;

import com.facebook.FacebookSdk;
import com.facebook.internal.FeatureManager;
import com.facebook.internal.FetchedAppGateKeepersManager;
import com.facebook.internal.Validate;

/**
 * 自动隐私敏感信息过滤
 */
public final class c implements FeatureManager.Callback {

    @Override
    public void onCompleted(boolean enabled) {
        if (!enabled) {
            return;
        }
        d.a.get("DATA_DETECTION_ADDRESS").a(new Runnable() {
            @Override
            public void run() {
                com.facebook.appevents.b0.a.a = true;
                Validate.sdkInitialized();
                com.facebook.appevents.b0.a.b = FetchedAppGateKeepersManager.getGateKeeperForKey("FBSDKFeatureAddressDetectionSample", FacebookSdk.getApplicationId(), false);
            }
        });
    }

}

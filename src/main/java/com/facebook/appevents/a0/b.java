/*
 * When the feature check reports enabled, hands a Runnable that calls
 * SuggestedEventsManager.enable to the a method of the SUGGEST_EVENT entry in d.a; a disabled
 * result does nothing.
 */
package com.facebook.appevents.a0;

import com.facebook.appevents.suggestedevents.SuggestedEventsManager;
import com.facebook.internal.FeatureManager;

public final class b implements FeatureManager.Callback {
    @Override
    public void onCompleted(boolean enabled) {
        if (!enabled) {
            return;
        }
        d.a.get("SUGGEST_EVENT").a(new Runnable() {
            @Override
            public void run() {
                // Repeated callbacks start the setup only once.
                SuggestedEventsManager.enable();
            }
        });
    }
}

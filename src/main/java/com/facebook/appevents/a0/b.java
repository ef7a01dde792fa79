package com.facebook.appevents.a0;

import com.facebook.internal.f_2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class b implements f_2 {
    @Override
    public void a(boolean enabled) {
        if (!enabled) {
            return;
        }
        // Only registered once a.java has found this key, so the lookup has a model to run on.
        d.a.get("SUGGEST_EVENT").a(new Runnable() {
            @Override
            public void run() {
                AtomicBoolean atomicBoolean;
                // The flag is checked and set under the class lock, so repeated callbacks start
                // the setup only once.
                synchronized (com.facebook.appevents.c0.d.class) {
                    atomicBoolean = com.facebook.appevents.c0.d.a_4;
                    if (!atomicBoolean.get()) {
                        atomicBoolean.set(true);
                        com.facebook.appevents.c0.d.a();
                    }
                }
            }
        });
    }
}

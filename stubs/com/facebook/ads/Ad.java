// Stand-in for Facebook Audience Network's Ad: the common type of its ads.
package com.facebook.ads;

public interface Ad {
    void destroy();
}

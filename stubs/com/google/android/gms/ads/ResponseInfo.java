// Stand-in for Google Mobile Ads' ResponseInfo: no adapters answered.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.List;

public class ResponseInfo {
    public List<AdapterResponseInfo> getAdapterResponses() {
        return Collections.emptyList();
    }

    public String getMediationAdapterClassName() {
        return null;
    }
}

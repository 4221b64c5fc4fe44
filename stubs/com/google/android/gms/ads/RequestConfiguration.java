// Stand-in for the Google Mobile Ads SDK's RequestConfiguration: takes the test device ids; no ad is
// ever served, so nothing reads them.
package com.google.android.gms.ads;

import java.util.List;

/**
 * Unlike the SDK's RequestConfiguration, this one has no getters.
 */
public class RequestConfiguration {

    public static class Builder {
        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}

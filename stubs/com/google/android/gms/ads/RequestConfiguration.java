// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the
// activities call. It loads and shows no ads.
package com.google.android.gms.ads;

public class RequestConfiguration {

    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    public static class Builder {

        public Builder setTagForChildDirectedTreatment(int tag) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}

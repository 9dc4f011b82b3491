// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the
// activities call. It loads and shows no ads.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

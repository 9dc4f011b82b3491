// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the
// activities call. It loads and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view where the banner would be. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}

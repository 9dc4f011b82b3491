// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the
// activities call. It loads and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}

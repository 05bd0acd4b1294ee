// Stand-in for the ad service: there is no ad account to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing, unlike the real call, which starts the ads SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}

package com.altarel.call.blacklist.callblockerfree.callerid.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdView;

/**
 * One shared instance for the app. Ads are not served here, so banners are hidden and
 * interstitials are never shown.
 */
public class AdManager {

    private static AdManager instance;

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadBanner(AdView adView) {
        adView.setVisibility(View.GONE);
    }

    public void showInterstitial(int position) {
    }
}

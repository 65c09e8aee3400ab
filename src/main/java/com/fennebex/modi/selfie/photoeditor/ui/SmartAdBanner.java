/*
 * Banner ad container that, on construction, adds either an AppLovin banner or a StartApp banner,
 * and loads an ad each time it is attached to a window. A static counter shared by all instances
 * picks the network in init. If the AppLovin ad fails to load, the container drops it, falls back
 * to a StartApp banner and loads that at once. loadNextAd dispatches to whichever ad view is its
 * first child.
 */
package com.fennebex.modi.selfie.photoeditor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;
import com.startapp.android.publish.ads.banner.Banner;

public class SmartAdBanner extends FrameLayout {
    public static String _APPNEXTBANNER = "";
    /**
     * Counts constructed instances across the process, so the choice depends on creation order:
     * the first, third and fifth instances get AppLovin, and the second and fourth get StartApp.
     */
    private static int counter = 0;

    @SuppressLint("NewApi")
    public SmartAdBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();


    }

    public SmartAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();


    }

    public SmartAdBanner(Context context) {
        super(context);
        init();


    }

    public void loadNextAd() {
        try {
            // With no child, as when the StartApp path found no Activity context, there is nothing
            // to load.
            if (this.getChildCount() == 0)
                return;
            if (this.getChildAt(0) instanceof AppLovinAdView) {
                AppLovinAdView adView = (AppLovinAdView) this.getChildAt(0);
                adView.loadNextAd();
            } else if (this.getChildAt(0) instanceof Banner) {
                Banner banner = (Banner) this.getChildAt(0);
                banner.loadAd();
            }
        } catch (Exception unused) {
        }
    }


    private void init() {
        counter++;

        if (counter % 2 == 1)    // alternate instances use AppLovin, the others a StartApp banner
        {
            AppLovinAdView adView = new AppLovinAdView(AppLovinAdSize.BANNER, this.getContext());
            // Full width, with the AppLovin banner height converted from dp to pixels; the
            // StartApp banners below reuse this height.
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(this
                    .getContext(), AppLovinAdSize.BANNER.getHeight())));
            adView.setAdLoadListener(new AppLovinAdLoadListener() {

                public void adReceived(AppLovinAd ad) {

                }

                public void failedToReceiveAd(int errorCode) {

                    // Removes the failed AppLovin view first, so the StartApp banner becomes child
                    // 0 and loadNextAd takes the Banner branch.
                    SmartAdBanner.this.removeAllViews();
                    // The StartApp banner is built from an Activity; with any other context the
                    // container stays empty.
                    if (SmartAdBanner.this.getContext() instanceof Activity) {
                        Activity ac = (Activity) SmartAdBanner.this.getContext();
                        Banner banner = new Banner(ac);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(
                                SmartAdBanner.this
                                        .getContext(), AppLovinAdSize.BANNER.getHeight()));
                        lp.gravity = Gravity.CENTER_HORIZONTAL;
                        SmartAdBanner.this.addView(banner, lp);
                        SmartAdBanner.this.loadNextAd();
                    }

                }
            });
            this.addView(adView);

        } else {
            if (this.getChildCount() <= 0)
                if (this.getContext() instanceof Activity) {
                    Activity ac = (Activity) this.getContext();
                    Banner banner = new Banner(ac);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(this
                            .getContext(), AppLovinAdSize.BANNER.getHeight()));
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    SmartAdBanner.this.addView(banner, lp);


                }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loads on every attach, so re-attaching the view requests a fresh ad.
        loadNextAd();
    }


}

package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** Stand-in for StartApp's banner, whose SDK is not served: loadAd shows a plain placeholder. */
public class Banner extends TextView {

    public Banner(Activity activity) {
        super(activity);
        setGravity(Gravity.CENTER);
    }

    public void loadAd() {
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("Ad");
    }
}

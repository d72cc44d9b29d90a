// Stand-in for the ad service's banner: a plain view that loads through AdRequest's stand-in.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed color; the real banner draws its loaded ad.
        setBackgroundColor(0xFF455A64);
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(listener);
    }
}

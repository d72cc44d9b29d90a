// Stand-in for the ad service's request. There is no ad network here: every load answers on the
// main thread with no fill, unless a test's own call to setFill makes the ads fill.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private static boolean fill = false;

    public static void setFill(boolean filled) {
        fill = filled;
    }

    /** Answers the listener on the main thread; returns whether the ad filled. */
    static boolean answer(final AdListener listener) {
        final boolean filled = fill;
        // Posted, so the listener hears only once the main looper runs, as real SDK callbacks
        // arrive later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
        return filled;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

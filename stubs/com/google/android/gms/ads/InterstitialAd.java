// Stand-in for the ads library's full-screen ad, which no registry serves: it is ready once a
// request was loaded; it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public boolean isReady() {
        return ready;
    }

    public void a(c_2 request) {
        ready = true;
    }
}

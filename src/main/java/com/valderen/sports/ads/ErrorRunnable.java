/*
 * Carries an ad to AdLoader.onError when posted to the main thread's handler.
 */
package com.valderen.sports.ads;

class ErrorRunnable implements Runnable {

    final AdLoader adLoader;
    final Ad ad;

    ErrorRunnable(AdLoader adLoader, Ad ad) {
        this.adLoader = adLoader;
        this.ad = ad;
    }

    @Override
    public void run() {
        adLoader.onError(ad);
    }
}

/*
 * Carries an ad to AdLoader.onLoad when posted to the main thread's handler.
 */
package com.valderen.sports.ads;

class LoadRunnable implements Runnable {

    final AdLoader adLoader;
    final Ad ad;

    LoadRunnable(AdLoader adLoader, Ad ad) {
        this.adLoader = adLoader;
        this.ad = ad;
    }

    @Override
    public void run() {
        adLoader.onLoad(ad);
    }
}

package com.valderen.sports.ads;

class NoAdErrorRunnable implements Runnable {

    final AdLoader adLoader;
    final Ad ad;

    NoAdErrorRunnable(AdLoader adLoader, Ad ad) {
        this.adLoader = adLoader;
        this.ad = ad;
    }

    @Override
    public void run() {
        adLoader.onError(ad);
    }
}

/*
 * Main-thread callbacks that AdLoader fires after caching an ad and drawing it, on success or
 * failure.
 */
package com.valderen.sports.ads;

public interface AdLoaderListener {
    void onLoad(Ad ad);

    void onError(Ad ad);
}

/*
 * Stand-in for the optional Xiaomi install-referrer listener type, which no registry serves; the
 * AppsFlyer SDK only needs the type to exist when it starts.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}

// Stand-in for the Google Mobile Ads SDK: told what a shown ad paid.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}

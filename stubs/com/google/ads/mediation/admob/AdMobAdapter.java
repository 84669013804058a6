// Stand-in for the Google Mobile Ads SDK: the adapter class that keys network extras and names the filling adapter.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

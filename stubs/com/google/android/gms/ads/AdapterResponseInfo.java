// Stand-in for the Google Mobile Ads SDK: the adapter that served a response.
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String adapterClassName;

    public AdapterResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    @Override
    public String toString() {
        return "AdapterResponseInfo{adapterClassName=" + adapterClassName + "}";
    }
}

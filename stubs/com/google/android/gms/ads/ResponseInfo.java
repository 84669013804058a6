// Stand-in for the Google Mobile Ads SDK: what one ad request returned.
package com.google.android.gms.ads;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.UUID;

public class ResponseInfo {
    private final String responseId;
    private final AdapterResponseInfo loadedAdapterResponseInfo;

    public ResponseInfo(String responseId, AdapterResponseInfo loadedAdapterResponseInfo) {
        this.responseId = responseId;
        this.loadedAdapterResponseInfo = loadedAdapterResponseInfo;
    }

    /** A fresh response: served by the AdMob adapter when filled, by no adapter when not. */
    static ResponseInfo create(boolean filled) {
        return new ResponseInfo(UUID.randomUUID().toString(),
                filled ? new AdapterResponseInfo(AdMobAdapter.class.getName()) : null);
    }

    public String getResponseId() {
        return responseId;
    }

    /** Null when no adapter filled the request. */
    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }

    public String getMediationAdapterClassName() {
        return loadedAdapterResponseInfo == null ? null : loadedAdapterResponseInfo.getAdapterClassName();
    }

    @Override
    public String toString() {
        return "ResponseInfo{responseId=" + responseId + ", mediationAdapterClassName="
                + getMediationAdapterClassName() + "}";
    }
}

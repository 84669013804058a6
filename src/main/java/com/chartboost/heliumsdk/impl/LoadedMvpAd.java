package com.chartboost.heliumsdk.impl;

import android.app.Activity;
import android.view.ViewGroup;

import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.AdGroupInfo;

/**
 * The best-priced loaded ad of one group, shown through the model that loaded it.
 */
public class LoadedMvpAd {
    public String groupKey;
    private AdGroupInfo ad;
    private iAdModel model;

    public LoadedMvpAd(String groupKey, AdGroupInfo ad, iAdModel model) {
        this.groupKey = groupKey;
        this.ad = ad;
        this.model = model;
    }

    public double getPrice() {
        return ad.price;
    }

    public void Show(Activity activity, ViewGroup container) {
        model.ShowAD(activity, ad.adKey, groupKey, container);
    }
}

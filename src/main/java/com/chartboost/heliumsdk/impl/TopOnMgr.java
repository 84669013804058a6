package com.chartboost.heliumsdk.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.ATSDKInitListener;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.blankj.utilcode.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t.sdk.api.R;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.TpAdType;

/**
 * Static state for the TopOn SDK, shared process-wide.
 */
public abstract class TopOnMgr
{
    /**
     * True only once the SDK's init has called back its success.
     */
    public static boolean inited = false;

    /**
     * TopOn's eCPM is scaled by this weight in its report infos.
     */
    public static float cpmRate;

    static boolean initing = false;

    /**
     * Any call while an init is running or after one has finished is ignored, including its
     * weight and isDebug values. A failed init lets the next call try again.
     */
    static void init(String appId, String appKey, float weight, boolean isDebug, Context context)
    {
        if (inited || initing)
        {
            return;
        }

        initing = true;
        // Stored before init so reports built from any callback use this rate.
        cpmRate = weight;

        DebugLog.logDebug("TopOn Init Start");

        ATSDK.setNetworkLogDebug(isDebug);
        ATSDK.init(context, appId, appKey, new ATSDKInitListener()
        {
            @Override
            public void onSuccess()
            {
                initing = false;
                inited = true;
                DebugLog.logDebug("TopOn Init Finish");
            }

            @Override
            public void onFail(String errorMsg)
            {
                initing = false;
                DebugLog.logDebug("TopOn Init Fail: " + errorMsg);
            }
        });
    }

    static void checkIntegration()
    {
        ATSDK.integrationChecking(ActivityUtils.getTopActivity());
    }

    static void initCustomMap(Map<String, String> customMap)
    {
        ATSDK.initCustomMap(customMap);
    }

    /**
     * Returns null for ad types other than Banner and Mrec.
     */
    static iAdModel getModel(TpAdType adType)
    {
        switch (adType)
        {
            case Banner:
                return BannerManager.getInstance();
            case Mrec:
                return MrecAdManager.getInstance();
        }
        return null;
    }

    /**
     * Fills the info views of layout_mrec from a self-rendered ad's material and registers them
     * with the prepare info. Title, description and call to action are the click views; the close
     * button is the close view. Views missing from the layout are skipped.
     */
    static void bindAdMaterial(Activity activity, ATNativeMaterial material, View infoRoot, ATNativePrepareInfo prepareInfo)
    {
        if (material == null || infoRoot == null || prepareInfo == null)
        {
            return;
        }

        TextView titleView = infoRoot.findViewById(R.id.native_title);
        TextView descView = infoRoot.findViewById(R.id.native_desc);
        Button ctaView = infoRoot.findViewById(R.id.native_cta);
        View closeView = infoRoot.findViewById(R.id.btn_close);

        List<View> clickViews = new ArrayList<>();
        if (titleView != null)
        {
            titleView.setText(material.getTitle());
            prepareInfo.setTitleView(titleView);
            clickViews.add(titleView);
        }
        if (descView != null)
        {
            descView.setText(material.getDescriptionText());
            prepareInfo.setDescView(descView);
            clickViews.add(descView);
        }
        if (ctaView != null)
        {
            ctaView.setText(material.getCallToActionText());
            prepareInfo.setCtaView(ctaView);
            clickViews.add(ctaView);
        }
        if (closeView != null)
        {
            prepareInfo.setCloseView(closeView);
        }
        prepareInfo.setClickViewList(clickViews);
    }
}

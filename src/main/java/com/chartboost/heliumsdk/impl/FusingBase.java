/*
 * Decides whether an ad group should stop serving, from counters kept per group through
 * TpSDKDataMgr's one-day store plus the ad key's show count. Subclasses record events with
 * addClick, addCap and addPrice, set startTime, and call isFusing, which compares each counter
 * with limits from getConfig. The limits come from the server-supplied FusingInfo when present,
 * falling back per tier to ADConstant defaults. The crazy tier is picked when a VPN is detected or
 * AdManager.securityBan is set.
 */
package com.chartboost.heliumsdk.impl;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.JsonUtils;

import t.device.api.Helper;
import t.sdk.tp.helper.TpSDKDataMgr;
import t.sdk.tp.logic.model.ADConstant;
import t.sdk.tp.logic.model.FusingConfig;
import t.sdk.tp.logic.model.FusingInfo;

public abstract class FusingBase {

    private FusingInfo fusingInfo;
    private String adKey;
    private String groupName;

    /**
     * A null fusingInfo is allowed; getConfig then uses ADConstant's tiers.
     */
    public FusingBase(FusingInfo fusingInfo, String adKey, String groupName) {
        this.adKey = adKey;
        if (fusingInfo != null) {
            DebugLog.logDebug("Fusing Init " + groupName + ":\n" + JsonUtils.formatJson(GsonUtils.toJson(fusingInfo)));
        } else {
            DebugLog.logDebug("Fusing Init " + groupName + " use default config");
        }
        this.fusingInfo = fusingInfo;
        this.groupName = groupName;
    }

    private static boolean isRiskyEnvironment() {
        return Helper.isVpnUsed() || AdManager.securityBan;
    }

    /**
     * Read-then-write sum of prices for the group, so a stored 1.5 plus 0.25 stores 1.75.
     */
    protected void addPrice(double price) {
        TpSDKDataMgr.SetOneDayData("KEY_PRICE_CNT_" + groupName, getPriceCount() + price);
    }


    /**
     * Read-then-write count, so each call raises the stored click total by one.
     */
    protected void addClick() {
        TpSDKDataMgr.SetOneDayData("KEY_CLICK_CNT_" + groupName, getClickCount() + 1);
    }

    protected int getCapCount() {
        return TpSDKDataMgr.GetOneDayData("KEY_CAP_CNT_" + groupName, 0).intValue();
    }

    /**
     * Any one of five checks blocks the group: clicks, caps or summed price at or above their
     * limits, fewer seconds since startTime than timeDt, or fewer shows of the ad key than
     * threshold. With threshold 3 and 2 shows so far, isMinCapBan alone makes this return true.
     */
    protected boolean isFusing() {
        FusingConfig fusingConfig = getConfig();

        boolean isClickBan = getClickCount() >= fusingConfig.click;
        boolean isCapBan = getCapCount() >= fusingConfig.cap;
        boolean isShowTimeBan = getElapsedSeconds() < fusingConfig.timeDt;
        boolean isPriceBan = getPriceCount() >= fusingConfig.price;
        boolean isMinCapBan = getAdShowCount() < fusingConfig.threshold;

        DebugLog.logDebug("AdGroup[" + groupName + "]: CheckFusing: "
                + "\nisClickBan:" + isClickBan + "(" + getClickCount() + "-" + fusingConfig.click + ")"
                + "\nisCapBan:" + isCapBan + "(" + getCapCount() + "-" + fusingConfig.cap + ")"
                + "\nisShowTimeBan:" + isShowTimeBan + "(" + AdUtils.formatNumber(getElapsedSeconds()) + "-" + fusingConfig.timeDt + ")"
                + "\nisPriceBan:" + isPriceBan + "(" + AdUtils.formatNumber(getPriceCount()) + "-" + fusingConfig.price + ")"
                + "\nisMinCapBan:" + isMinCapBan + "(" + getAdShowCount() + "-" + fusingConfig.threshold + ")");

        return isClickBan || isCapBan || isShowTimeBan || isPriceBan || isMinCapBan;
    }

    protected int getClickCount() {
        return TpSDKDataMgr.GetOneDayData("KEY_CLICK_CNT_" + groupName, 0).intValue();
    }

    /**
     * Keyed by ad key, unlike the other counters, which are keyed by group name.
     */
    protected int getAdShowCount() {
        return TpSDKDataMgr.GetAdShowCnt(adKey);
    }


    protected double getPriceCount() {
        return TpSDKDataMgr.GetOneDayData("KEY_PRICE_CNT_" + groupName, 0.0).doubleValue();
    }

    /**
     * Each tier is replaced separately, so a server config that has only normal still uses the
     * default crazy tier.
     */
    protected FusingConfig getConfig() {
        FusingConfig normalConfig = ADConstant.getInstance().normal;
        FusingConfig crazyConfig = ADConstant.getInstance().crazy;

        if (fusingInfo != null) {
            FusingConfig serverNormalConfig = fusingInfo.normal;
            if (serverNormalConfig != null) {
                normalConfig = serverNormalConfig;
            }


            FusingConfig serverCrazyConfig = fusingInfo.crazy;
            if (serverCrazyConfig != null) {
                crazyConfig = serverCrazyConfig;
            }
        }
        return isRiskyEnvironment() ? crazyConfig : normalConfig;
    }

    /**
     * While startTime is 0 this is the seconds since the epoch, so the timeDt check passes.
     */
    protected float getElapsedSeconds() {
        return (System.currentTimeMillis() - startTime) * 1f / 1000;
    }

    /**
     * Read-then-write count, so each call raises the stored cap total by one.
     */
    protected void addCap() {
        TpSDKDataMgr.SetOneDayData("KEY_CAP_CNT_" + groupName, getCapCount() + 1);
    }

    /**
     * Milliseconds from System.currentTimeMillis that getElapsedSeconds measures from; it stays 0
     * until a subclass sets it.
     */
    protected long startTime;
}

package com.chartboost.heliumsdk.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t.sdk.tp.logic.model.FusingInfo;

/**
 * The config that the app hands in; null until it does.
 */
public abstract class RemoteConfigHolder {
    private static RemoteConfig remoteConfig;

    public static RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public static void setRemoteConfig(RemoteConfig config) {
        remoteConfig = config;
    }

    public static class RemoteConfig {
        public SecuritConfig securitConfig;
        public Map<String, FusingInfo> fusingInfos = new HashMap<>();

        /**
         * Null where the group has no fusing config of its own.
         */
        public FusingInfo GetFusingInfo(String groupName) {
            return fusingInfos == null ? null : fusingInfos.get(groupName);
        }
    }

    /**
     * The packages of script tools, which SecuritApi looks for.
     */
    public static class SecuritConfig {
        public List<String> scriptPackages = new ArrayList<>();
    }
}

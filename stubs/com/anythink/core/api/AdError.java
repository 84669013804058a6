// Stand-in for the TopOn SDK: a load failure with a code and a description.
package com.anythink.core.api;

public class AdError {
    public static final String CODE_NOT_INITED = "2001";
    public static final String CODE_BLANK_PLACEMENT = "2002";

    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /** The failure a load request meets, or null when it may fill. */
    public static AdError checkLoad(String placementId) {
        if (placementId == null || placementId.trim().isEmpty()) {
            return new AdError(CODE_BLANK_PLACEMENT, "placement id is blank");
        }
        if (!ATSDK.inited) {
            return new AdError(CODE_NOT_INITED, "SDK not initialized, placement " + placementId);
        }
        return null;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", desc=" + desc + "}";
    }
}

package t.sdk.api;

import java.util.ArrayList;

import t.sdk.tp.logic.model.AdGroupInfo;
import t.sdk.tp.logic.model.TpAdType;

/**
 * One configured group: its ads and the ad type that it serves.
 */
public class RemoteInfo {
    public ArrayList<AdGroupInfo> adGroupKeys = new ArrayList<>();
    public TpAdType adType = TpAdType.NONE;
}

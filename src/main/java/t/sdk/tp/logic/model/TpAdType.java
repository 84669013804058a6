/*
 * The ad formats a group can serve; NONE is a group's default.
 */
package t.sdk.tp.logic.model;

public enum TpAdType {
    NONE, Reward, Interstitial, Banner, Splash, Mrec
}

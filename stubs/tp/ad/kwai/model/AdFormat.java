// Stand-in for the Kwai SDK: full-screen ad formats.
package tp.ad.kwai.model;

public enum AdFormat {
    INTERSTITIAL, REWARD
}

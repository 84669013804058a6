// Stand-in for the TopOn SDK: status of an ad view, giving its loaded ad's info.
package com.anythink.core.api;

public class ATAdStatusInfo {
    private final ATAdInfo topAdInfo;

    public ATAdStatusInfo(ATAdInfo topAdInfo) {
        this.topAdInfo = topAdInfo;
    }

    /** The loaded ad's info, or null when nothing is loaded. */
    public ATAdInfo getATTopAdInfo() {
        return topAdInfo;
    }
}

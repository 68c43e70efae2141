// Stand-in for the TopOn (AnyThink) SDK (not served here): the status of an ad object.
package com.anythink.core.api;

public class ATAdStatusInfo {
    private final ATAdInfo topAdInfo;

    public ATAdStatusInfo(ATAdInfo topAdInfo) {
        this.topAdInfo = topAdInfo;
    }

    // The info of the ready ad, or null when none is ready.
    public ATAdInfo getATTopAdInfo() {
        return topAdInfo;
    }
}

// Stand-in for the TopOn (AnyThink) SDK (not served here): the texts of a self-rendered native ad,
// computed from its placement.
package com.anythink.nativead.api;

public class ATNativeMaterial {
    private final String placementId;

    public ATNativeMaterial(String placementId) {
        this.placementId = placementId;
    }

    public String getTitle() {
        return "Ad " + placementId;
    }

    public String getDescriptionText() {
        return "Stand-in ad for " + placementId;
    }

    public String getCallToActionText() {
        return "Open " + placementId;
    }
}

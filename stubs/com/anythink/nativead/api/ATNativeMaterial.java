// Stand-in for the TopOn SDK: the texts of a self-rendered native ad.
package com.anythink.nativead.api;

/**
 * This stub carries only three texts, unlike the SDK's material, which also gives image and icon
 * URLs.
 */
public class ATNativeMaterial {
    private final String title;
    private final String descriptionText;
    private final String callToActionText;

    public ATNativeMaterial(String title, String descriptionText, String callToActionText) {
        this.title = title;
        this.descriptionText = descriptionText;
        this.callToActionText = callToActionText;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getCallToActionText() {
        return callToActionText;
    }
}

package com.quatalor.browsersdk;

/**
 * Partner apps that embed the SDK, known by their dev key. They always use the embedded profile
 * UI, even when a separate app is installed.
 */
public enum EmbeddedBrowser {
    EBATES("ebates"),
    KLARNA("klarna");

    private final String mDevKey;

    EmbeddedBrowser(String devKey) {
        mDevKey = devKey;
    }

    /**
     * Null when the dev key is no partner's.
     */
    public static EmbeddedBrowser getEmbeddedBrowser(String devKey) {
        for (EmbeddedBrowser browser : values()) {
            if (browser.mDevKey.equals(devKey)) {
                return browser;
            }
        }
        return null;
    }
}

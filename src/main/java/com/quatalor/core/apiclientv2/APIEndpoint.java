package com.quatalor.core.apiclientv2;

/**
 * The vendor servers' endpoints. One setting, the system property {@value #BASE_URL_SETTING},
 * holds their base URL; runs and tests point it at the stand-in server of stubs/.
 */
public enum APIEndpoint {
    MAPPING("/api/mappings"),
    REGISTRATION("/api/register"),
    PAGE_EVENT("/api/page-events"),
    WIDGET("/widget/"),
    TOGGLES("/api/toggles"),
    ANALYTICS("/api/analytics"),
    SYNC_FILES("/files/");

    public static final String BASE_URL_SETTING = "quatalor.server.url";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080";

    private final String mPath;

    APIEndpoint(String path) {
        mPath = path;
    }

    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL);
    }

    public String getUrl() {
        return getBaseUrl() + mPath;
    }
}

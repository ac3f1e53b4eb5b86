package com.quatalor.core.analytics;

import com.quatalor.analytics.FillrAnalyticsService;

/**
 * Hands out the one FillrAnalyticsService. Whichever call comes first sets its dev key and
 * package name (see FillrAnalyticsService.getInstance).
 */
public class FillrAnalyticsServiceBuilder {

    public static FillrAnalyticsService build() {
        return FillrAnalyticsService.getInstance(null, null);
    }

    public static FillrAnalyticsService build(String devKey, String packageName) {
        return FillrAnalyticsService.getInstance(devKey, packageName);
    }
}

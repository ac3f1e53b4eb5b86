/*
 * Declares a feature toggle client that refreshes toggles using an Android Context, reports
 * whether a named feature is enabled (with optional context and default), and lists or describes
 * the known toggles.
 */
package com.quatalor.featuretoggle;

import android.content.Context;

import java.util.List;

public interface Unleash {

    void refreshToggles(Context context);

    boolean isEnabled(
            String featureName,
            UnleashContext context,
            boolean defaultSetting);

    boolean isEnabled(String featureName, UnleashContext context);

    boolean isEnabled(String featureName, boolean defaultValue);

    boolean isEnabled(String featureName);

    List<String> getFeatureToggleNames();

    FeatureToggle getFeatureToggleDefinition(String featureToggleKey);

    String getToggleCollectionAsStringOutput();
}

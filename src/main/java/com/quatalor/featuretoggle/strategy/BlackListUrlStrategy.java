/*
 * Decides a toggle from the "url" context property: it reports enabled when that URL contains any
 * non-empty fragment from the comma-separated parameter values, and disabled otherwise.
 */
package com.quatalor.featuretoggle.strategy;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Map;

public final class BlackListUrlStrategy implements Strategy {

    private static final String PARAM_NAME = "url";
    private static final String STRATEGY_NAME = "blacklist";


    @Override
    public boolean isEnabled(Map<String, String> parameters, UnleashContext unleashContext) {
        final Map<String, String> contextProperties = unleashContext.getProperties();

        // A missing or empty parameter map, or a context without a "url" key, disables the toggle
        // before any matching is tried.
        if (parameters == null || parameters.size() <= 0 || contextProperties == null || !contextProperties.containsKey(PARAM_NAME)) {
            return false;
        }

        // A "url" key mapped to null is treated as an empty string, so no fragment can match it.
        String urlString = "";
        if (contextProperties.get(PARAM_NAME) != null) {
            urlString = contextProperties.get(PARAM_NAME);
        }

        // each parameter value is a comma separated list of url fragments
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            String value = entry.getValue();

            String[] blackListStrings = value.split(",");
            for (int i = 0; i < blackListStrings.length; i++) {
                // Skips empty pieces such as the middle one from "a,,b"; an empty fragment would
                // otherwise match every URL, since contains("") is true.
                if (blackListStrings[i].length() > 0) {
                    if (urlString.contains(blackListStrings[i])) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean isEnabled(Map<String, String> parameters) {
        // Without run-time context there is no URL to check, and this overload reports enabled.
        return true;
    }

    @Override
    public String getName() {
        return STRATEGY_NAME;
    }
}

/*
 * Reports every toggle as disabled, whatever the parameters or context, with the context overload
 * delegating to the context-free one.
 */
package com.quatalor.featuretoggle.strategy;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Map;

public final class UnknownStrategy implements Strategy {

    private static final String STRATEGY_NAME = "unknown";


    @Override
    public boolean isEnabled(Map<String, String> parameters, UnleashContext unleashContext) {
        return isEnabled(parameters);
    }

    @Override
    public boolean isEnabled(Map<String, String> parameters) {
        return false;
    }

    @Override
    public String getName() {
        return STRATEGY_NAME;
    }
}

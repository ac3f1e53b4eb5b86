/*
 * Reports every toggle as enabled, whatever the parameters or context, with the context overload
 * delegating to the context-free one.
 */
package com.quatalor.featuretoggle.strategy;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Map;

public final class DefaultStrategy implements Strategy {

    private static final String STRATEGY_NAME = "default";


    @Override
    public boolean isEnabled(Map<String, String> parameters, UnleashContext unleashContext) {
        return isEnabled(parameters);
    }

    @Override
    public boolean isEnabled(Map<String, String> parameters) {
        return true;
    }

    @Override
    public String getName() {
        return STRATEGY_NAME;
    }

}

/*
 * Enables a toggle when the "devkey" context property exactly equals any parameter value;
 * otherwise it falls back to the context-free overload, which reports disabled.
 */
package com.quatalor.featuretoggle.strategy;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Map;

public final class DevKeyStrategy implements Strategy {

    private static final String PARAM_NAME = "devkey";
    private static final String STRATEGY_NAME = "devkey";


    @Override
    public boolean isEnabled(Map<String, String> parameters, UnleashContext unleashContext) {
        final Map<String, String> contextProperties = unleashContext.getProperties();

        // All four conditions must hold before any key is compared; failing any of them goes
        // straight to the fallback.
        if (parameters != null && parameters.size() >0 && contextProperties != null && contextProperties.containsKey(PARAM_NAME)) {

            String contextDevKey = contextProperties.get(PARAM_NAME);

            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                String toggleDevKey = entry.getValue();

                // equals is called on the parameter value, so null parameter values are skipped
                // and a null context key never matches.
                if ((toggleDevKey != null) && (toggleDevKey.equals(contextDevKey))) {
                    return true;
                }
            }
        }

        return isEnabled(parameters); // default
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

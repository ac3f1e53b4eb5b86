package com.quatalor.featuretoggle.strategy;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Map;

/**
 * A rule deciding whether a toggle is on. Each implementation chooses its own context-free result,
 * and getName identifies it.
 */
public interface Strategy {

    /**
     * Enables a toggle with prior configuration
     * @param parameters key-value map specified in the toggle
     *
     * @return true if the toggle is enabled according to the strategy
     */
    boolean isEnabled(Map<String, String> parameters);


    /**
     * Enable a toggle with run-time information
     * @param parameters key-value map specified in the toggle
     * @param unleashContext contains run-time information
     *
     * @return true if the toggle is enabled according to the strategy
     */
    boolean isEnabled(Map<String, String> parameters, UnleashContext unleashContext);


    /**
     * Get the strategy name
     *
     * @return the strategy name
     */
    String getName();
}

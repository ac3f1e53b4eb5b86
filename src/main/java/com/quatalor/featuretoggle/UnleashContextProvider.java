package com.quatalor.featuretoggle;

/**
 * Supplies an UnleashContext on demand through a single getter.
 */
public interface UnleashContextProvider {
    UnleashContext getContext();
}

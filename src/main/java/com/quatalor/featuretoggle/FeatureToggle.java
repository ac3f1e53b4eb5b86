package com.quatalor.featuretoggle;

import java.util.List;
import java.util.Map;

/**
 * A toggle as the toggle server defines it: its name, whether it is enabled at all, and the
 * strategies (with their parameters) that decide it for a context.
 */
public class FeatureToggle {

    public static class ActivationStrategy {
        private final String mName;
        private final Map<String, String> mParameters;

        public ActivationStrategy(String name, Map<String, String> parameters) {
            mName = name;
            mParameters = parameters;
        }

        public String getName() {
            return mName;
        }

        public Map<String, String> getParameters() {
            return mParameters;
        }

        @Override
        public String toString() {
            return mName + mParameters;
        }
    }

    private final String mName;
    private final boolean mEnabled;
    private final List<ActivationStrategy> mStrategies;

    public FeatureToggle(String name, boolean enabled, List<ActivationStrategy> strategies) {
        mName = name;
        mEnabled = enabled;
        mStrategies = strategies;
    }

    public String getName() {
        return mName;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public List<ActivationStrategy> getStrategies() {
        return mStrategies;
    }

    @Override
    public String toString() {
        return mName + " " + (mEnabled ? "enabled" : "disabled") + " " + mStrategies;
    }
}

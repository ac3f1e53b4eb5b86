/*
 * Rolls a toggle out to a share of sessions: the session id, with the optional "groupId"
 * parameter, is turned into a number by StrategyUtils and compared with the "percentage"
 * parameter.
 */
package com.quatalor.featuretoggle.strategy;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Map;

public final class GradualRolloutSessionIdStrategy implements Strategy {

    private static final String NAME = "gradualRolloutSessionId";
    protected static final String PERCENTAGE = "percentage";
    protected static final String GROUP_ID = "groupId";

    @Override
    public boolean isEnabled(Map<String, String> parameters, UnleashContext unleashContext) {
        String sessionId = unleashContext.getSessionId();

        // A missing or blank session id cannot be bucketed, so it disables the toggle.
        if (sessionId == null || sessionId.trim().length() == 0) {
            return false;
        }

        boolean isEnabled = false;
        int percentage = StrategyUtils.getPercentage(parameters.get(PERCENTAGE));
        // A missing groupId is passed on as an empty string rather than null.
        int normalizedId = StrategyUtils.getNormalizedNumber(sessionId, parameters.get(GROUP_ID) != null ? parameters.get(GROUP_ID) : "");
        // For example, percentage 30 enables a normalized id of 30 or below and rejects 31; a
        // percentage of 0 or below disables every session.
        if ((percentage > 0) && (normalizedId <= percentage)) {
            isEnabled = true;
        }
        return isEnabled;
    }

    @Override
    public boolean isEnabled(Map<String, String> parameters) {
        return false;
    }

    @Override
    public String getName() {
        return NAME;
    }
}

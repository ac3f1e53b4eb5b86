/*
 * Matches the caller's remote address against a configured list; the context-free overload reports
 * disabled.
 */
package com.quatalor.featuretoggle.strategy;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Map;

/**
 * Enabled when any entry of the "IPs" parameter equals the context remote address.
 */
public final class RemoteAddressStrategy implements Strategy {

    protected static final String PARAM = "IPs";
    private static final String STRATEGY_NAME = "remoteAddress";


    @Override
    public boolean isEnabled(Map<String, String> parameters, UnleashContext unleashContext) {
        // Without an "IPs" parameter no address can match.
        String addresses = parameters.get(PARAM);

        if (addresses != null) {
            String[] addressList = addresses.split(",\\s*");

            for (String entry : addressList) {
                // Comparison is exact string equality, so ranges or masks written in the list
                // never match.
                if (entry.equals(unleashContext.getRemoteAddress())) {
                    return true;
                }
            }
        }

        return false;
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

package com.quatalor.featuretoggle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The run-time facts a toggle's strategies decide on: the user, the session, the remote address
 * and named properties (such as "devkey" and "url").
 */
public class UnleashContext {
    private final String mUserId;
    private final String mSessionId;
    private final String mRemoteAddress;
    private final Map<String, String> mProperties;

    public UnleashContext(String userId, String sessionId, String remoteAddress, Map<String, String> properties) {
        mUserId = userId;
        mSessionId = sessionId;
        mRemoteAddress = remoteAddress;
        mProperties = properties == null ? Collections.<String, String>emptyMap() : new HashMap<>(properties);
    }

    public String getUserId() {
        return mUserId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getRemoteAddress() {
        return mRemoteAddress;
    }

    public Map<String, String> getProperties() {
        return mProperties;
    }
}

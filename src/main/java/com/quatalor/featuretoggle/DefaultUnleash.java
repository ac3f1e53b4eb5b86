/*
 * Keeps the latest feature toggles fetched as JSON from the toggles endpoint and answers whether a
 * named toggle is on. start schedules refreshToggles on an executor, and each refresh downloads
 * the body, parses it into a fresh map in server order and swaps the volatile reference whole, so
 * a reader sees either the old set or the new one. Every isEnabled overload funnels into the
 * three-argument form, which looks the toggle up, refuses a disabled one and asks its strategies
 * in turn. Strategies are found by name in a map filled once in the constructor, and a name with
 * no entry falls back to the unknown strategy.
 */
package com.quatalor.featuretoggle;

import android.content.Context;
import android.util.Log;

import com.quatalor.browsersdk.apiclient.FillrWidgetDownloader;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.featuretoggle.strategy.BlackListUrlStrategy;
import com.quatalor.featuretoggle.strategy.DefaultStrategy;
import com.quatalor.featuretoggle.strategy.DevKeyStrategy;
import com.quatalor.featuretoggle.strategy.GradualRolloutSessionIdStrategy;
import com.quatalor.featuretoggle.strategy.GradualRolloutUserIdStrategy;
import com.quatalor.featuretoggle.strategy.RemoteAddressStrategy;
import com.quatalor.featuretoggle.strategy.Strategy;
import com.quatalor.featuretoggle.strategy.UnknownStrategy;
import com.quatalor.featuretoggle.util.UnleashScheduledExecutor;
import com.quatalor.featuretoggle.util.UnleashScheduledExecutorImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

/**
 * Holds the toggles fetched from the toggle server, which answers
 * {"features": [{"name": …, "enabled": …, "strategies": [{"name": …, "parameters": {…}}]}]}.
 * A toggle is on when it is enabled and any of its strategies says so for the context.
 */
public class DefaultUnleash implements Unleash {
    private static final String LOGTAG = "Unleash";

    private final UnleashContextProvider mContextProvider;
    private final UnleashScheduledExecutor mExecutor = new UnleashScheduledExecutorImpl();
    /**
     * Keyed by each strategy's getName(); if two strategies shared a name, the later one in the
     * constructor's array would replace the earlier.
     */
    private final Map<String, Strategy> mStrategies = new HashMap<>();
    /**
     * Held apart from the map so isEnabled can use it for any strategy name the server sends that
     * has no entry.
     */
    private final Strategy mUnknownStrategy = new UnknownStrategy();
    /**
     * Starts empty, so isEnabled returns its default for every name until the first fetch parses
     * successfully.
     */
    private volatile Map<String, FeatureToggle> mToggles = Collections.emptyMap();
    /**
     * Stays non-null after the first start, and that is what keeps later calls from scheduling a
     * second refresh loop.
     */
    private ScheduledFuture mRefreshTask;

    /**
     * The provider gives the context of the overloads that take none; it may be null, and then
     * they ask the strategies without context.
     */
    public DefaultUnleash(UnleashContextProvider contextProvider) {
        mContextProvider = contextProvider;
        Strategy[] strategies = {new DefaultStrategy(), new DevKeyStrategy(), new BlackListUrlStrategy(),
                new GradualRolloutUserIdStrategy(), new GradualRolloutSessionIdStrategy(),
                new RemoteAddressStrategy(), mUnknownStrategy};
        for (Strategy strategy : strategies) {
            mStrategies.put(strategy.getName(), strategy);
        }
    }

    /**
     * Fetches the toggles now on the executor's thread, then every intervalSeconds. Only the first
     * call schedules.
     */
    public synchronized void start(final Context context, long intervalSeconds) {
        if (mRefreshTask == null) {
            // An initial delay of 0 runs the first fetch at once on the executor's thread, and
            // later fetches run every intervalSeconds.
            mRefreshTask = mExecutor.setInterval(new Runnable() {
                @Override
                public void run() {
                    // Uses the Context from the first start call for every later refresh.
                    refreshToggles(context);
                }
            }, 0, intervalSeconds);
        }
    }

    /**
     * Fetches on the calling thread. On failure the toggles held so far stay.
     */
    @Override
    public void refreshToggles(Context context) {
        String body = FillrWidgetDownloader.getContent(APIEndpoint.TOGGLES.getUrl(), false);
        if (body == null) {
            Log.e(LOGTAG, "Could not fetch toggles from " + APIEndpoint.TOGGLES.getUrl());
            return;
        }
        try {
            // parseToggles builds its own map, so an exception partway through leaves the previous
            // toggles in place rather than a half-filled set.
            mToggles = parseToggles(body);
        } catch (JSONException e) {
            Log.e(LOGTAG, "Could not read toggles: " + e);
        }
    }

    private static Map<String, FeatureToggle> parseToggles(String json) throws JSONException {
        Map<String, FeatureToggle> toggles = new LinkedHashMap<>();
        // A body without a "features" array throws here and the whole refresh is dropped.
        JSONArray features = new JSONObject(json).getJSONArray("features");
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.getJSONObject(i);
            List<FeatureToggle.ActivationStrategy> strategies = new ArrayList<>();
            JSONArray strategyArray = feature.optJSONArray("strategies");
            // A feature with no "strategies" array gets an empty list, and isEnabled then returns
            // false for it even when it is enabled.
            for (int j = 0; strategyArray != null && j < strategyArray.length(); j++) {
                JSONObject strategy = strategyArray.getJSONObject(j);
                Map<String, String> parameters = new HashMap<>();
                JSONObject parameterObject = strategy.optJSONObject("parameters");
                if (parameterObject != null) {
                    for (Iterator<String> keys = parameterObject.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        parameters.put(key, parameterObject.getString(key));
                    }
                }
                // A strategy without "name" throws and abandons the whole parse.
                strategies.add(new FeatureToggle.ActivationStrategy(strategy.getString("name"), parameters));
            }
            String name = feature.getString("name");
            // A missing "enabled" reads as false; a repeated name replaces the earlier toggle but
            // keeps the first one's position in the LinkedHashMap.
            toggles.put(name, new FeatureToggle(name, feature.optBoolean("enabled"), strategies));
        }
        return toggles;
    }

    @Override
    public boolean isEnabled(String featureName, UnleashContext context, boolean defaultSetting) {
        FeatureToggle toggle = mToggles.get(featureName);
        // The default applies only to names the server did not send; a known but disabled toggle
        // gives false whatever the default.
        if (toggle == null) {
            return defaultSetting;
        }
        if (!toggle.isEnabled()) {
            return false;
        }
        // Strategies are asked in server order and the first one that says yes wins.
        for (FeatureToggle.ActivationStrategy activation : toggle.getStrategies()) {
            Strategy strategy = mStrategies.get(activation.getName());
            if (strategy == null) {
                strategy = mUnknownStrategy;
            }
            // With no context the strategy is asked through its one-argument form with only the
            // parameters.
            boolean enabled = context != null
                    ? strategy.isEnabled(activation.getParameters(), context)
                    : strategy.isEnabled(activation.getParameters());
            if (enabled) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEnabled(String featureName, UnleashContext context) {
        return isEnabled(featureName, context, false);
    }

    @Override
    public boolean isEnabled(String featureName, boolean defaultValue) {
        return isEnabled(featureName, mContextProvider != null ? mContextProvider.getContext() : null, defaultValue);
    }

    @Override
    public boolean isEnabled(String featureName) {
        return isEnabled(featureName, false);
    }

    @Override
    public List<String> getFeatureToggleNames() {
        // A copy, so the caller's list does not change when a refresh replaces the map.
        return new ArrayList<>(mToggles.keySet());
    }

    @Override
    public FeatureToggle getFeatureToggleDefinition(String featureToggleKey) {
        return mToggles.get(featureToggleKey);
    }

    /**
     * One line per toggle: its name, enabled or disabled, and its strategies with their parameters.
     */
    @Override
    public String getToggleCollectionAsStringOutput() {
        StringBuilder output = new StringBuilder();
        // Each line comes from FeatureToggle.toString, e.g. a toggle "beta" with one parameterless
        // "default" strategy prints "beta enabled [default{}]".
        for (FeatureToggle toggle : mToggles.values()) {
            output.append(toggle).append('\n');
        }
        return output.toString();
    }
}

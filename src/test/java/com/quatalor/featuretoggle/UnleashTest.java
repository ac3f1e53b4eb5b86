/*
 * Checks the feature-toggle client against toggle sets served by a StubServer. setUp starts the
 * server and points the system property quatalor.stub.toggles at a temp file, which serve rewrites
 * before each refreshToggles. eachStrategyDecidesItsToggle puts one toggle per strategy through a
 * matching and a non-matching UnleashContext, and checks the percentage rollouts give a stable
 * answer for a given id. aToggleTheServerLacksAnswersTheDefault covers absent toggles and a failed
 * fetch. The last test drives the FeatureToggleManagerImp singleton, whose URL set by setUrl is
 * used when a toggle is queried.
 */
package com.quatalor.featuretoggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quatalor.browsersdk.FeatureToggleManagerImp;
import com.quatalor.core.R;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnleashTest {
    private StubServer mServer;
    private File mToggleFile;
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(0).start();
        System.setProperty(APIEndpoint.BASE_URL_SETTING, mServer.getBaseUrl());
        mToggleFile = File.createTempFile("toggles", ".json");
        mToggleFile.deleteOnExit();
        System.setProperty("quatalor.stub.toggles", mToggleFile.getPath());
    }

    @After
    public void tearDown() {
        // Leave the SDK's toggles as the stand-in serves them by default.
        System.clearProperty("quatalor.stub.toggles");
        // Refreshed before stop so the fetch still reaches a running server.
        FeatureToggleManagerImp.getInstance().refreshToggles(mContext);
        mServer.stop();
    }

    /** Each entry: name, enabled, strategy name, parameters as JSON. */
    private void serve(String... toggles) throws Exception {
        StringBuilder json = new StringBuilder("{\"features\":[");
        for (int i = 0; i < toggles.length; i += 4) {
            json.append(i > 0 ? "," : "").append("{\"name\":\"").append(toggles[i]).append("\",\"enabled\":")
                    .append(toggles[i + 1]).append(",\"strategies\":[{\"name\":\"").append(toggles[i + 2])
                    .append("\",\"parameters\":").append(toggles[i + 3]).append("}]}");
        }
        Files.write(mToggleFile.toPath(), json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The dev key and URL go in the context's property map under "devkey" and "url", where the
     * devkey and blacklist strategies look for them.
     */
    private static UnleashContext context(String user, String session, String address, String devKey, String url) {
        Map<String, String> properties = new HashMap<>();
        properties.put("devkey", devKey);
        properties.put("url", url);
        return new UnleashContext(user, session, address, properties);
    }

    @Test
    public void eachStrategyDecidesItsToggle() throws Exception {
        serve("on", "true", "default", "{}",
                "off", "false", "default", "{}",
                "unknown", "true", "someNewStrategy", "{}",
                "devkey", "true", "devkey", "{\"a\":\"key-1\",\"b\":\"key-2\"}",
                "blacklist", "true", "blacklist", "{\"urls\":\"/checkout,,/cart\"}",
                "remote", "true", "remoteAddress", "{\"IPs\":\"10.0.0.5, 192.168.1.7\"}",
                "user0", "true", "gradualRolloutUserId", "{\"percentage\":\"0\"}",
                "user100", "true", "gradualRolloutUserId", "{\"percentage\":\"100\"}",
                "user50", "true", "gradualRolloutUserId", "{\"percentage\":\"50\",\"groupId\":\"g\"}",
                "session0", "true", "gradualRolloutSessionId", "{\"percentage\":\"0\"}",
                "session100", "true", "gradualRolloutSessionId", "{\"percentage\":\"100\"}",
                "session50", "true", "gradualRolloutSessionId", "{\"percentage\":\"50\",\"groupId\":\"g\"}");
        DefaultUnleash unleash = new DefaultUnleash(null);
        unleash.refreshToggles(mContext);
        // match satisfies each targeted strategy: its address is listed in IPs, key-2 is one of
        // the devkey parameter values, and its URL contains /checkout. other misses all three.
        UnleashContext match = context("u", "s", "10.0.0.5", "key-2", "https://shop.example/checkout?step=1");
        UnleashContext other = context("u", "s", "10.0.0.6", "key-3", "https://shop.example/home");

        assertTrue(unleash.isEnabled("on", other));
        // The default given as the third argument does not turn on a disabled toggle or one whose
        // strategy is unknown.
        assertFalse(unleash.isEnabled("off", match, true));
        assertFalse(unleash.isEnabled("unknown", match, true));
        for (String toggle : new String[] {"devkey", "blacklist", "remote"}) {
            assertTrue(toggle, unleash.isEnabled(toggle, match));
            // The empty entry between the commas in the blacklist urls does not make /home match.
            assertFalse(toggle, unleash.isEnabled(toggle, other));
        }
        // A partial address and a null address both fail the remoteAddress check.
        assertFalse(unleash.isEnabled("remote", context("u", "s", "10.0.0", "", "")));
        assertFalse(unleash.isEnabled("remote", context("u", "s", null, "", "")));
        assertFalse(unleash.isEnabled("user0", match));
        assertTrue(unleash.isEnabled("user100", match));
        // Even at 100%, a blank user id or a null session id leaves the rollout toggle off.
        assertFalse(unleash.isEnabled("user100", context(" ", "s", "", "", "")));
        assertFalse(unleash.isEnabled("session0", match));
        assertTrue(unleash.isEnabled("session100", match));
        assertFalse(unleash.isEnabled("session100", context("u", null, "", "", "")));

        // At 50% about half the ids are in, and each id always gets the same answer.
        DefaultUnleash again = new DefaultUnleash(null);
        again.refreshToggles(mContext);
        int[] enabledCounts = new int[2];
        for (int i = 0; i < 200; i++) {
            UnleashContext idContext = context("id-" + i, "id-" + i, "", "", "");
            for (int j = 0; j < 2; j++) {
                String toggle = j == 0 ? "user50" : "session50";
                enabledCounts[j] += unleash.isEnabled(toggle, idContext) ? 1 : 0;
                assertEquals(unleash.isEnabled(toggle, idContext), again.isEnabled(toggle, idContext));
            }
        }
        assertTrue(enabledCounts[0] > 70 && enabledCounts[0] < 130 && enabledCounts[1] > 70 && enabledCounts[1] < 130);
    }

    @Test
    public void aToggleTheServerLacksAnswersTheDefault() throws Exception {
        serve("on", "true", "default", "{}");
        DefaultUnleash unleash = new DefaultUnleash(null);
        unleash.refreshToggles(mContext);
        // An absent toggle returns the default passed in, and false when none is given.
        assertTrue(unleash.isEnabled("absent", true));
        assertFalse(unleash.isEnabled("absent", false));
        assertFalse(unleash.isEnabled("absent"));
        assertTrue(unleash.isEnabled("on"));

        // A failed fetch keeps the toggles held.
        mServer.stop();
        unleash.refreshToggles(mContext);
        assertTrue(unleash.isEnabled("on"));
        // A new server is started so that tearDown has a live one to refresh against and stop.
        setUp();
    }

    @Test
    public void theSdkAnswersFromTheFetchedTogglesForItsContext() throws Exception {
        // The devkey strategy is given the SDK's own key from resources, so the manager's context
        // matches it.
        String devKey = mContext.getString(R.string.fillr_sdk_dev_key);
        FeatureToggleManagerImp toggles = FeatureToggleManagerImp.getInstance();
        serve("abandonment-tracking", "true", "devkey", "{\"keys\":\"" + devKey + "\"}",
                "android-native-autofill", "false", "default", "{}");
        toggles.refreshToggles(mContext);
        assertTrue(toggles.isAbandonmentTrackingEnabled());
        assertFalse(toggles.isAndroidNativeAutofillEnabled());

        serve("abandonment-tracking", "true", "blacklist", "{\"urls\":\"/checkout\"}",
                "android-native-autofill", "true", "default", "{}");
        toggles.refreshToggles(mContext);
        // The URL is set after the refresh, and the blacklist answer follows the current URL at
        // each query.
        toggles.setUrl("https://shop.example/home");
        assertFalse(toggles.isAbandonmentTrackingEnabled());
        toggles.setUrl("https://shop.example/checkout");
        assertTrue(toggles.isAbandonmentTrackingEnabled());
        assertTrue(toggles.isAndroidNativeAutofillEnabled());
    }
}

/*
 * Tests FillrMockProfile's fallback when the mock profile download fails. The first buildProfile
 * returns null while loading is under way. After the main looper is drained, a second call returns
 * the profile read from the bundled asset, and a toast reports the failed download.
 */
package acr.browser.lightning.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FillrMockProfileTest {

    @Test
    public void failedDownloadFallsBackToTheBundledProfile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Background work now runs inline within the calling thread; only the results posted back
        // to the main looper wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FillrMockProfile mockProfile = new FillrMockProfile();

        // The download of the mock profile host fails here, so the asset is loaded instead.
        assertNull(mockProfile.buildProfile(context));
        // Delivers the queued main-thread results, including the one that stores the profile and
        // shows the toast.
        shadowOf(Looper.getMainLooper()).idle();

        // The second call returns the profile that the first call's loading left behind.
        JSONObject profile = mockProfile.buildProfile(context);
        assertEquals("Jane", profile.getString("PersonalDetails.FirstName"));
        assertEquals("Download mock data failed - using local data", ShadowToast.getTextOfLatestToast());
    }
}

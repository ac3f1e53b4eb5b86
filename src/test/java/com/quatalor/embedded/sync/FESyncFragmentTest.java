/*
 * Exports a profile through FESyncFragment, wipes the app to a fresh-install state, then imports
 * it with the export PIN. setUp and tearDown run a StubServer and point APIEndpoint at it, as in
 * FESDKMainActivityTest. The export is confirmed in a dialog and then needs a new PIN, because the
 * profile still had the generated one. That PIN is entered in a second FESDKMainActivity built
 * from the requested intent, and its result is handed back to the first. Each step starts
 * ProfileSyncService, which runSyncService runs by hand and waits on until it shows a toast. The
 * import asks for the PIN in a dialog and should restore the original first name.
 */
package com.quatalor.embedded.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.quatalor.FillrApplication;
import com.quatalor.core.R;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivityTest;
import com.quatalor.stub.StubServer;
import com.quatalor.sync.ProfileSyncService;

import net.oneformapp.ProfileStore_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FESyncFragmentTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new StubServer(0).start();
        System.setProperty(APIEndpoint.BASE_URL_SETTING, mServer.getBaseUrl());
        FillrApplication.getInstance().init(mContext);
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty(APIEndpoint.BASE_URL_SETTING);
    }

    /**
     * Runs the service the activity started and waits up to about 5 s (500 polls of 10 ms, idling
     * the main looper each time) for one more toast. It then requires the newest toast text to
     * match.
     */
    private void runSyncService(Activity activity, String expectedToast) throws InterruptedException {
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(ProfileSyncService.class.getName(), service.getComponent().getClassName());
        // The toast count is taken before the service runs, so a toast already shown cannot end
        // the wait early.
        int toasts = ShadowToast.shownToastCount();
        // Robolectric does not run started services by itself, so the service is created here and
        // sent one start command.
        Robolectric.buildService(ProfileSyncService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportThenImportRestoresTheProfileOnAFreshInstall() throws Exception {
        ProfileStore_.getInstance_(mContext).setData("PersonalDetails.FirstName", "Jane");
        ProfileStore_.getInstance_(mContext).store();
        FESDKMainActivity activity = FESDKMainActivityTest.start(new Intent(mContext, FESDKMainActivity.class));
        shadowOf(activity).clickMenuItem(R.id.fe_menu_sync);
        ShadowLooper.idleMainLooper();
        FESyncFragment sync = (FESyncFragment) activity.getSupportFragmentManager().findFragmentByTag(FESyncFragment.TAG);

        // Export: confirm, create a PIN (the profile had the generated one), then the upload.
        sync.getView().findViewById(R.id.f_sync_export).performClick();
        // The positive button confirms the export dialog; idling then lets the fragment ask for a
        // new PIN.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult pinRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(pinRequest.intent.getBooleanExtra("FESDKMainActivity_EXTRA_CREATE_PASSWORD", false));
        FESDKMainActivity pinActivity = FESDKMainActivityTest.start(pinRequest.intent);
        FESDKMainActivityTest.typePin(pinActivity, "8642");
        FESDKMainActivityTest.typePin(pinActivity, "8642");
        // The PIN activity was built on its own, so its result code is passed back to the sync
        // screen's activity with receiveResult.
        shadowOf(activity).receiveResult(pinRequest.intent, shadowOf(pinActivity).getResultCode(), null);
        runSyncService(activity, mContext.getString(R.string.fillr_sync_done));

        // A fresh install: no preferences, no PIN, no profile.
        new AppPreferenceStore(mContext).clearPreferences();
        // Clearing these preferences as well as the app's own, and deleting the profile file,
        // leaves nothing of the export behind.
        mContext.getSharedPreferences("com.quatalor.authentication", Context.MODE_PRIVATE).edit().clear().commit();
        // assertTrue also proves a profile file existed to delete.
        assertTrue(ProfileStore_.getInstance_(mContext).getProfileFile().delete());
        // Re-initialised so that the application state matches a first start before the import.
        FillrApplication.getInstance().init(mContext);
        assertNull(ProfileStore_.getInstance_(mContext).getData("PersonalDetails.FirstName"));

        // Import: the PIN of the export opens the downloaded profile.
        sync.getView().findViewById(R.id.f_sync_import).performClick();
        AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(pinDialog).getView()).setText("8642");
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        runSyncService(activity, mContext.getString(R.string.fillr_sync_done));
        assertTrue(ProfileStore_.getInstance_(mContext).load());
        assertEquals("Jane", ProfileStore_.getInstance_(mContext).getData("PersonalDetails.FirstName"));
    }
}

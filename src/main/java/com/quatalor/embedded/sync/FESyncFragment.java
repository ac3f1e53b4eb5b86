/*
 * Runs profile export and import through a background sync service, with a PIN screen and dialogs
 * in front of each. Export asks for confirmation and opens the PIN activity with REQUEST_CODE. On
 * an OK result it records analytics and starts the service with the export type. Import opens the
 * PIN-entry dialog directly when the stored PIN is the default. Otherwise it first goes through
 * the PIN activity with REQUEST_CODE_IMPORT, and the entered text then reaches the service as the
 * sync key.
 */
package com.quatalor.embedded.sync;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.quatalor.core.R;
import com.quatalor.core.analytics.app.FillrSyncScreenAnalytics;
import com.quatalor.embedded.browsersdk.activity.FESDKMainActivity;
import com.quatalor.sync.ProfileSyncService;
import com.quatalor.sync.controller.DropboxSyncAPI;
import com.quatalor.sync.helper.PinEntryDialogHelper;
import com.quatalor.sync.view.SyncFragment;

import net.oneformapp.ProfileStore_;
import net.oneformapp.helper.DialogUtil;

public class FESyncFragment extends SyncFragment {
    /**
     * The two request codes tell onActivityResult which flow the PIN activity was opened for, so
     * they must stay distinct.
     */
    public static final int REQUEST_CODE = 0;
    public static final int REQUEST_CODE_IMPORT = 1;
    public static final String TAG = "fe_sync_fragment";

    public static FESyncFragment newInstance() {
        return new FESyncFragment();
    }

    @Override
    public void startExport() {
        // Returns early while the fragment is inactive or a sync is already running, so a second
        // export cannot be started on top of one in progress.
        if (!isActive() || mSync.isDropboxServiceRunning()){
            return;
        }
        DialogUtil.showConfirmationDialog(getContext(),
                getString(R.string.fillr_export_profile),
                getString(R.string.fillr_upload_profile_dropbox),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPinActivity(REQUEST_CODE);
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void startImport() {
        if (!isActive() || mSync.isDropboxServiceRunning()){
            return;
        }
        // With only the default PIN there is nothing to verify, so the PIN activity is skipped.
        if (mPreferenceStore.isDefaultPin()) {
            showImportProfileDialog();
        } else {
            startPinActivity(REQUEST_CODE_IMPORT);
        }
    }

    private void showImportProfileDialog() {
        DialogUtil.showImportProfileAuthDialog(getActivity(), new PinEntryDialogHelper.PinEntryDialogListener() {
            @Override
            public void onPinEntered(String pinText, DialogInterface dialog) {
                mSyncAnalytics.sendEvent(FillrSyncScreenAnalytics.SYNC_IMPORT);
                ProfileStore_.getInstance_(getContext()).loadStoredPin();
                // Launch import
                launchImportService(pinText);
                dialog.dismiss();
            }
        });
    }

    private void launchImportService(String syncKey) {
        Intent service = new Intent(getContext(), ProfileSyncService.class);
        // The sync type is sent as the enum ordinal, so reordering the SyncType constants changes
        // which operation an existing value selects.
        service.putExtra("sync_type", DropboxSyncAPI.SyncType.IMPORT.ordinal());
        service.putExtra("sync_key", syncKey);
        getContext().startService(service);
    }

    private void startPinActivity(int requestCode) {
        Intent pinIntent = new Intent(getActivity(), FESDKMainActivity.class);
        // With no PIN or only the default one, the activity is asked to create a password;
        // otherwise it is asked to load the profile.
        if (!mPreferenceStore.hasPinSetup() || mPreferenceStore.isDefaultPin())
            pinIntent.putExtra("FESDKMainActivity_EXTRA_CREATE_PASSWORD", true);
        else
            pinIntent.putExtra("FESDKMainActivity_EXTRA_LOAD_PROFILE", true);

        pinIntent.putExtra("FESDKMainActivity_EXTRA_ORIGINATING_VIEW", TAG);
        pinIntent.putExtra("FESDKMainActivity_EXTRA_ORIGINATING_CODE", requestCode);
        pinIntent.putExtra("FESDKMainActivity_EXTRA_TOGGLE_PASSWORD", 1);

        startActivityForResult(pinIntent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled PIN screen, ends both flows with no action; export
        // sends no sync key, unlike import.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mSyncAnalytics.sendEvent(FillrSyncScreenAnalytics.SYNC_EXPORT);
            Intent service = new Intent(getContext(), ProfileSyncService.class);
            service.putExtra("sync_type", DropboxSyncAPI.SyncType.EXPORT.ordinal());
            getContext().startService(service);
        } else if (requestCode == REQUEST_CODE_IMPORT && resultCode == Activity.RESULT_OK) {
            showImportProfileDialog();
        }
    }
}

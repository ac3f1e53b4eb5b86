/*
 * Handles one sync on the IntentService worker thread and raises the shared running flag of
 * DropboxSyncAPI while it works. Afterwards it shows a toast saying whether the sync succeeded.
 */
package com.quatalor.sync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.sync.controller.DropboxSyncAPI;

import net.oneformapp.ProfileStore_;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Syncs the profile through the storage server, off the main thread. Export (sync_type EXPORT)
 * uploads the encrypted profile file; import (IMPORT) downloads it and opens it with sync_key,
 * the PIN it was exported under, replacing the profile here.
 */
public class ProfileSyncService extends IntentService {

    public ProfileSyncService() {
        super("ProfileSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The extra is an index into SyncType. A missing extra gives 0, which is IMPORT.
        DropboxSyncAPI.SyncType type = DropboxSyncAPI.SyncType.values()[intent.getIntExtra("sync_type", 0)];
        DropboxSyncAPI sync = new DropboxSyncAPI(this);
        ProfileStore_ profileStore = ProfileStore_.getInstance_(this);
        boolean done = false;
        DropboxSyncAPI.setServiceRunning(true);
        try {
            if (type == DropboxSyncAPI.SyncType.EXPORT) {
                File profileFile = profileStore.getProfileFile();
                // With no profile file yet, store writes one first. When store fails, the export
                // counts as not done.
                if (profileFile.exists() || profileStore.store()) {
                    sync.upload(Files.readAllBytes(profileFile.toPath()));
                    done = true;
                }
            } else {
                String syncKey = intent.getStringExtra("sync_key");
                // A missing key, a download error and a key that does not open the file all end in
                // the failure toast.
                done = syncKey != null && profileStore.importProfile(sync.download(), syncKey.toCharArray());
            }
        } catch (IOException e) {
            ErrorReportHandler.reportException(e);
        } finally {
            // Cleared in finally, so the flag drops even when the sync throws.
            DropboxSyncAPI.setServiceRunning(false);
        }
        final int message = done ? R.string.fillr_sync_done : R.string.fillr_sync_failed;
        // Toasts need the main thread, and this code runs on the worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

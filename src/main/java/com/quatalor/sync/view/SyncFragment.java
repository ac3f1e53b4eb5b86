/*
 * Lays out the sync screen and sends taps on its export and import buttons to startExport and
 * startImport, which subclasses implement.
 */
package com.quatalor.sync.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatalor.core.BaseFragment;
import com.quatalor.core.R;
import com.quatalor.core.analytics.app.FillrSyncScreenAnalytics;
import com.quatalor.sync.controller.DropboxSyncAPI;

/**
 * The sync screen: an export and an import button. Subclasses say how each one starts.
 */
public abstract class SyncFragment extends BaseFragment {

    /**
     * Null until onCreate. The button handlers only exist once the view is created, which comes
     * after onCreate.
     */
    protected DropboxSyncAPI mSync = null;
    protected FillrSyncScreenAnalytics mSyncAnalytics = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSync = new DropboxSyncAPI(getContext());
        mSyncAnalytics = new FillrSyncScreenAnalytics(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attach set to false, the fragment manager adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.f_sync_fragment, container, false);
        rootView.findViewById(R.id.f_sync_export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExport();
            }
        });
        rootView.findViewById(R.id.f_sync_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImport();
            }
        });
        return rootView;
    }

    /**
     * False before the fragment is added or while it is hidden.
     */
    public boolean isActive() {
        // Both checks are needed, because a hidden fragment is still added.
        return isAdded() && isVisible();
    }

    @Override
    public void onBackStackChanged() {
        // getString needs the fragment to be attached to its activity, so the title is set only
        // while the fragment is added.
        if (isAdded()) {
            setFillrActionBarTitleTitle(getString(R.string.fillr_sync));
        }
    }

    public abstract void startExport();

    public abstract void startImport();
}

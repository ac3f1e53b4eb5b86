package com.quatalor.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list of the profile's elements on the home screen; taps on its rows go to the listener.
 */
public abstract class BaseProfileHomeListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ProfileHomeListItemListener {
        /**
         * v is the tapped row, or the tapped button of the feedback header; position is the
         * adapter position.
         */
        void onItemClicked(View v, int position);
    }

    protected final ProfileHomeListItemListener mListener;

    protected BaseProfileHomeListViewAdapter(ProfileHomeListItemListener listener) {
        mListener = listener;
    }
}

/*
 * Shows the profile's elements in a RecyclerView, with an optional feedback header at position 0
 * whose initial visibility is read once from preferences. While the header is shown every element
 * position is shifted by one, so getElement, getItemViewType and getItemCount all read
 * mHasHeaderView. Taps on element rows are caught by the touch listener that setItemTouchListener
 * installs, and header button clicks by click listeners set when the header view is created.
 */
package com.quatalor.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatalor.core.R;
import com.quatalor.core.utilities.AppPreferenceStore;

import net.oneformapp.schema.Element;

import java.util.List;

/**
 * The profile's root elements, one row each, under the feedback header row while it is shown.
 */
public class FProfileHomeListViewAdapter extends BaseProfileHomeListViewAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ELEMENT = 1;
    /**
     * Each id must be present in the header layout, because onCreateViewHolder sets a click
     * listener on every one.
     */
    private static final int[] HEADER_BUTTONS = {R.id.btnOne, R.id.btnTwo, R.id.btn_feedback_skip,
            R.id.btn_feedback_rateus, R.id.btn_feedback_share};

    private final Context mContext;
    private List<Element> mElements;
    private boolean mHasHeaderView;

    public FProfileHomeListViewAdapter(Context context, List<Element> elements, ProfileHomeListItemListener listener) {
        super(listener);
        mContext = context;
        mElements = elements;
        mHasHeaderView = new AppPreferenceStore(context).sholdShowFeedbackForm();
    }

    /**
     * Taps on the list's element rows go to the listener with the row and its position.
     */
    public void setItemTouchListener(RecyclerView recyclerView) {
        // onSingleTapUp returning true makes onTouchEvent report true on the up event of a single
        // tap, so scrolls and long presses are not treated as clicks.
        final GestureDetector tapDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
                View row = view.findChildViewUnder(e.getX(), e.getY());
                if (row != null && tapDetector.onTouchEvent(e)) {
                    int position = view.getChildAdapterPosition(row);
                    // The header row is skipped here because its buttons report their own clicks,
                    // and NO_POSITION appears for a row whose adapter position is not known.
                    if (position != RecyclerView.NO_POSITION && getItemViewType(position) == TYPE_ELEMENT) {
                        mListener.onItemClicked(row, position);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Nothing here notifies the RecyclerView, so the caller must refresh it after changing the
     * header flag or the data.
     */
    public void setHasHeaderView(boolean hasHeaderView) {
        mHasHeaderView = hasHeaderView;
    }

    public void setElementData(List<Element> elements) {
        mElements = elements;
    }

    /**
     * The element at an adapter position (the header row counts as a position).
     */
    public Element getElement(int position) {
        // With the header shown, adapter position 1 maps to element 0; without it, the positions
        // match.
        return mElements.get(mHasHeaderView ? position - 1 : position);
    }

    @Override
    public int getItemViewType(int position) {
        return mHasHeaderView && position == 0 ? TYPE_HEADER : TYPE_ELEMENT;
    }

    @Override
    public int getItemCount() {
        // For example, three elements plus the header give four rows.
        return mElements.size() + (mHasHeaderView ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                    inflater.inflate(R.layout.f_home_feedback_header, parent, false)) {
            };
            for (int id : HEADER_BUTTONS) {
                holder.itemView.findViewById(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time and the button view itself is passed,
                        // so the listener can tell the buttons apart by id.
                        mListener.onItemClicked(v, holder.getAdapterPosition());
                    }
                });
            }
            return holder;
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.f_home_list_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row layout's root must be a TextView; the regex splits camel case, so "firstName"
        // shows as "first Name".
        if (getItemViewType(position) == TYPE_ELEMENT) {
            ((TextView) holder.itemView).setText(getElement(position).getName().replaceAll("([a-z])([A-Z])", "$1 $2"));
        }
    }
}

/*
 * Feeds a list of settings rows into a RecyclerView, inflating each row from one shared layout and
 * hiding the title, description and switch views when they have nothing to show. Taps on a row go
 * to the listener passed to the constructor. The switch appears only on the item whose id is 3.
 * Toggling that switch writes the new state into the item, then calls the optional check listener
 * set through setOnCheckedChangedListener.
 */
package com.quatalor.embedded.settings.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quatalor.core.R;

import java.util.ArrayList;

import net.oneformapp.preferences.AuthenticationStore;
import net.oneformapp.preferences.AuthenticationStore_;

public class PinSettingsAdapter extends RecyclerView.Adapter<PinSettingsAdapter.ViewHolder> {


    public static interface SettingsListItemClicked {
        public void onMenuItemClicked(View view);
    }

    public static interface OnCheckChangedListener{
        public void onChecked(CompoundButton buttonView,boolean isChecked);
    }

    /**
     * Holds one row's data; isChecked can change, because the switch handler in onBindViewHolder
     * writes the user's choice back here, so getItem later reports the latest state.
     */
    public static class SettingsListItem {
        String title;
        String desc;
        boolean isChecked=false;
        int id;

        public SettingsListItem(int id, String title, String desc,boolean isChecked) {
            this.title = title;
            this.desc = desc;
            this.id=id;
            this.isChecked=isChecked;
        }

        public int getId() {
            return id;
        }

        public boolean isChecked() {
            return isChecked;
        }
    }

    ArrayList<SettingsListItem> menuItems = new ArrayList<SettingsListItem>();
    OnCheckChangedListener onCheckChangedListener;
    SettingsListItemClicked mMenuListClickedlistener;
    AuthenticationStore store;

    /**
     * The list is stored as passed, not copied, and its type is a raw ArrayList, so every element
     * must be a SettingsListItem or onBindViewHolder fails with a ClassCastException.
     */
    public PinSettingsAdapter(Context context,ArrayList menuItems, SettingsListItemClicked listItemClick) {
        this.menuItems = menuItems;
        mMenuListClickedlistener=listItemClick;
        store= AuthenticationStore_.getInstance_(context);
    }

    /**
     * Provides a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     *
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public TextView mTextTitle, mTextDesc;
        public SwitchCompat switchCompat;

        public ViewHolder(View v, final SettingsListItemClicked listener) {
            super(v);

            mTextTitle = (TextView) v.findViewById(R.id.fe_txt_title);
            mTextDesc = (TextView) v.findViewById(R.id.fe_txt_desc);


            switchCompat = (SwitchCompat) v.findViewById(R.id.switchPin);


            mView = v;
            // The click handler is attached once per holder and survives recycling; the row's
            // position is available to the listener only through the view tag set in
            // onBindViewHolder.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onMenuItemClicked(view);
                }
            });
        }
    }


    @Override
    public PinSettingsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fe_menu_item_row, parent, false);
        return new ViewHolder(view, mMenuListClickedlistener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        SettingsListItem item = menuItems.get(position);
        // A null, empty or whitespace-only title, such as "  ", collapses the view with GONE so it
        // takes no space; VISIBLE is set again explicitly because a recycled holder may still
        // carry GONE from an earlier row.
        if (item.title != null && item.title.trim().length() > 0) {
            viewHolder.mTextTitle.setText(item.title);
            viewHolder.mTextTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTextTitle.setVisibility(View.GONE);
        }
        if (item.desc != null && item.desc.trim().length() > 0) {
            viewHolder.mTextDesc.setText(item.desc);
            viewHolder.mTextDesc.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTextDesc.setVisibility(View.GONE);
        }

            // Only the item with id 3 gets a working switch; every other row hides it.
            if(item.id==3)

            {
                // Restores the switch from the stored flag so that a recycled holder shows this
                // item's state rather than the previous row's.
                viewHolder.switchCompat.setChecked(item.isChecked);
                // The lambda captures this item, so a toggle updates that list element directly;
                // with no check listener set, the change is only stored.
                viewHolder.switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    item.isChecked = isChecked;
                    if (onCheckChangedListener != null) onCheckChangedListener.onChecked(buttonView, isChecked);
                });
                viewHolder.switchCompat.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.switchCompat.setVisibility(View.GONE);
            }



        // Tags the row with its adapter position so the click listener can look the item up with
        // getItem.
        viewHolder.mView.setTag(position);
    }
    /**
     * Rows that are already bound read this field only when toggled, so a listener set after
     * binding still receives their changes.
     */
    public void setOnCheckedChangedListener(OnCheckChangedListener listener){
        this.onCheckChangedListener=listener;

    }

    // Return the size of your data (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to getItemCount() minus 1, as
     * ArrayList.get does.
     */
    public SettingsListItem getItem(int position) {
        return menuItems.get(position);
    }


}

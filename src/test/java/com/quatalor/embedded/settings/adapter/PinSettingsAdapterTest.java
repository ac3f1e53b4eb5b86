/*
 * Builds a PinSettingsAdapter over two items and binds both into one reused ViewHolder. This
 * checks the title, description and switch visibility for each item, that the change listener
 * fires only on a user toggle, that the toggled state is kept in the item, and that a row click
 * reports a view whose tag is the bound position. The results land in the fields mClicked and
 * mChecked, which the assertions read.
 */
package com.quatalor.embedded.settings.adapter;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PinSettingsAdapterTest {

    private View mClicked;
    /**
     * A Boolean so that null can show the listener was never called.
     */
    private Boolean mChecked;

    @Test
    public void rowsBindTheirTextAndOnlyRowThreeHasASwitchThatReportsChanges() {
        // The row layout holds AppCompat widgets such as the switch, which need an AppCompat theme
        // on the inflating context.
        Context themedContext = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.support.v7.appcompat.R.style.Theme_AppCompat);
        ArrayList<PinSettingsAdapter.SettingsListItem> items = new ArrayList<>();
        // Item id 1 with a blank description and the flag false shows neither description nor
        // switch. The id 3 item with the flag true shows both, checked.
        items.add(new PinSettingsAdapter.SettingsListItem(1, "Change PIN", " ", false));
        items.add(new PinSettingsAdapter.SettingsListItem(3, "Ask for PIN", "Before each fill", true));
        PinSettingsAdapter adapter = new PinSettingsAdapter(themedContext, items, new PinSettingsAdapter.SettingsListItemClicked() {
            @Override
            public void onMenuItemClicked(View view) {
                mClicked = view;
            }
        });
        adapter.setOnCheckedChangedListener(new PinSettingsAdapter.OnCheckChangedListener() {
            @Override
            public void onChecked(CompoundButton buttonView, boolean isChecked) {
                mChecked = isChecked;
            }
        });
        FrameLayout parent = new FrameLayout(themedContext);
        // One holder is bound to both positions in turn, so each bind must set every visibility
        // itself rather than rely on the layout's defaults.
        PinSettingsAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);

        adapter.onBindViewHolder(holder, 0);
        assertEquals("Change PIN", holder.mTextTitle.getText().toString());
        assertEquals(View.GONE, holder.mTextDesc.getVisibility());
        assertEquals(View.GONE, holder.switchCompat.getVisibility());

        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.mTextDesc.getVisibility());
        assertEquals(View.VISIBLE, holder.switchCompat.getVisibility());
        assertTrue(holder.switchCompat.isChecked());
        // Binding a checked item must not fire the change listener; only the click below does.
        assertNull(mChecked);
        holder.switchCompat.performClick();
        assertEquals(Boolean.FALSE, mChecked);
        // The row keeps the change when it is bound again.
        adapter.onBindViewHolder(holder, 1);
        assertFalse(holder.switchCompat.isChecked());

        holder.mView.performClick();
        // The clicked view's tag is the last bound position (1), and the item there has id 3.
        assertEquals(3, adapter.getItem((Integer) mClicked.getTag()).getId());
    }
}

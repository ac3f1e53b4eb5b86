/*
 * Builds an editable form for one profile element named by a path key. It walks the element's
 * children recursively and creates one EditText per leaf field, tagged with the field's full data
 * key and prefilled from ProfileStore_, while an array element expands into indexed keys such as
 * "name[0]". Save writes each tagged field back, stores the profile once and pops the back stack.
 */
package com.quatalor.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quatalor.core.BaseFragment;
import com.quatalor.core.R;

import net.oneformapp.ProfileStore_;
import net.oneformapp.schema.Element;
import net.oneformapp.schema.ProfileManager;
import net.oneformapp.schema.Schema_;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of the profile: a text field for each of its fields, holding the stored value;
 * Save stores what was typed (an emptied field removes its value). An array shows each stored
 * item; with the controls shown it also offers an empty item to add one more.
 */
public class ProfileDetailedViewFragment extends BaseFragment {

    private static final String ARG_PATH_KEY = "path_key";
    private static final String ARG_SHOW_CONTROL = "show_control";

    /**
     * Cleared in onCreateView because the view can be rebuilt while this instance lives on;
     * without the clear, save would also write from the stale EditTexts of the old view.
     */
    private final List<EditText> mFieldViews = new ArrayList<EditText>();
    private Element mElement;

    public static ProfileDetailedViewFragment newInstance(String pathKey, boolean showControl) {
        ProfileDetailedViewFragment fragment = new ProfileDetailedViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH_KEY, pathKey);
        args.putBoolean(ARG_SHOW_CONTROL, showControl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_profile_detailed_view, container, false);
        LinearLayout fieldList = (LinearLayout) rootView.findViewById(R.id.f_detail_fields);
        mElement = Schema_.getInstance_(getActivity()).getElement(getArguments().getString(ARG_PATH_KEY));
        Element parent = mElement.getParent();
        mFieldViews.clear();
        // The parent's formatted path key becomes the prefix, so a parent "a" with this element
        // "b" yields "a.b".
        addFields(fieldList, mElement, parent == null ? null : parent.getFormattedPathKey(),
                new ProfileManager(ProfileStore_.getInstance_(getActivity())));
        rootView.findViewById(R.id.f_detail_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return rootView;
    }

    private void addFields(LinearLayout fieldList, Element element, String parentKey, ProfileManager profileManager) {
        String key = parentKey == null ? element.getName() : parentKey + "." + element.getName();
        if (!element.isArrayElement()) {
            addFieldsAt(fieldList, element, key, profileManager);
            return;
        }
        // Two stored items with the controls shown give indices 0 to 2, the last one empty for a
        // new item; with none stored one empty item is still shown.
        int items = profileManager.getArrayCount(key);
        if (items == 0 || getArguments().getBoolean(ARG_SHOW_CONTROL)) {
            items++;
        }
        for (int i = 0; i < items; i++) {
            addFieldsAt(fieldList, element, key + "[" + i + "]", profileManager);
        }
    }

    private void addFieldsAt(LinearLayout fieldList, Element element, String key, ProfileManager profileManager) {
        // A non-field element passes its key, which may include the array index, down to each
        // child as the new prefix.
        if (!element.isField()) {
            for (Element child : element.getChildren()) {
                addFields(fieldList, child, key, profileManager);
            }
            return;
        }
        EditText fieldView = new EditText(getActivity());
        fieldView.setHint(element.getName().replaceAll("([a-z])([A-Z])", "$1 $2"));
        fieldView.setText(ProfileStore_.getInstance_(getActivity()).getData(key));
        // The tag carries the full data key that save writes back under.
        fieldView.setTag(key);
        fieldList.addView(fieldView);
        mFieldViews.add(fieldView);
    }

    private void save() {
        ProfileStore_ profileStore = ProfileStore_.getInstance_(getActivity());
        for (EditText fieldView : mFieldViews) {
            profileStore.setData((String) fieldView.getTag(), fieldView.getText().toString().trim());
        }
        // Called once after all setData calls, so the profile is written a single time per save.
        profileStore.store();
        getFragmentManager().popBackStack();
    }

    @Override
    public void onBackStackChanged() {
        if (isVisible()) {
            setFillrActionBarTitleTitle(mElement.getName().replaceAll("([a-z])([A-Z])", "$1 $2"));
        }
    }
}

package net.oneformapp.helper.matching;

import android.content.Context;

import com.quatalor.core.R;

import net.oneformapp.ProfileStore;
import net.oneformapp.ProfileStore_;
import net.oneformapp.schema.Element;

/**
 * Maps a drop-down option's text to the profile's value for an honorific, gender or state field:
 * "Mister" or "MR." stand for a stored "Mr", "New South Wales" for a stored "NSW" and the other
 * way round. Names are compared without case, spaces or punctuation.
 */
public class POPMatchingProviderFields {

    private final Context mContext;
    private final ProfileStore mProfileStore;

    public POPMatchingProviderFields(Context context) {
        mContext = context;
        mProfileStore = ProfileStore_.getInstance_(context);
    }

    /**
     * The profile's value at path when optionText is that value or one of its other names; null
     * when it is not, or the profile has no value there.
     */
    public String getMatchedFormValue(String path, String optionText, Element element) {
        String profileValue = mProfileStore.getData(path);
        if (profileValue == null || optionText == null) {
            return null;
        }
        String option = normalise(optionText);
        String value = normalise(profileValue);
        if (option.equals(value)) {
            return profileValue;
        }
        for (String group : mContext.getResources().getStringArray(groupsFor(element))) {
            boolean hasOption = false;
            boolean hasValue = false;
            for (String name : group.split("\\|")) {
                hasOption |= normalise(name).equals(option);
                hasValue |= normalise(name).equals(value);
            }
            if (hasOption && hasValue) {
                return profileValue;
            }
        }
        return null;
    }

    private static int groupsFor(Element element) {
        if (element.isHonorific()) {
            return R.array.profile_match_honorific;
        }
        if (element.isGender()) {
            return R.array.profile_match_gender;
        }
        return R.array.profile_match_administrative_area;
    }

    private static String normalise(String text) {
        return text.toLowerCase().replaceAll("[^a-z0-9]", "");
    }
}

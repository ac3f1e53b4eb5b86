package net.oneformapp.schema;

import net.oneformapp.ProfileStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the profile's arrays: how many items one holds and where a value is.
 */
public class ProfileManager {

    private final ProfileStore mProfileStore;

    public ProfileManager(ProfileStore profileStore) {
        mProfileStore = profileStore;
    }

    /**
     * One past the highest index stored for the array at arrayPathKey (its formatted key without
     * its own index, e.g. ContactDetails.Emails.Email or AddressDetails.PostalAddress).
     */
    public int getArrayCount(String arrayPathKey) {
        Pattern pattern = Pattern.compile(Pattern.quote(arrayPathKey) + "\\[(\\d+)\\](\\..*)?");
        int count = 0;
        for (String pathKey : mProfileStore.getAllData().keySet()) {
            Matcher matcher = pattern.matcher(pathKey);
            if (matcher.matches()) {
                count = Math.max(count, Integer.parseInt(matcher.group(1)) + 1);
            }
        }
        return count;
    }

    /**
     * The index holding value (ignoring case) in the array field at arrayPathKey, or -1.
     */
    public int indexOfArrayValue(String arrayPathKey, String value) {
        int count = getArrayCount(arrayPathKey);
        for (int i = 0; i < count; i++) {
            if (value.equalsIgnoreCase(mProfileStore.getData(arrayPathKey + "[" + i + "]"))) {
                return i;
            }
        }
        return -1;
    }
}

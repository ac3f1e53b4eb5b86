package net.oneformapp.helper.matching;

import net.oneformapp.schema.Element;

/**
 * Asks its provider what a drop-down option stands for in the profile.
 */
public class POPMatchingManager {

    private POPMatchingProviderFields mProvider;

    public void setProvider(POPMatchingProviderFields provider) {
        mProvider = provider;
    }

    /**
     * The profile's value for path when optionText names the same thing; null otherwise or
     * without a provider.
     */
    public String getMatchedFormValue(String path, String optionText, Element element) {
        return mProvider == null ? null : mProvider.getMatchedFormValue(path, optionText, element);
    }
}

package net.oneformapp.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One element of the profile schema. Its path key joins the names from the root element with dots
 * (PersonalDetails.FirstName). An array element (maxOccurs="unbounded") stores its values under an
 * index (ContactDetails.Emails.Email[0]); the index used is the one set with setArrayIndex. The
 * children of a single-selection element (xs:choice) are its options.
 */
public class Element implements Serializable {

    private final String mName;
    private final Element mParent;
    private final boolean mArrayElement;
    private boolean mSingleSelection;
    private final List<Element> mChildren = new ArrayList<Element>();
    private int mArrayIndex = 0;
    private int mSelectedIndex = -1;

    Element(String name, Element parent, boolean arrayElement) {
        mName = name;
        mParent = parent;
        mArrayElement = arrayElement;
    }

    void addChild(Element child) {
        mChildren.add(child);
    }

    void setSingleSelection(boolean singleSelection) {
        mSingleSelection = singleSelection;
    }

    public String getName() {
        return mName;
    }

    public Element getParent() {
        return mParent;
    }

    public List<Element> getChildren() {
        return mChildren;
    }

    public String getPathKey() {
        return mParent == null ? mName : mParent.getPathKey() + "." + mName;
    }

    /**
     * The key a value is stored under: the path key with the array index of every array element
     * on the path, e.g. AddressDetails.PostalAddress[1].Suburb.
     */
    public String getFormattedPathKey() {
        String key = mParent == null ? mName : mParent.getFormattedPathKey() + "." + mName;
        return mArrayElement ? key + "[" + mArrayIndex + "]" : key;
    }

    public int getArrayIndex() {
        return mArrayIndex;
    }

    public void setArrayIndex(int index) {
        mArrayIndex = index;
    }

    /**
     * A field holds one value: an element without children that is not an option, or a single
     * selection (whose value is the name of the chosen option).
     */
    public boolean isField() {
        return mSingleSelection || (mChildren.isEmpty() && (mParent == null || !mParent.mSingleSelection));
    }

    public boolean isArrayElement() {
        return mArrayElement;
    }

    public boolean isAddress() {
        return mName.contains("Address") && !mChildren.isEmpty();
    }

    public boolean isHonorific() {
        return mName.equals("Honorific");
    }

    public boolean isGender() {
        return mName.equals("Gender");
    }

    public boolean isAdministrativeArea() {
        return mName.equals("AdministrativeArea");
    }

    public boolean isSingleSelection() {
        return mSingleSelection;
    }

    /**
     * The option at index, or null when there is no such option.
     */
    public Element getSelectableElement(int index) {
        if (!mSingleSelection || index < 0 || index >= mChildren.size()) {
            return null;
        }
        return mChildren.get(index);
    }

    /**
     * The chosen option's index, -1 while none is chosen.
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }
}

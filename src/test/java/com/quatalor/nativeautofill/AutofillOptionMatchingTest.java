/*
 * Checks how AutofillFieldMetadata picks a drop-down option for a profile value, and how
 * ExtensionDataObject builds its namespace from a single selection. Options are set on
 * AssistStructure.ViewNode objects made by field through reflection. Honorific, gender and state
 * fields are matched to the profile value, while a suburb falls back to text distance. The Schema_
 * and ProfileStore_ singletons are shared state, so the namespace test puts the honorific's
 * selected index back to -1 when it is done.
 */
package com.quatalor.nativeautofill;

import android.app.assist.AssistStructure;
import android.content.Context;
import android.view.autofill.AutofillId;

import com.quatalor.FillrApplication;
import com.quatalor.browsersdk.model.ExtensionDataObject;

import net.oneformapp.ProfileStore_;
import net.oneformapp.schema.Element;
import net.oneformapp.schema.Schema_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AutofillOptionMatchingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dropDownOptionMatchesTheProfileValue() {
        // Initialised so that the profile and schema singletons used below are ready.
        FillrApplication.getInstance().init(context);
        ProfileStore_ profile = ProfileStore_.getInstance_(context);
        profile.setData("PersonalDetails.Honorific", "Mr");
        profile.setData("PersonalDetails.Gender", "Female");
        profile.setData("AddressDetails.PostalAddress[0].AdministrativeArea", "NSW");
        Schema_ schema = Schema_.getInstance_(context);
        Element honorific = schema.getElement("PersonalDetails.Honorific");
        // Schema elements are looked up without the [0] index that the profile data path carries.
        Element state = schema.getElement("AddressDetails.PostalAddress.AdministrativeArea");

        // By text distance "Mrs" would win; the provider knows "Mister" is Mr.
        assertEquals(1, field("Mrs", "Mister", "Miss").getAutofillOptionIndex("Mr", honorific));
        // When no option stands for Mr, the result is -1 rather than the closest text.
        assertEquals(-1, field("Mrs", "Miss").getAutofillOptionIndex("Mr", honorific));
        // Female matches F at index 2; the blank first option is counted.
        assertEquals(2, field("", "M", "F").getAutofillOptionIndex("Female", schema.getElement("PersonalDetails.Gender")));
        // Matching works both ways: NSW picks New South Wales, and once the stored state is
        // Victoria, that picks VIC.
        assertEquals(1, field("Victoria", "New South Wales").getAutofillOptionIndex("NSW", state));
        profile.setData("AddressDetails.PostalAddress[0].AdministrativeArea", "Victoria");
        assertEquals(0, field("VIC", "NSW").getAutofillOptionIndex("Victoria", state));
        // Other fields go by text distance.
        assertEquals(1, field("Sydney", "Ultimo").getAutofillOptionIndex("ultimo",
                schema.getElement("AddressDetails.PostalAddress.Suburb")));
    }

    @Test
    public void namespaceOfSingleSelectionIsTheChosenOption() {
        Element honorific = Schema_.getInstance_(context).getElement("PersonalDetails.Honorific");
        ExtensionDataObject data = new ExtensionDataObject("PersonalDetails.Honorific", "Mrs", honorific);
        data.setUseSelectedSubelement(true);
        // With no option selected, the namespace stays the element path even when the selected
        // subelement is in use.
        assertEquals("PersonalDetails.Honorific", data.getNamespace());
        honorific.setSelectedIndex(1);
        // Index 1 selects Mrs, which is appended to the namespace only while the selected
        // subelement is in use.
        assertEquals("PersonalDetails.Honorific.Mrs", data.getNamespace());
        data.setUseSelectedSubelement(false);
        assertEquals("PersonalDetails.Honorific", data.getNamespace());
        honorific.setSelectedIndex(-1);
    }

    /**
     * ViewNode has no public setters, so the autofill id and options are written into its fields
     * by reflection before the metadata is built from the node.
     */
    private AutofillFieldMetadata field(CharSequence... options) {
        AssistStructure.ViewNode node = new AssistStructure.ViewNode();
        ReflectionHelpers.setField(node, "mAutofillId", new AutofillId(options.length));
        ReflectionHelpers.setField(node, "mAutofillOptions", options);
        return new AutofillFieldMetadata(context, node);
    }
}

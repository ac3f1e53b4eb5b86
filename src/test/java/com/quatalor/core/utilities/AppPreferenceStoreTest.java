/*
 * Checks how the preference store picks an array index for a schema path: an explicit choice
 * stored under a key wins over pick weights, and weights pick the most chosen index until a streak
 * resets them.
 */
package com.quatalor.core.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferenceStoreTest {

    private static final String EMAILS = "ContactDetails.Emails.Email";

    private final AppPreferenceStore store = new AppPreferenceStore(RuntimeEnvironment.getApplication());

    @Test
    public void explicitChoiceWinsOverWeightsWhateverTheArrayIndexInThePath() {
        // With no choice and no weights the answer is -1; the array index in the path is ignored
        // both when choosing and when reading.
        assertEquals(-1, store.getArrayIndex("emails", EMAILS + "[0]"));
        store.addWeightToArraySelection(EMAILS + "[0]", 0, false);
        store.setSelectedArrayIndex("emails", EMAILS + "[1]", 2);
        assertEquals(2, store.getArrayIndex("emails", EMAILS + "[3]"));
        store.removeSelectedIndex("emails", EMAILS);
        // After the explicit choice is removed, the single weight on index 0 decides.
        assertEquals(0, store.getArrayIndex("emails", EMAILS));
    }

    @Test
    public void heaviestIndexIsPickedAndAThirdPickInARowResetsTheWeights() {
        store.addWeightToArraySelection(EMAILS, 1, false);
        store.addWeightToArraySelection(EMAILS, 1, false);
        store.addWeightToArraySelection(EMAILS, 0, false);
        // Index 1 weighs 2 against 1 for index 0, so 1 is picked.
        assertEquals(1, store.getArrayIndex("emails", EMAILS));

        store.addWeightToArraySelection(EMAILS, 0, false);
        // Index 0 now weighs as much as index 1; its third pick in a row resets the table to {0:1}.
        store.addWeightToArraySelection(EMAILS, 0, false);
        assertEquals(0, store.getArrayIndex("emails", EMAILS));
        store.addWeightToArraySelection(EMAILS, 1, false);
        store.addWeightToArraySelection(EMAILS, 1, false);
        // After the reset to {0:1}, two picks of 1 give it weight 2 and it wins again.
        assertEquals(1, store.getArrayIndex("emails", EMAILS));
    }
}

/*
 * Draws 300 PINs from the PinGenerator singleton and checks each is exactly four digits, that
 * leading zeros are kept as text, and that the values vary. Of 10,000 possible PINs, more than 200
 * distinct ones are expected.
 */
package com.quatalor.embedded.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class PinGeneratorTest {

    @Test
    public void pinsAreFourDigitsKeepingLeadingZerosAndVary() {
        Set<String> pins = new HashSet<>();
        boolean leadingZero = false;
        for (int i = 0; i < 300; i++) {
            String pin = PinGenerator.getInstance().generatePinAsString();
            assertTrue(pin, pin.matches("[0-9]{4}"));
            leadingZero |= pin.startsWith("0");
            pins.add(pin);
        }
        assertTrue(leadingZero);
        assertTrue(pins.size() > 200);
        // generate() returns the PIN as an array of length 4.
        assertEquals(4, PinGenerator.getInstance().generate().length);
    }
}

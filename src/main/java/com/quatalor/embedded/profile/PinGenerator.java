/*
 * Produces random four-digit PINs from one SecureRandom, held by a single shared instance.
 * generate returns each digit as its own string, and generatePinAsString joins those digits into
 * one string.
 */
package com.quatalor.embedded.profile;

import java.security.SecureRandom;

public final class PinGenerator {
    private static PinGenerator generator = new PinGenerator();
    private SecureRandom random;

    private PinGenerator() {
        random = new SecureRandom();
    }

    public final String[] generate() {

        // Each digit from 0 to 9 is drawn independently, so leading zeros are kept; for example,
        // {"0","4","0","7"} joins to "0407".
        String[] pin = new String[4];
        for (int i = 0; i < pin.length; i++) {
            pin[i] = String.valueOf(random.nextInt(10));
        }
        return pin;
    }

    public final String generatePinAsString() {

        String[] pin = generate();
        StringBuilder stringBuilder = new StringBuilder();
        for (String pinDigit : pin) {
            stringBuilder.append(pinDigit);
        }
        return stringBuilder.toString();
    }

    public static PinGenerator getInstance() {

        if (generator == null)
            generator = new PinGenerator();
        return generator;
    }
}

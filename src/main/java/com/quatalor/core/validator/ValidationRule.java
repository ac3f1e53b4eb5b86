/*
 * Email check: one @, no whitespace, at least two dotted domain labels; input is trimmed, null
 * fails.
 */
package com.quatalor.core.validator;

import java.util.regex.Pattern;

public class ValidationRule {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+$");

    public static boolean isEmailValid(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}

/*
 * Checks two ID number formats with precompiled regular expressions. Each check uses matches, so
 * the whole string must fit the pattern, not just part of it.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * Format checks of the KYC document numbers on the profile form.
 */
public class InputValidator {

    /**
     * Digits only; the form checks the length of twelve on its own.
     */
    private static final Pattern AADHAAR_PATTERN = Pattern.compile("[0-9]+");

    /**
     * Five letters, four digits and a letter, e.g. ABCDE1234F.
     */
    private static final Pattern PAN_PATTERN = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]");

    /**
     * An empty string fails because the pattern needs at least one digit. Null is not handled
     * here, and Pattern.matcher throws NullPointerException for it.
     */
    public static boolean isValidAadhaar(String aadhaar) {
        return AADHAAR_PATTERN.matcher(aadhaar).matches();
    }

    /**
     * The match is case-sensitive, so "abcde1234f" fails unless the caller upper-cases the text
     * first.
     */
    public static boolean isValidPan(String pan) {
        return PAN_PATTERN.matcher(pan).matches();
    }
}
